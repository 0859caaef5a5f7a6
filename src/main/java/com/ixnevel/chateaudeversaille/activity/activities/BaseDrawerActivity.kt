/*
 * Adds a start-side navigation drawer holding a menu fragment to the mini-controller base
 * activity, and turns menu picks into navigation. initViews finds the DrawerLayout and calls
 * setUpDrawerLayout. That method builds the toolbar toggle, registers it as drawer listener and
 * puts a new MenuFragment in the left drawer container; later methods that use the toggle with !!
 * rely on this having run. A menu click only stores its id and closes the drawer, and the toggle's
 * close callback then runs onDrawerClosed, which acts on that id. Each social-share callback logs
 * a Batch event and opens a URL taken from string resources.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.res.Configuration
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import app.imageloader.FontUtils
import app.storage.Navigator
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.menu.MenuFragment

/**
 * Base activity with a navigation drawer
 */
abstract class BaseDrawerActivity : BaseMiniControllerActivity(), MenuFragment.MenuCallbacks {
    /**
     * Created in setUpDrawerLayout; onConfigurationChanged and onOptionsItemSelected dereference
     * it with !!, so they need initViews to have run first.
     */
    private var mActionBarDrawersToggle: ActionBarDrawerToggle? = null
    private var mMenuFragment: MenuFragment? = null
    /**
     * Menu id picked while the drawer was open, or -1 for none; onDrawerClicked sets it and
     * onDrawerClosed reads and resets it.
     */
    private var mCurrentMenuId = -1
    private var drawerLayout: DrawerLayout? = null

    /**
     * Menu entry id of the subclass screen; onResume passes it to the menu fragment so that entry
     * shows as selected.
     */
    protected abstract fun getNavigationId(): Int
    /**
     * String resource id used as the toolbar title in initToolbar.
     */
    protected abstract fun getTitleId(): Int

