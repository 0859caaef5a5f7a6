/*
 * Flattens one APIPlace into a mixed list: the place itself, then bonus section titles with their
 * media or bonus groups, then routes from Realm, then promos. Each element's class, and for some
 * its fields, decides its view type. Row clicks are pushed into public PublishRelays that callers
 * subscribe to. Video and image rows subscribe to their holder's inner adapter, and these
 * subscriptions are tracked per holder so that a rebind replaces the old one. setPlace rebuilds
 * the list and refreshes everything.
 */
package app.adapters

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.jakewharton.rxrelay2.PublishRelay
import app.data.RealmRepository
import app.imageloader.ViewInflater
import app.ui.holders.BonusListViewHolder
import app.ui.holders.BonusPlaylistViewHolder
import app.ui.holders.BonusTypeViewHolder
import app.ui.holders.MediaSubtitleViewHolder
import app.ui.holders.PlaceViewHolder
import app.ui.holders.PromoViewHolder
import app.ui.holders.TitleViewHolder
import app.ui.separator.SeparatorViewHolder
import viewholders.RouteViewHolder
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import com.ixnevel.chateaudeversaille.activity.model.poi.APIBonus
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace
import com.ixnevel.chateaudeversaille.activity.model.route.APIPromoBlock
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute

@Suppress("UNCHECKED_CAST")
class StationDetailAdapter(private val mContext: Context, private var mAPIPlace: APIPlace)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds rows of different classes. Positions follow the order buildItems adds them, and
     * getItemViewType relies on each element's class.
     */
    private val items: MutableList<Any> = ArrayList()

    /**
     * PublishRelay delivers only to current subscribers, so clicks made before anyone subscribes
     * are dropped.
     */
    val routeSubject: PublishRelay<APIRoute> = PublishRelay.create()
    val audioSubject: PublishRelay<APIMedia> = PublishRelay.create()
    val videoSubject: PublishRelay<APIMedia> = PublishRelay.create()
    val imageSubject: PublishRelay<APIMedia> = PublishRelay.create()
    val linkSubject: PublishRelay<APIMedia> = PublishRelay.create()
    val promoSubject: PublishRelay<APIPromoBlock> = PublishRelay.create()

    private val videoDisposables = CompositeDisposable()
    private val imageDisposables = CompositeDisposable()
    /**
     * Keys are holders. Each value is the single mediaClicks subscription of that holder's current
     * inner adapter.
     */
    private val holderDisposables = HashMap<RecyclerView.ViewHolder, Disposable>()

    /**
     * The list must be filled before the RecyclerView first asks for the count.
     */
    init {
        buildItems()
    }

    /**
     * Clearing first lets setPlace call this again without duplicating rows.
     */
    private fun buildItems() {
        items.clear()
        items.add(mAPIPlace)
        val bonus = mAPIPlace.bonus
        // The bonus title row appears only when there is at least one bonus. A bonus with an empty
        // rawType adds nothing, not even a header.
        if (!bonus.isEmpty()) {
            items.add(mContext.getString(R.string.station_bonus_title))
            for (item in bonus) {
                if (!TextUtils.isEmpty(item.rawType)) {
                    // Text, audio and link bonuses expand into one row per media. Video and image
                    // bonuses stay a single APIBonus row shown through a nested adapter. Any other
                    // rawType adds nothing.
                    if (item.rawType == "text") {
                        items.add(mContext.getString(R.string.station_bonus_text))
                        items.addAll(item.medias)
                        continue
                    }

                    if (item.rawType == "audio") {
                        items.add(mContext.getString(R.string.station_bonus_audios))
                        items.addAll(item.medias)
                        continue
                    }

                    if (item.rawType == "video") {
                        items.add(mContext.getString(R.string.station_bonus_videos))
                        items.add(item)
                        continue
                    }

                    if (item.rawType == "image") {
                        items.add(mContext.getString(R.string.station_bonus_images))
                        items.add(item)
                        continue
                    }

                    if (item.rawType == "link") {
                        items.add(mContext.getString(R.string.station_bonus_links))
                        items.addAll(item.medias)
                    }
                }
            }
        }

        // Queried again on every rebuild, so routes reflect the repository at that moment.
        items.addAll(RealmRepository.findRoutesByStation(mAPIPlace))
        items.addAll(mAPIPlace.promos)
    }

    /**
     * Type 0 binds the mAPIPlace field directly rather than items[position].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> (holder as PlaceViewHolder).bind(mAPIPlace)
            1 -> (holder as RouteViewHolder).run {
                bind(items[position] as APIRoute, null, true)
                // The listener captures the bind position and reads items at that index when
                // tapped.
                pathContentView.setOnClickListener {
                    routeSubject.accept(items[position] as APIRoute)
                }
            }
            // Type 2 is only the bonus section title. Type 3 covers every per-type header string.
            2 -> (holder as SeparatorViewHolder).bind(items[position] as String)
            3 -> (holder as BonusTypeViewHolder).bind(items[position] as String)
            // Text (4) and audio (5) media share one holder, and both push their clicks to
            // audioSubject.
            4,
            5 -> (holder as MediaSubtitleViewHolder).run {
                bind(items[position] as APIMedia)
                itemView.setOnClickListener {
                    audioSubject.accept(items[position] as APIMedia)
                }
            }
            6 -> {
                val viewHolder = holder as BonusPlaylistViewHolder
                viewHolder.bind(items[position] as APIBonus)
                // Each bind gives the row a new adapter; the other rows keep their subscriptions.
                holderDisposables.remove(viewHolder)?.let { videoDisposables.remove(it) }
                holderDisposables[viewHolder] = viewHolder.adapter.mediaClicks.subscribe { url ->
                    videoSubject.accept(url)
                }.also { videoDisposables.add(it) }
            }

            7 -> {
                val viewHolder = holder as BonusListViewHolder
                viewHolder.bind(items[position] as APIBonus)
                // Same replacement as for video rows, but tracked in imageDisposables and
                // forwarded to imageSubject.
                holderDisposables.remove(viewHolder)?.let { imageDisposables.remove(it) }
                holderDisposables[viewHolder] = viewHolder.adapter.mediaClicks.subscribe { url ->
                    imageSubject.accept(url) }.also { imageDisposables.add(it) }
            }

            8 -> (holder as TitleViewHolder).run {
                bind(items[position] as APIMedia)
                itemView.setOnClickListener {
                    linkSubject.accept(items[position] as APIMedia)
                }
            }

            9 -> (holder as PromoViewHolder).run {
                // The promo is captured at bind time, so the click does not re-read items.
                val promo = items[position] as APIPromoBlock
                bind(promo)
                itemView.setOnClickListener {
                    promoSubject.accept(promo)
                }
            }

            else -> throw IllegalArgumentException("No data to view to viewholder for position : ${holder.itemViewType}")
        }
    }

    /**
     * An empty list would still report one row, and its type would fall back to the base default
     * of 0.
     */
    override fun getItemCount(): Int {
        if (items.isEmpty()) return 1
        return items.size
    }

    /**
     * Strings are compared by content with the bonus title text, so any header whose text equals
     * it becomes type 2. For media, a link URL wins over an audio URL: a media with both becomes
     * 8. A media with neither becomes 4. A bonus that is neither video nor image, or an unknown
     * class, falls back to the default 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = if (position < items.size) items[position] else null

        return when(item) {
            is APIPlace -> 0
            is APIRoute -> 1
            is String -> if (item == mContext.getString(R.string.station_bonus_title)) 2 else 3
            is APIMedia -> if (!TextUtils.isEmpty(item.linkURLString)) 8
                                else if (!TextUtils.isEmpty(item.audioURLString)) 5
                                else 4
            is APIBonus ->  when (item.rawType) {
                "video" -> 6
                "image" -> 7
                else -> super.getItemViewType(position)
            }
            is APIPromoBlock -> 9
            else -> super.getItemViewType(position)
        }
    }

    /**
     * These numbers must match getItemViewType. Types 4 and 5 share one layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> PlaceViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_title))
            1 -> RouteViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_path))
            2 -> SeparatorViewHolder(ViewInflater.inflateFromParent(parent, R.layout.layout_title_separator))
            3 -> BonusTypeViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_small_section))
            4, 5 -> MediaSubtitleViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_text))
            6 -> BonusPlaylistViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_video))
            7 -> BonusListViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_image))
            8 -> TitleViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_link))
            9 -> PromoViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_station_detail_bloc_promo))
            else -> throw IllegalArgumentException("No holder to create for the view type : $viewType")
        }
    }

    /**
     * Existing row subscriptions stay active until their holders are rebound by the refresh.
     */
    fun setPlace(place: APIPlace) {
        this.mAPIPlace = place
        buildItems()
        notifyDataSetChanged()
    }
}
