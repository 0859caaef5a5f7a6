/*
 * A menu row that shows one of three entry kinds: an item, a section header or a version line,
 * picked by which setter is called. onFinishInflate caches the label and icon views and installs
 * the click listener. The setters then fill them using !!, so they must run after inflation. On
 * click, item entries flip the checked state and report their drawerItem to the Context's
 * MenuCallbacks; version entries report without flipping; section rows are made non-clickable.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.imageloader.ToolbarUtils
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment
import app.adapters.menu.MenuEntry
import app.adapters.menu.MenuItemEntry
import app.adapters.menu.MenuSectionEntry
import app.adapters.menu.MenuVersionEntry
import com.ixnevel.chateaudeversaille.activity.ui.CheckableRelativeLayout
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView
import java.util.Locale

class MenuItemView : CheckableRelativeLayout {

    private var label: CheckableTextView? = null
    private var rightIcon: ImageView? = null
    private var leftIcon: ImageView? = null
    private var itemMenuEntry: MenuItemEntry? = null
    private var sectionMenuEntry: MenuSectionEntry? = null
    private var versionMenuEntry: MenuVersionEntry? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.label = findViewById(R.id.item_menu_view_label)
        this.rightIcon = findViewById(R.id.item_menu_view_right_icon)
        this.leftIcon = findViewById(R.id.item_menu_view_left_icon)
        setOnClickListener {
            // Only rows holding an item or version entry react. The report is sent only when the
            // Context implements MenuCallbacks.
            if (this@MenuItemView.itemMenuEntry != null || this@MenuItemView.versionMenuEntry != null) {
                context?.let {
                    if (it is MenuFragment.MenuCallbacks) {
                        var menuEntry: MenuEntry? = this@MenuItemView.itemMenuEntry
                        // A version entry takes precedence: if both are set, the version's
                        // drawerItem is reported and the checked state stays as it was.
                        if(this@MenuItemView.versionMenuEntry == null) {
                            // no version entry so switch checked status
                            isChecked = !isChecked
                        } else {
                            menuEntry = this@MenuItemView.versionMenuEntry
                        }
                        it.onDrawerClicked(menuEntry!!.drawerItem)
                    }
                }
            }
        }
    }

    /**
     * Keeps the label's checked look in step with the row, including the toggle done in the click
     * listener.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        label?.setChecked(checked)
    }

    fun setItemMenuEntry(itemMenuEntry: MenuItemEntry) {
        this.isClickable = true
        this.itemMenuEntry = itemMenuEntry
        // Labels equal to one of five resource strings, compared in the current resource locale,
        // are shown upper-cased with Locale.ROOT. Every other label is shown as given.
        if(itemMenuEntry.label == resources.getString(R.string.menu_item_welcome) || itemMenuEntry.label == resources.getString(R.string.menu_item_info)
                || itemMenuEntry.label == resources.getString(R.string.menu_item_visit) || itemMenuEntry.label == resources.getString(R.string.menu_item_search)
                || itemMenuEntry.label == resources.getString(R.string.menu_group_podcast)) {
            label!!.setText("${itemMenuEntry.label.uppercase(Locale.ROOT)}")
        } else {
            label!!.setText(itemMenuEntry.label)
        }
        // Three cases: no icon hides both; a right icon shows only the right view; otherwise only
        // the left view shows iconRes.
        if (!itemMenuEntry.hasIcon) {
            rightIcon!!.visibility = View.GONE
            leftIcon!!.visibility = View.GONE
        } else if (itemMenuEntry.isRightIcon) {
            rightIcon!!.visibility = View.VISIBLE
            leftIcon!!.visibility = View.GONE
            rightIcon!!.setImageResource(itemMenuEntry.iconRes)
            // This replaces the image set on the previous line, so the right icon always shows the
            // tinted back arrow rather than iconRes.
            rightIcon!!.setImageDrawable(ToolbarUtils.getTintedIcon(context, R.drawable.vector_back_arrow_black, R.color.menu_arrow))
        } else {
            rightIcon!!.visibility = View.GONE
            leftIcon!!.visibility = View.VISIBLE
            leftIcon!!.setImageResource(itemMenuEntry.iconRes)
        }
    }

    /**
     * The parameter is nullable, but the !! throws on null. The row is made non-clickable and the
     * label is upper-cased and recoloured.
     */
    fun setSectionMenuEntry(sectionMenuEntry: MenuSectionEntry?) {
        this.isClickable = false
        this.sectionMenuEntry = sectionMenuEntry
        label!!.text = sectionMenuEntry!!.label.uppercase(Locale.ROOT)
        label!!.setTextColor(ContextCompat.getColor(context, R.color.menu_group_title))
        rightIcon!!.visibility = View.GONE
        leftIcon!!.visibility = View.GONE
    }

    /**
     * Only the label changes, and the icons keep their previous visibility. A null entry sets null
     * text, and clicks then do nothing unless an item entry is already held.
     */
    fun setVersionMenuEntry(versionMenuEntry: MenuVersionEntry?) {
        this.isClickable = true
        this.versionMenuEntry = versionMenuEntry
        label!!.text = versionMenuEntry?.label
    }
}
