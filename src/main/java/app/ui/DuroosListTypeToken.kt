package app.ui

import app.data.Dars
import s6.a_2

/**
 * Subclassed so the generic element type Dars survives for deserialization.
 */
internal class DuroosListTypeToken : a_2<ArrayList<Dars>>() {}