    /**
     * Does nothing if called before initViews has found the drawer layout.
     */
    fun closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout!!.closeDrawer(Gravity.START)
        }
    }

    fun getDrawerLayout(): DrawerLayout? {
        return drawerLayout
    }

    override fun initToolbar() {
        super.initToolbar()
        // Any exception while styling the title is swallowed, which leaves the toolbar as
        // super.initToolbar set it up.
        try {
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.title = FontUtils.createDefaultFontSpannable(
                    assets,
                    getString(getTitleId()))
            }
        } catch (ignored: Exception) {
        }
    }

    override fun initViews() {
        super.initViews()
        // The layout must be found before setUpDrawerLayout runs, because that method passes it to
        // the toggle and reads it back with !!.
        drawerLayout = findViewById(R.id.drawer_layout)
        setUpDrawerLayout()
    }

    /**
     * Back first closes whichever drawer is visible, with the start side checked before the end
     * side; only when both are closed does normal back handling run. This assumes drawerLayout was
     * already set.
     */
    override fun onBackPressed() {
        if (drawerLayout!!.isDrawerVisible(Gravity.START)) {
            drawerLayout!!.closeDrawer(Gravity.START)
        } else if (drawerLayout!!.isDrawerVisible(Gravity.END)) {
            drawerLayout!!.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarded so the toggle can bring its indicator in line with the new configuration.
        mActionBarDrawersToggle!!.onConfigurationChanged(newConfig)
    }

    /**
     * Navigation is deferred: the id is stored and the drawer is closed, and the screen change
     * happens in onDrawerClosed once the drawer has fully closed. For example, picking
     * ENTRY_ITEM_VISIT stores its id here, and the close callback then calls Navigator.openPaths.
     */
    override fun onDrawerClicked(menuId: Int) {
        mCurrentMenuId = menuId
        closeDrawer()
        getNavigationId()
    }

    // Opens the menu entry that was picked before the drawer closed
    protected fun onDrawerClosed() {
        // Ids with no branch here, -1 included, do nothing. The id is used once, so a later
        // close (e.g. from the toolbar toggle) does not navigate again.
        val menuId = mCurrentMenuId
        mCurrentMenuId = -1
        when (menuId) {
            MenuFragment.ENTRY_ITEM_WELCOME -> {
                Navigator.openWelcome(this)
            }
            MenuFragment.ENTRY_ITEM_INFORMATION -> {
                Navigator.openInformation(this, "", null)
            }
            MenuFragment.ENTRY_ITEM_VISIT -> {
                Navigator.openPaths(this)
            }
            MenuFragment.ENTRY_ITEM_SEARCH -> {
                Navigator.openSearchDrawer(this)
            }
            MenuFragment.ENTRY_ITEM_ACCESSIBILITY -> {
                Navigator.openAccessibility(this)
            }
            MenuFragment.ENTRY_ITEM_LANGUAGE -> {
                // The language entry pauses playback when transport controls exist, then restarts
                // onboarding and finishes this activity.
                mTransportControls?.pause()
                Navigator.openOnboarding(this, true)
                finish()
            }
            MenuFragment.ENTRY_ITEM_TOUR_GUIDE -> {
                Navigator.openTourGuide(this)
            }
            MenuFragment.ENTRY_ITEM_TICKETING -> {
                Batch.User.trackEvent("opened_ticketing")
                Navigator.openWebUrl(this, getString(R.string.path_buy_tickets_url))
            }
            MenuFragment.ENTRY_ITEM_OUR_APPS -> {
                Navigator.openOurApps(this)
            }
            MenuFragment.ENTRY_ITEM_CONTACT_US -> {
                Batch.User.trackEvent("visited_page", "contact_us")
                Navigator.openWebUrl(this, getString(R.string.home_contact_url))
            }
            MenuFragment.ENTRY_ITEM_LEGAL_MENTION -> {
                Navigator.openLegalInformation(this)
            }
            MenuFragment.ENTRY_ITEM_COOKIE_POLICY -> {
                Navigator.openPrivacyPolicy(this)
            }
            MenuFragment.ENTRY_ITEM_VERSION -> {
                // The version entry copies the Batch installation id to the clipboard as plain
                // text; the ?. call skips the copy if no clipboard service is returned.
                val clipBoard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
                val details = ClipData.newPlainText("Installation ID", Batch.User.getInstallationID())
                clipBoard?.setPrimaryClip(details)
            }
            MenuFragment.ENTRY_ITEM_PODCASTS -> {
                Navigator.openPodcasts(this)
            }
        }
    }

    override fun onFacebookShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.facebook_url))
    }

    override fun onFlickrShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.flickr_url))
    }

    override fun onInstagramShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.instagram_url))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes the home button press to open or close the drawer; any other item
        // goes to the superclass.
        return if (mActionBarDrawersToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Null until setUpDrawerLayout has run.
        if (mMenuFragment != null) {
            mMenuFragment!!.setSelectedId(getNavigationId())
        }
    }

    override fun onTwitterShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.twitter_url))
    }

    override fun onVersaillesMediaShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.versailles_media_url))
    }

    override fun onWeChatShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.wechat_url))
    }

    override fun onYoutubeShareClicked() {
        Batch.User.trackEvent("visited_page", "social_media")
        Navigator.openWebUrl(this, getString(R.string.youtube_url))
    }

    fun openDrawer() {
        if (drawerLayout != null) {
            drawerLayout!!.openDrawer(Gravity.START)
        }
    }

    /**
     * Empty callbacks, invoked by the toggle listener built in setUpDrawerLayout.
     */
    protected fun onDrawerSlide(slideOffset: Float) {}

    protected fun onDrawerOpened() {}
    protected fun setUpDrawerLayout() {
        // This toggle keeps its superclass behaviour for the toolbar icon and also forwards open,
        // close and slide events to this activity's own methods. The close forward is what
        // triggers the deferred menu navigation.
        mActionBarDrawersToggle = object : ActionBarDrawerToggle(
            this@BaseDrawerActivity,
            drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close) {

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                this@BaseDrawerActivity.onDrawerOpened()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                this@BaseDrawerActivity.onDrawerClosed()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                this@BaseDrawerActivity.onDrawerSlide(slideOffset)
            }
        }

        getDrawerLayout()!!.addDrawerListener(mActionBarDrawersToggle!!)
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        mActionBarDrawersToggle!!.syncState()
        // Each call replaces whatever is in the left drawer container with a fresh instance,
        // tagged with the class name.
        mMenuFragment = MenuFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.activity_main_left_drawer_container,
                mMenuFragment!!,
                MenuFragment::class.java.name)
            .commit()
    }
}
