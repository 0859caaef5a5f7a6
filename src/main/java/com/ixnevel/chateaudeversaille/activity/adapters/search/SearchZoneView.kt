/*
 * A row view for one zone or sub-zone in a search zone list. setData binds it to a SearchZoneItem,
 * and a click anywhere on the row is reported to a ZoneClickListener. The title child is found in
 * onFinishInflate, so the view must be inflated from a layout with an R.id.title child before
 * setData or setChecked run. The checked state is kept in mIsChecked and copied onto the
 * CheckableTextView title. A trailing check icon is added only on phone layouts.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.search

import app.adapters.SearchAdapter2
import app.adapters.ZoneAdapter
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Checkable
import android.widget.FrameLayout
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.adapters.SearchZoneItem
import com.ixnevel.chateaudeversaille.activity.ui.CheckableTextView
import java.util.Locale

class SearchZoneView : FrameLayout, Checkable {

    private var mTitle: CheckableTextView? = null
    private var mCallback: ZoneClickListener? = null
    private var mData: SearchZoneItem? = null
    /**
     * Pixel values converted from 30dp and 50dp at the current density; for example, 30dp becomes
     * 90px at density 3. They are computed while the object is built and before each constructor
     * body runs, so the setPadding call there already sees them.
     */
    private var mZonePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, resources.displayMetrics).toInt()
    private var mSubZonePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics).toInt()
    private var mIsChecked: Boolean = false

    override fun isChecked(): Boolean {
        return mIsChecked
    }

    constructor(context: Context) : super(context) {
        setPadding(mZonePadding, 0, mZonePadding, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setPadding(mZonePadding, 0, mZonePadding, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(mZonePadding, 0, mZonePadding, 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitle = findViewById(R.id.title)

        // The whole row takes the click, and nothing is reported until setData has stored an item.
        setOnClickListener {
            mData?.let {
                mCallback?.onZoneClick(it)
            }
        }
    }

    fun setCallback(callback: ZoneClickListener?) {
        mCallback = callback
    }

    override fun setChecked(checked: Boolean) {
        mIsChecked = checked
        mTitle!!.isChecked = checked
        // On non-phone layouts only the title's checked state changes, and no drawable is set or
        // cleared.
        if (resources.getBoolean(R.bool.is_phone)) {
            if (checked) {
                mTitle!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vector_check_gold, 0)
            } else {
                mTitle!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    fun setData(data: SearchZoneItem, viewType: Int) {
        mData = data

        // Top-level zones (of the phone zone list or of the tablet panel) get an upper-cased title
        // and 30dp side padding. Every other view type is treated as a sub-zone, with the title as
        // is and 50dp padding.
        if (viewType == ZoneAdapter.zoneViewType || viewType == SearchAdapter2.zoneViewType) {
            setPadding(mZonePadding, 0, mZonePadding, 0)
            mTitle?.text = data.displayTitle?.uppercase(Locale.getDefault())
            isClickable = data.isClickable
        } else {
            mTitle?.text = data.displayTitle
            isClickable = data.isClickable
            setPadding(mSubZonePadding, 0, mSubZonePadding, 0)
        }
    }

    override fun toggle() {
        // Goes through setChecked, so the title and the phone check icon are updated as well as
        // the flag.
        isChecked = !mIsChecked
    }

    interface ZoneClickListener {
        fun onZoneClick(item: SearchZoneItem)
    }
}
