/*
 * Carries the generic ArrayList<Dars> type so Gson keeps the element type at runtime.
 */
package app.ui

import app.data.Dars
import com.google.gson.reflect.TypeToken

internal class DuroosListTypeToken : TypeToken<ArrayList<Dars>>() {}
