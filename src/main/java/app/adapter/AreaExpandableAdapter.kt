/*
 * Shows governorates as expandable groups with their zones as children, and prints a masjid count
 * in parentheses on each row. The adapter reads the list it is given, adds nothing to it and
 * removes nothing from it. The constructor also installs an expand listener on the list view, so
 * opening one group collapses every other group.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import app.data.Governorate
import app.data.Zone
import com.ems.masaajidalkuwait.R

/**
 * AreaActivity's list: each governorate (with the masjid count AreaActivity summed into
 * selectedIndex) and under it its zones with their counts. Opening one governorate closes the
 * others.
 */
class AreaExpandableAdapter(
    private val context: Context,
    private val governorates: List<Governorate>,
    private val listView: ExpandableListView
) : BaseExpandableListAdapter() {

    /**
     * The listener is set when the adapter is constructed, so the one-open-group rule holds
     * without any setup by the caller.
     */
    init {
        listView.setOnGroupExpandListener { expanded ->
            for (i in governorates.indices) if (i != expanded) listView.collapseGroup(i)
        }
    }

    override fun getGroupCount(): Int = governorates.size

    /**
     * A governorate with null zones has no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int =
        governorates[groupPosition].zones?.size ?: 0

    override fun getGroup(groupPosition: Int): Governorate = governorates[groupPosition]

    /**
     * getOrNull gives null for a position past the end, and the child view then shows an empty
     * name.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Zone? =
        governorates[groupPosition].zones?.getOrNull(childPosition)

    /**
     * Ids are positions, and hasStableIds reports false, so the list view does not rely on them.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when one is available.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.area_group_item, parent, false)
        val governorate = getGroup(groupPosition)
        view.findViewById<TextView>(R.id.areaName).text = governorate.nameAr
        // The group count comes from selectedIndex.
        view.findViewById<TextView>(R.id.areaCount).text = "(" + governorate.selectedIndex + ")"
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.area_child_item, parent, false)
        val zone = getChild(groupPosition, childPosition)
        view.findViewById<TextView>(R.id.areaName).text = zone?.zoneArabic
        // A null zone or count shows "(0)".
        view.findViewById<TextView>(R.id.areaCount).text = "(" + (zone?.masjidCount ?: "0") + ")"
        return view
    }
}
