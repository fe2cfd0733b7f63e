package app.alarm

import app.data.Masjid
import s6.TypeToken

/**
 * Carries the generic ArrayList<Masjid> type so Gson keeps the element type when parsing.
 */
class MasjidListTypeA internal constructor() : TypeToken<ArrayList<Masjid>>()
