/*
 * Replaces the phone screen's transcript opening with a cancellable dialog attached to the start
 * edge, filled from the media's title and text.
 */
package com.ixnevel.chateaudeversaille.activity.activities.tablet

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.storage.Analytics
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia
import app.imageloader.ScreenUtils

/**
 * Station detail on tablets: the phone screen, with a text bonus's transcript shown in a side
 * dialog instead of its own screen.
 */
class StationDetailActivity : com.ixnevel.chateaudeversaille.activity.activities.phone.StationDetailActivity() {

    override fun openTranscript(media: APIMedia?) {
        if (media == null) return
        // Records the start time of bonus content before the dialog appears.
        Analytics.saveTimestamp(this, System.currentTimeMillis(), "bonus_content_started_at")

        // Inflated without a parent, so the layout's root size is ignored and the window size
        // below decides.
        val transcriptView = LayoutInflater.from(this).inflate(R.layout.activity_transcript, null)
        val dialog = Dialog(this, R.style.CalendarDialog)
        dialog.setContentView(transcriptView)
        dialog.setCancelable(true)
        // Width is 70% of the screen, multiplied before dividing, e.g. 1280 px gives 8960 / 10 =
        // 896 px; height fills the screen.
        dialog.window?.setLayout(ScreenUtils.getScreenWidth(this) * 7 / 10, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setGravity(Gravity.START)
        dialog.show()

        // A tap anywhere on the transcript, or on its close button, dismisses the dialog.
        transcriptView.setOnClickListener { dialog.dismiss() }
        transcriptView.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }
        // An empty title or text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(media.title)) {
            transcriptView.findViewById<TextView>(R.id.title).text = media.title
        }
        if (!TextUtils.isEmpty(media.text)) {
            transcriptView.findViewById<TextView>(R.id.text).text = media.text
        }
    }
}
