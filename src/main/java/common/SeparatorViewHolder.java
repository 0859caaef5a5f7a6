/*
 * A holder for a section title row, keeping a reference to its TextView so bind only sets text.
 */
package common;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Section title row (layout_title_separator).
 */
public class SeparatorViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    public SeparatorViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    /**
     * The text is shown as given, with no empty check.
     */
    public void bind(String text) {
        title.setText(text);
    }
}
