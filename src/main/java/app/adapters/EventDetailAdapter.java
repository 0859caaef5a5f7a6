/*
 * Shows a news item as a vertical list: the APINews itself as the first row, then each of its
 * content blocks in order. Rows live in one list of mixed objects. getItemViewType maps each row
 * to an integer by class and block type, onCreateViewHolder inflates the matching holder for that
 * integer, and onBindViewHolder casts the row back and binds it. Taps on image, video and link
 * rows are not handled here; the tapped block is pushed into the matching public relay for the
 * screen to act on. The row list is built once, from the news given to the constructor.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.SeparatorViewHolder;
import event.DescriptionViewHolder;
import event.HeadingViewHolder;
import event.ImageViewHolder;
import event.LinkViewHolder;
import event.TextViewHolder;
import event.VideoViewHolder;
import com.jakewharton.rxrelay2.PublishRelay;
import app.imageloader.ViewInflater;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.event.APINews;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlockType;

import java.util.AbstractList;
import java.util.ArrayList;

public class EventDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Emits the block behind a tapped image; as a PublishRelay it only reaches subscribers present
     * at the moment of the tap, so screens should subscribe before rows are bound.
     */
    public PublishRelay<APIContentBlock> imageSubject = PublishRelay.create();
    public PublishRelay<APIContentBlock> linkSubject = PublishRelay.create();
    public PublishRelay<APIContentBlock> videoSubject = PublishRelay.create();

    private APINews news;
    /**
     * Row model: index 0 is the news and indexes 1 and up are APIContentBlock entries; the casts
     * in the bind path depend on this order.
     */
    private AbstractList<Object> items;

    public EventDetailAdapter(APINews news) {
        this.news = news;
        buildItems();
    }

    /**
     * The position is the one captured when the row was bound. The cast holds because only type 7
     * rows, which are always content blocks, install this listener.
     */
    private void onLinkClick(int position, View view) {
        linkSubject.accept((APIContentBlock) items.get(position));
    }

    private void onVideoClick(int position, View view) {
        videoSubject.accept((APIContentBlock) items.get(position));
    }

    /**
     * With null news the list stays empty and getItemCount returns 0, so nothing is shown; a news
     * with 3 blocks gives 4 rows.
     */
    private void buildItems() {
        items = new ArrayList<>();
        if (news != null) {
            items.add(news);
            items.addAll(news.getContents());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type ids are 1 news header, 2 title, 3 heading, 4 text, 5 image, 6 video and 7 link. A
        // block of any other type, or an out-of-range position, falls through to the base class,
        // which returns 0; onCreateViewHolder has no case 0 and throws.
        if (items != null && position < items.size()) {
            Object item = items.get(position);
            if (item instanceof APINews) return 1;
            else if (item instanceof APIContentBlock) {
                APIContentBlockType type = ((APIContentBlock) item).type();
                if (type == APIContentBlockType.TYPE_TEXT) return 4;
                if (type == APIContentBlockType.TYPE_TITLE) return 2;
                if (type == APIContentBlockType.TYPE_HEADING) return 3;
                if (type == APIContentBlockType.TYPE_IMAGE) return 5;
                if (type == APIContentBlockType.TYPE_VIDEO) return 6;
                if (type == APIContentBlockType.TYPE_LINK) return 7;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 1:
                ((DescriptionViewHolder) holder).bind((APINews) items.get(position));
                break;
            // A title block is rendered as a separator row carrying only the block's text.
            case 2:
                ((SeparatorViewHolder) holder).bind(((APIContentBlock) items.get(position)).getText());
                break;
            case 3:
                ((HeadingViewHolder) holder).bind((APIContentBlock) items.get(position));
                break;
            case 4:
                ((TextViewHolder) holder).bind((APIContentBlock) items.get(position));
                break;
            // Image taps are caught on the image view only, video taps on the whole row and link
            // taps on the link button. Each listener is set again on every bind, so a recycled
            // holder reports the row it currently shows.
            case 5:
                ((ImageViewHolder) holder).bind((APIContentBlock) items.get(position));
                ((ImageViewHolder) holder).imageView.setOnClickListener(view -> imageSubject.accept((APIContentBlock) items.get(position)));
                break;
            case 6:
                ((VideoViewHolder) holder).bind((APIContentBlock) items.get(position));
                holder.itemView.setOnClickListener(view -> onVideoClick(position, view));
                break;
            case 7:
                ((LinkViewHolder) holder).bind((APIContentBlock) items.get(position));
                ((LinkViewHolder) holder).linkButton.setOnClickListener(view -> onLinkClick(position, view));
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each layout here must produce the holder class that onBindViewHolder casts to for the
        // same type, or binding fails with a ClassCastException.
        switch (viewType) {
            case 1:
                return new DescriptionViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_description));
            case 2:
                return new SeparatorViewHolder(ViewInflater.inflateFromParent(parent, R.layout.layout_title_separator));
            case 3:
                return new HeadingViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_heading));
            case 4:
                return new TextViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_text));
            case 5:
                return new ImageViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_image));
            case 6:
                return new VideoViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_video));
            case 7:
                return new LinkViewHolder(ViewInflater.inflateFromParent(parent, R.layout.item_event_link));
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }
}
