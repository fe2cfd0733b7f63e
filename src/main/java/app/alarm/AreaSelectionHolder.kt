/*
 * Shares one area adapter between callers; reading it before it is set throws.
 */
package app.alarm

import app.adapter.AreaExpandableAdapter

object AreaSelectionHolder {
    private lateinit var areaSelectionAdapter: AreaExpandableAdapter
    fun setAreaSelectionAdapter(adapter: AreaExpandableAdapter) { areaSelectionAdapter = adapter }
    fun getAreaSelectionAdapter() = areaSelectionAdapter
}
