/*
 * A menu row for a visit entry, made of a label, a left icon and a circular progress indicator.
 * onFinishInflate caches the children and sets a click listener. The listener flips the checked
 * state and reports the entry's drawerItem to the hosting Context when it implements
 * MenuFragment.MenuCallbacks. Until setVisitMenuEntry is called, clicks do nothing. The setter
 * uses safe calls, so a missing child view is skipped rather than failing.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment
import app.adapters.menu.MenuVisitEntry
import com.ixnevel.chateaudeversaille.activity.ui.CheckableRelativeLayout
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView
import java.util.Locale
import com.ixnevel.chateaudeversaille.activity.ui.DownloadCircleProgressView as MenuCircleProgressView

class MenuVisitItemView : CheckableRelativeLayout {

    private var label: CheckableTextView? = null
    private var leftIcon: ImageView? = null
    private var progress: MenuCircleProgressView? = null
    private var visitMenuEntry: MenuVisitEntry? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.label = findViewById(R.id.item_menu_view_label)
        this.leftIcon = findViewById(R.id.item_menu_view_left_icon)
        this.progress = findViewById(R.id.item_menu_view_progress)
        this.setOnClickListener {
            if (this.visitMenuEntry != null) {
                // The toggle happens before the Context check, so the row flips even when no
                // callback receives the click.
                isChecked = !isChecked
                (context as? MenuFragment.MenuCallbacks)?.onDrawerClicked(visitMenuEntry!!.drawerItem)
            }
        }
    }

    /**
     * Mirrors the checked state onto the label so its checked styling follows the row.
     */
    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        label?.setChecked(checked)
    }

    fun setVisitMenuEntry(visitMenuEntry: MenuVisitEntry) {
        this.isClickable = true
        this.visitMenuEntry = visitMenuEntry
        // Upper-cases with the device's default locale, unlike MenuItemView which uses
        // Locale.ROOT, so the result can differ by locale.
        label?.text = visitMenuEntry.label.uppercase(Locale.getDefault())
        leftIcon?.visibility = View.VISIBLE
        leftIcon?.setImageResource(visitMenuEntry.iconRes)
        // The indicator is visible only while the entry is in progress, and progressValue is
        // passed through unchanged; otherwise it is hidden with GONE.
        if (visitMenuEntry.isInProgress) {
            progress?.visibility = View.VISIBLE
            progress?.progress = visitMenuEntry.progressValue
        } else {
            progress?.visibility = View.GONE
        }
    }
}
