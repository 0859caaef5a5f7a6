/*
 * Tablet variant of the phone player that hides the track list and opens the number pad and
 * transcript as side dialogs. Each open call inflates a fresh layout into a Dialog sized to a
 * fraction of the screen width and pinned to one edge. Tapping the backdrop or the close view
 * dismisses it. In the number pad, the digit view drives an indicator and shows or hides the enter
 * button, and enter looks the typed number up among the route's stations.
 */
package com.ixnevel.chateaudeversaille.activity.activities.tablet

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.imageloader.FadeAnimations
import app.imageloader.HtmlUtils
import app.imageloader.ScreenUtils
import com.ixnevel.chateaudeversaille.activity.R
import com.ixnevel.chateaudeversaille.activity.ui.IndicatorView
import com.ixnevel.chateaudeversaille.activity.ui.StationNumberView

/**
 * Tablet player activity. Shows the number pad and the transcript as side dialogs.
 */
class PlayerActivity : com.ixnevel.chateaudeversaille.activity.activities.phone.PlayerActivity() {
    /**
     * Set on each number pad opening and kept afterwards, so they point at views of the most
     * recently inflated dialog.
     */
    private var mIndicatorView: IndicatorView? = null
    private var mStationNumberView: StationNumberView? = null
    private var mEnter: View? = null

    /**
     * Initialize views
     */
    override fun initViews() {
        super.initViews()
        mTrackList.visibility = View.GONE
    }

    /**
     * Open dialog to type number
     */
    override fun openNumberPad() {
        val numberView = LayoutInflater.from(this).inflate(R.layout.activity_number_station, null)
        val dialog = Dialog(this, R.style.CalendarDialog)
        dialog.setContentView(numberView)
        dialog.setCancelable(true)
        // Width is 13/33 of the screen with integer division, e.g. 1080 px gives 425; the
        // transcript uses 20/33, so the two panels add up to the full width.
        dialog.window?.setLayout(ScreenUtils.getScreenWidth(this) * 13 / 33, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setGravity(Gravity.START)
        dialog.show()
        numberView.setOnClickListener { dialog.dismiss() }
        numberView.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }

        mStationNumberView = numberView.findViewById(R.id.recycler_view)
        mIndicatorView = numberView.findViewById(R.id.indicator)
        mStationNumberView?.setIndicator(mIndicatorView)
        mStationNumberView?.setCallback(object : StationNumberView.SetOfNumberListener {
            override fun onComplete(setOfNUmber: String) {
                // Enter fades in once a full number is entered and fades out when the input is
                // cleared; mEnter is read when the callback fires, which is why it can be assigned
                // below.
                FadeAnimations.fadeIn(mEnter)
            }

            override fun onEmpty() {
                FadeAnimations.fadeOut(mEnter, EmptyAnimatorListener())
            }
        })

        mEnter = numberView.findViewById(R.id.enter)
        mEnter?.setOnClickListener {
            val numberStation = mStationNumberView?.getSetOfNumber()

            for (p_poi in mPath!!.stations) {
                val number = p_poi.number
                // The typed text is parsed as an Int, so "07" matches station 7; only the first
                // match plays, and the dialog closes even when none matches.
                if (numberStation != null && number == numberStation.toIntOrNull()) {
                    playPOI(p_poi)
                    break
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Open dialog for transcript
     */
    override fun openTranscript() {
        val transcriptView = LayoutInflater.from(this).inflate(R.layout.activity_transcript, null)
        val dialog = Dialog(this, R.style.CalendarDialog)
        dialog.setContentView(transcriptView)
        dialog.setCancelable(true)
        dialog.window?.setLayout(ScreenUtils.getScreenWidth(this) * 20 / 33, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setGravity(Gravity.RIGHT)
        dialog.show()

        transcriptView.setOnClickListener { dialog.dismiss() }

        transcriptView.findViewById<View>(R.id.close).setOnClickListener { dialog.dismiss() }

        // Reads the place that is current when the dialog opens; with no place, the panel keeps
        // its layout's content.
        mPOI?.let {
            val place = it
            // Nothing is filled unless audioURLString is non-empty; the transcription is rendered
            // as HTML. An empty title keeps the layout's text.
            if (!TextUtils.isEmpty(place.audioURLString)) {
                if (!TextUtils.isEmpty(place.title)) {
                    transcriptView.findViewById<TextView>(R.id.title).text = place.title
                }
                HtmlUtils.setHtmlText(transcriptView.findViewById<TextView>(R.id.text), place.audioTranscription)
            }
        }
    }
}
