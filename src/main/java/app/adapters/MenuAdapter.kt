/*
 * Drives a drawer menu list from a list of MenuEntry objects. Each entry subtype maps to a numeric
 * view type, which picks both the layout in onCreateViewHolder and the binding in
 * onBindViewHolder, so the numbers must agree across all three methods. One selectedIndex is
 * compared with the index of item and visit entries to check a single row. setSelectedIndex and
 * updateVisitEntry change that state and notify the list, and a null list shows zero rows.
 */
package app.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.menu.MenuDividerEntry
import app.adapters.menu.MenuEntry
import app.adapters.menu.MenuFooterEntry
import app.adapters.menu.MenuHeaderEntry
import app.adapters.menu.MenuItemEntry
import app.adapters.menu.MenuSectionEntry
import app.adapters.menu.MenuVersionEntry
import app.adapters.menu.MenuVisitEntry
import app.imageloader.ViewInflater
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.menu.MenuItemView
import com.ixnevel.chateaudeversaille.activity.adapters.menu.MenuVisitItemView

class MenuAdapter(private val mMenuEntries: List<MenuEntry>?) : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    /**
     * Starts at -1. During bind it is compared with each item or visit entry's own index.
     */
    private var selectedIndex: Int = -1

    /**
     * Header, footer and divider types (0, 5, 6) need no binding because their layouts are static.
     * Type 1 section rows reuse the MenuItemView layout of type 4.
     */
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        when(getItemViewType(position)) {
            1 -> (holder.itemView as MenuItemView).setSectionMenuEntry((mMenuEntries!![position] as MenuSectionEntry))
            4 -> mMenuEntries!![position].apply {
                    val itemView = holder.itemView as MenuItemView
                    itemView.setItemMenuEntry(this as MenuItemEntry)
                    itemView.setChecked(this.index == selectedIndex)
            }
            7 -> (holder.itemView as MenuItemView).setVersionMenuEntry((mMenuEntries!![position] as MenuVersionEntry))
            8 -> mMenuEntries!![position].apply {
                    val itemView = holder.itemView as MenuVisitItemView
                    itemView.setVisitMenuEntry((this as MenuVisitEntry))
                    itemView.setChecked(this.index == selectedIndex)
            }
        }
    }

    /**
     * The first matching branch wins, so MenuVisitEntry is tested before MenuItemEntry. A null
     * list or a position past the end falls back to the base adapter's default of 0, which is the
     * header layout.
     */
    override fun getItemViewType(position: Int) : Int {
        val entry = if (mMenuEntries != null && position < mMenuEntries.size) mMenuEntries[position] else null
        return when(entry) {
            is MenuHeaderEntry -> 0
            is MenuVisitEntry -> 8
            is MenuItemEntry -> 4
            is MenuFooterEntry -> 5
            is MenuDividerEntry -> 6
            is MenuVersionEntry -> 7
            is MenuSectionEntry -> 1
            else -> return super.getItemViewType(position)
        }
    }

    /**
     * Any number not produced by getItemViewType, such as 2 or 3, throws here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : MenuViewHolder {
        return when (viewType) {
            0 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.layout_drawer_header))
            1 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_menu_view))
            4 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_menu_view))
            5 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.layout_drawer_footer))
            6 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_menu_divider))
            7 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_menu_version))
            8 -> MenuViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_menu_visit))
            else -> throw IllegalArgumentException("No holder to create for the view type : $viewType")
        }
    }

    override fun getItemCount() = mMenuEntries?.size ?: 0

    /**
     * A full refresh rebinds every row, so the previously checked row is redrawn unchecked.
     */
    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
        notifyDataSetChanged()
    }

    /**
     * Mutates only the first visit entry in place and redraws just that row.
     */
    fun updateVisitEntry(isInProgress: Boolean, progress: Int) {
        // -1 when there is no visit entry; getOrNull then yields null
        val index = mMenuEntries?.indexOfFirst { it is MenuVisitEntry }
        if (index != null) {
            (mMenuEntries?.getOrNull(index) as? MenuVisitEntry)?.also {
                it.progressValue = progress
                it.isInProgress = isInProgress
                notifyItemChanged(index)
            }
        }
    }

    /**
     * The !! throws if the inflater returns null.
     */
    class MenuViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
}
