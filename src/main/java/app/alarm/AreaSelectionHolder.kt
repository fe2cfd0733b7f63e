package app.alarm

import app.adapter.AreaExpandableAdapter

/**
 * Must be assigned before its first read, otherwise access throws
 * UninitializedPropertyAccessException.
 */
lateinit var areaSelectionAdapter: AreaExpandableAdapter
