/*
 * Looks up the callback once, at inflation, by checking whether the hosting Context implements
 * MenuFragment.MenuCallbacks. It then registers itself as click listener on seven child views.
 * onClick maps the clicked view's id to exactly one callback method. If the Context does not
 * implement the interface, every click is ignored, and clicks arriving before onFinishInflate are
 * dropped the same way.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment

/**
 * Footer view of the menu, forwarding share button clicks to the menu callbacks.
 */
class MenuFooterView : LinearLayout, View.OnClickListener {

    /**
     * Stays null when the Context is not a MenuCallbacks, and onClick then returns before
     * dispatching.
     */
    private var callback: MenuFragment.MenuCallbacks? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onClick(view: View) {
        when (callback) {
            null -> return
            else -> when (view.id) {
                R.id.facebook -> callback?.onFacebookShareClicked()
                R.id.twitter -> callback?.onTwitterShareClicked()
                R.id.instagram -> callback?.onInstagramShareClicked()
                R.id.youtube -> callback?.onYoutubeShareClicked()
                R.id.flickr -> callback?.onFlickrShareClicked()
                R.id.wechat -> callback?.onWeChatShareClicked()
                R.id.versailles_media -> callback?.onVersaillesMediaShareClicked()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The Context is copied into a local val so the is-check in the when can smart-cast it;
        // the inherited context property cannot be smart-cast.
        val context = context
        this.callback = when (context) {
            is MenuFragment.MenuCallbacks -> context
            else -> null
        }
        // Each of these ids must exist in the inflated layout, otherwise setOnClickListener is
        // called on a missing view and fails.
        findViewById<View>(R.id.facebook).setOnClickListener(this)
        findViewById<View>(R.id.twitter).setOnClickListener(this)
        findViewById<View>(R.id.instagram).setOnClickListener(this)
        findViewById<View>(R.id.youtube).setOnClickListener(this)
        findViewById<View>(R.id.flickr).setOnClickListener(this)
        findViewById<View>(R.id.wechat).setOnClickListener(this)
        findViewById<View>(R.id.versailles_media).setOnClickListener(this)
    }
}
