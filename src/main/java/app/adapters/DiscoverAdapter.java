/*
 * Lays out a page as a vertical list: its description text first, then each of its content blocks.
 * buildItems flattens the page into items, getItemViewType maps each entry to a type (1 for the
 * description string, 2, 3 and 4 for text, image and video blocks), onCreateViewHolder inflates a
 * matching holder class and onBindViewHolder casts back to that class to bind the entry. Taps on
 * video rows are pushed to clickRelay for callers that subscribe to it.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.imageloader.ViewInflater;
import com.jakewharton.rxrelay2.PublishRelay;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlock;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIContentBlockType;
import com.ixnevel.chateaudeversaille.activity.model.sysappspages.APIPage;

import app.discover.DescriptionHolder;
import event.ImageViewHolder;
import event.TextViewHolder;
import event.VideoViewHolder;

import java.util.AbstractList;
import java.util.ArrayList;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Emits the content block of a tapped video row; only video rows get a click listener in
     * onBindViewHolder.
     */
    public PublishRelay<APIContentBlock> clickRelay = PublishRelay.create();
    private APIPage page;
    /**
     * Mixes the page text (a String) and content blocks, so each read must be guarded by
     * instanceof or by the view type.
     */
    private AbstractList<Object> items;

    public DiscoverAdapter(final APIPage page) {
        this.page = page;

        // Items are built once here; the adapter has no method that replaces the page later.
        buildItems();
    }

    private void buildItems() {
        this.items = new ArrayList<>();

        // A null page leaves items empty, so getItemCount returns 0 and no rows are shown.
        // Otherwise the text sits at position 0 and content block n lands at position n + 1.
        if (this.page != null) {
            items.add(page.getText());
            items.addAll(page.getContents());
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // A position outside items, or an entry that is neither a String nor a block of one of the
        // three handled types, falls back to the base adapter's default type, which
        // onCreateViewHolder does not handle and rejects with an exception.
        if (this.items != null && position < this.items.size()) {
            final Object entry = this.items.get(position);

            if (entry instanceof String) {
                return 1;
            }

            if (entry instanceof APIContentBlock) {
                final APIContentBlockType type = ((APIContentBlock) entry).type();
                if (type == APIContentBlockType.TYPE_TEXT) {
                    return 2;
                }
                if (type == APIContentBlockType.TYPE_IMAGE) {
                    return 3;
                }
                if (type == APIContentBlockType.TYPE_VIDEO) {
                    return 4;
                }
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 1:
                final DescriptionHolder dh = (DescriptionHolder) holder;
                dh.bind((String) items.get(position));
                break;
            case 2:
                final TextViewHolder th = (TextViewHolder) holder;
                // Text rows bind only the block's text, while image and video rows receive the
                // whole block.
                th.bind(((APIContentBlock) items.get(position)).getText());
                break;
            case 3:
                final ImageViewHolder ih = (ImageViewHolder) holder;
                ih.bind((APIContentBlock) items.get(position));
                break;
            case 4:
                final VideoViewHolder vh = (VideoViewHolder) holder;
                vh.bind((APIContentBlock) items.get(position));
                // The lambda captures position from this bind, so the relay receives the block
                // that sat at that position when the row was last bound.
                vh.itemView.setOnClickListener(view -> clickRelay.accept((APIContentBlock) items.get(position)));
                break;
            default:
                throw new IllegalArgumentException("No data to view to viewholder for position : " + holder.getItemViewType());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        switch (viewType) {
            case 1:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_discover_description);
                return new DescriptionHolder(view);
            case 2:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_discover_text);
                return new TextViewHolder(view);
            case 3:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_discover_image);
                return new ImageViewHolder(view);
            case 4:
                view = ViewInflater.inflateFromParent(parent, R.layout.item_discover_video);
                return new VideoViewHolder(view);
            default:
                throw new IllegalArgumentException("No holder to create for the view type : " + viewType);
        }
    }
}
