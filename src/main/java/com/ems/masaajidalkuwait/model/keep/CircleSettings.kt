/*
 * Holds a named, checkable setting entry with a type index and layout.
 */
package com.ems.masaajidalkuwait.model.keep

data class CircleSettings(
    val name: String,
    var isChecked: Boolean,
    var type_index: Int,
    val layout: Int
) {
}
