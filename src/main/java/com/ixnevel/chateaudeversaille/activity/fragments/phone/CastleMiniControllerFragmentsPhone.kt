/*
 * Adds two labels to the mini player controller: the current track's place in the application's
 * shared metadata list, and its track number taken from the metadata bundle. onViewCreated must
 * run first, because it binds both labels. After that, the metadata callbacks fill them in. A null
 * bundle passed to setControllerTitle goes straight to the superclass handler.
 */
package com.ixnevel.chateaudeversaille.activity.fragments.phone

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.TextView

import com.ixnevel.chateaudeversaille.activity.CastleApplication
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.player.ui.SimpleMiniControllerFragment

class CastleMiniControllerFragmentsPhone : SimpleMiniControllerFragment() {
    private var mNumber:TextView? = null
    private var mOrder: TextView? = null

    @SuppressLint("SetTextI18n")
    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        super.onMetadataChanged(metadata)
        // Nothing changes while the fragment has no activity or the metadata is null, so the order
        // label keeps its previous text.
        if (activity != null && metadata != null) {
            val metadataList = (activity!!.applicationContext as CastleApplication).metadataList
            if (metadataList != null) {
                // Show the position of the current track in the playlist
                for (i in 0 until metadataList.size) {
                    val item = metadataList[i]
                    if (metadata.description != null && item.description != null) {
                        // Items are matched by media id and the first match wins. For example, a
                        // match at index 2 of ten items shows 3/10. If no item matches, the label
                        // is not updated.
                        if (metadata.description.mediaId == item.description.mediaId) {
                            mOrder!!.text = "${i + 1}/${metadataList.size}"
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNumber = view.findViewById(R.id.number)
        mOrder = view.findViewById(R.id.order)
    }


    override fun setControllerTitle(metadata: Bundle?) {
        metadata?.let { meta ->
            if (meta.containsKey(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)) {
                // When the bundle has no track number key, the label is set to GONE so its space
                // collapses.
                mNumber?.visibility = View.VISIBLE
                mNumber?.text = "${meta.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)}"
            } else {
                mNumber?.visibility = View.GONE
            }

            // The title is replaced only when the key is present; otherwise the current title
            // stays.
            if (meta.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE)) {
                mTitle?.text = meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
            }
        } ?: super.setControllerTitle(metadata)
    }

}
