package app.ui.separator;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * A section title over a line (layout_title_separator), such as the station's bonus title.
 */
public class SeparatorViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    public SeparatorViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    public void bind(String text) {
        title.setText(text);
    }
}
