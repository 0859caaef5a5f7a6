package app.adapters.menu

/**
 * Rows of the drawer menu. index is the entry id of MenuFragment (ENTRY_ITEM_...); drawerItem is
 * the id sent to MenuCallbacks.onDrawerClicked when the row is tapped, the same id.
 */
open class MenuEntry(val index: Int = -1) {
    val drawerItem: Int
        get() = index
}

class MenuHeaderEntry : MenuEntry()

class MenuFooterEntry : MenuEntry()

class MenuDividerEntry : MenuEntry()

/**
 * An iconRes of 0 means no icon; isRightIcon puts it at the end of the row.
 */
open class MenuItemEntry(index: Int, val label: String, val iconRes: Int = 0, val isRightIcon: Boolean = false) :
    MenuEntry(index) {
    val hasIcon: Boolean
        get() = iconRes != 0
}

class MenuSectionEntry(index: Int, val label: String) : MenuEntry(index)

class MenuVersionEntry(index: Int, val label: String) : MenuEntry(index)

/**
 * The "visit" row, with the progress of the route downloads while they run.
 */
class MenuVisitEntry(index: Int, label: String, iconRes: Int, var isInProgress: Boolean, var progressValue: Int) :
    MenuItemEntry(index, label, iconRes, false)
