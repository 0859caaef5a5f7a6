package app.route.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The route's description block; its view (item_path_detail_description) is the DropCapParagraph
 * that the screen fills.
 */
class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
