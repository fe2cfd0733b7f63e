/*
 * Gson type token that reads the original endpoint's masaajid array into ArrayList<Masjid>.
 */
package app.alarm

import app.data.Masjid
import com.google.gson.reflect.TypeToken

class MasjidListTypeB  internal constructor() : TypeToken<ArrayList<Masjid>>()
