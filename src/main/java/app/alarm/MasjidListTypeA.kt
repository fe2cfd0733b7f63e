/*
 * Gson type token that reads the v2 response's masaajid array into ArrayList<Masjid>.
 */
package app.alarm

import app.data.Masjid
import com.google.gson.reflect.TypeToken

class MasjidListTypeA internal constructor() : TypeToken<ArrayList<Masjid>>()
