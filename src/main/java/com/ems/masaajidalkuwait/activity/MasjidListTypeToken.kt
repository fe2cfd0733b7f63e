/*
 * Carries the generic type ArrayList<MasjidDbItem> for Gson deserialization.
 */
package com.ems.masaajidalkuwait.activity

import com.google.gson.reflect.TypeToken
import app.db.MasjidDbItem

class MasjidListTypeToken : TypeToken<ArrayList<MasjidDbItem>>()
