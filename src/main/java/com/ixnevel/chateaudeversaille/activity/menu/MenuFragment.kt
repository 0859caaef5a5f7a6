/*
 * Shows the navigation drawer's entries in a RecyclerView and keeps the visit entry in step with
 * the download preloader. Each time the view is created, the entry list is rebuilt with freshly
 * resolved strings and handed to a new MenuAdapter. While the fragment is resumed it is registered
 * on the default EventBus. Each DownloadProgress event, like each resume, pushes DownloadManager's
 * active flag and progress into the adapter. The host activity must implement MenuCallbacks.
 */
package com.ixnevel.chateaudeversaille.activity.menu

import app.adapters.MenuAdapter
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.batch.android.Batch
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.fragments.BaseFragment
import app.download.DownloadProgress
import app.adapters.menu.MenuDividerEntry
import app.adapters.menu.MenuEntry
import app.adapters.menu.MenuFooterEntry
import app.adapters.menu.MenuHeaderEntry
import app.adapters.menu.MenuItemEntry
import app.adapters.menu.MenuSectionEntry
import app.adapters.menu.MenuVersionEntry
import app.adapters.menu.MenuVisitEntry
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import t2.DownloadManager
import app.storage.LanguagePreferences
import util.AppInfo

/**
 * Fragment which can display a list of menu items
 *
 */
class MenuFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var menuEntries: MutableList<MenuEntry> = mutableListOf()
    private var menuAdapter: MenuAdapter? = null

    companion object {
        fun newInstance(): MenuFragment {
            return MenuFragment()
        }

        /**
         * Ids identify entries independently of their list position and do not follow display
         * order; for example, search is 4, podcasts is 17, and accessibility (5) is listed after
         * language (6).
         */
        const val ENTRY_ITEM_WELCOME = 0
        const val ENTRY_ITEM_INFORMATION = 1
        const val ENTRY_ITEM_VISIT = 2
        const val ENTRY_ITEM_SEARCH = 4
        const val ENTRY_ITEM_PODCASTS = 17

        const val SECTION_PLUS = 3
        const val ENTRY_ITEM_LANGUAGE = 6
        const val ENTRY_ITEM_ACCESSIBILITY = 5
        const val ENTRY_ITEM_TOUR_GUIDE = 7

        const val SECTION_CASTLE = 8
        const val ENTRY_ITEM_TICKETING = 9
        const val ENTRY_ITEM_OUR_APPS = 10
        const val ENTRY_ITEM_CONTACT_US = 11
        const val ENTRY_ITEM_LEGAL_MENTION = 12

        const val ENTRY_ITEM_COOKIE_POLICY = 13

        const val SECTION_SOCIAL_NETWORK = 14

        const val SECTION_SOCIAL_VERSION = 15

        const val ENTRY_ITEM_VERSION = 16
    }

    private fun createMenus() {
        // A new list is built on each call, so a recreated view never shows entries left over from
        // the previous one.
        menuEntries = ArrayList()

        menuEntries.add(MenuHeaderEntry())
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_WELCOME, getString(R.string.menu_item_welcome), R.drawable.vector_menu_welcome, false))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_INFORMATION, getString(R.string.menu_item_info), R.drawable.vector_menu_information, false))
        // The visit entry starts from the preloader's state at build time; later changes reach it
        // only through updateVisitEntry.
        menuEntries.add(MenuVisitEntry(ENTRY_ITEM_VISIT, getString(R.string.menu_item_visit), R.drawable.vector_menu_visit, DownloadManager.manager.isActive(), DownloadManager.manager.getProgress()))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_SEARCH, getString(R.string.menu_item_search), R.drawable.vector_menu_search, false))
        // Podcasts appear only when the stored language is exactly "fr". With no context, let
        // yields null, the comparison fails and the entry is left out, which shifts every later
        // entry's position by one.
        if (context?.let { LanguagePreferences.getLanguage(it) } == "fr")
        {
            menuEntries.add(MenuItemEntry(ENTRY_ITEM_PODCASTS, getString(R.string.menu_group_podcast), R.drawable.vector_menu_podcast, false))
        }
        menuEntries.add(MenuDividerEntry())

        menuEntries.add(MenuSectionEntry(SECTION_PLUS, getString(R.string.menu_group_settings)))

        menuEntries.add(MenuItemEntry(ENTRY_ITEM_LANGUAGE, getString(R.string.menu_item_language)))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_ACCESSIBILITY, getString(R.string.menu_item_accessibility)))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_TOUR_GUIDE, getString(R.string.menu_item_guide_tour)))

        menuEntries.add(MenuDividerEntry())

        menuEntries.add(MenuSectionEntry(SECTION_CASTLE, getString(R.string.menu_group_castle)))

        menuEntries.add(MenuItemEntry(ENTRY_ITEM_TICKETING, getString(R.string.menu_item_ticket), R.drawable.vector_back_arrow_black, true))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_OUR_APPS, getString(R.string.menu_item_our_apps)))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_CONTACT_US, getString(R.string.menu_item_contact_us), R.drawable.vector_back_arrow_black, true))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_LEGAL_MENTION, getString(R.string.menu_item_legal)))
        menuEntries.add(MenuItemEntry(ENTRY_ITEM_COOKIE_POLICY, getString(R.string.privacy_policy_label)))

        menuEntries.add(MenuDividerEntry())

        menuEntries.add(MenuSectionEntry(SECTION_SOCIAL_NETWORK, getString(R.string.menu_group_social_networks)))

        menuEntries.add(MenuFooterEntry())

        // The footer text puts the app version on the first line and the Batch installation id on
        // the second.
        val message = "Version: " + AppInfo.getVersion(context) + "\n" + Batch.User.getInstallationID()
        menuEntries.add(MenuVersionEntry(ENTRY_ITEM_VERSION, message))

    }

    override fun getLayoutId(): Int = R.layout.fragment_menu

    /**
     * Implemented by the host activity; onAttach rejects any host that does not implement it.
     */
    interface MenuCallbacks {
        fun onDrawerClicked(menuId: Int)
        fun onFacebookShareClicked()
        fun onTwitterShareClicked()
        fun onInstagramShareClicked()
        fun onWeChatShareClicked()
        fun onYoutubeShareClicked()
        fun onFlickrShareClicked()
        fun onVersaillesMediaShareClicked()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without these callbacks is rejected at attach time, before any view or adapter
        // exists.
        if (context !is MenuCallbacks) {
            throw IllegalStateException("Activity must implement fragment callbacks")
        }
    }

    /**
     * Runs on the main thread because it touches the adapter; before onViewCreated the adapter is
     * null and the event is ignored. The entry shows the preloader's current state: an event
     * posted from a download thread can arrive after the one posted when the download ended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGlobalDownloadProgress(downloadGlobalProgress: DownloadProgress) {
        menuAdapter?.updateVisitEntry(DownloadManager.manager.isActive(), DownloadManager.manager.getProgress())
    }

    override fun onPause() {
        super.onPause()

        // Unregistering here pairs with registering in onResume, so events arrive only while the
        // fragment is resumed and it is never registered twice on the bus.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        EventBus.getDefault().register(this)

        // Events posted while paused were missed, so the entry is refreshed from the preloader's
        // current state. The adapter already exists on the first resume because onViewCreated runs
        // before onResume.
        menuAdapter?.updateVisitEntry(DownloadManager.manager.isActive(), DownloadManager.manager.getProgress())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        createMenus()

        menuAdapter = MenuAdapter(menuEntries)

        recyclerView?.layoutManager = LinearLayoutManager(activity!!.applicationContext)

        recyclerView?.adapter = menuAdapter
    }

    /**
     * Forwards the id to the adapter; before onViewCreated the adapter is null and the call does
     * nothing.
     */
    fun setSelectedId(entryId: Int) {
        menuAdapter?.setSelectedIndex(entryId)
    }
}
