/*
 * A dialog asking the user to allow background location. Its description is rendered from an HTML
 * string resource, and its two buttons report the choice and close the dialog. The listener is
 * taken from the host context on attach when the host implements BackGroundGeolocDialogListener,
 * and cleared on detach. If no listener is set, a click only dismisses the dialog.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.ixnevel.chateaudeversaille.activity.R

class BackGroundGeolocDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(): BackGroundGeolocDialogFragment {
            return BackGroundGeolocDialogFragment()
        }
    }

    var listener: BackGroundGeolocDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves any listener assigned earlier in
        // place.
        if (context is BackGroundGeolocDialogFragment.BackGroundGeolocDialogListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_background_geoloc_dialog,
            container,
            false
        )
        val desc = getString(R.string.optin_background_geoloc_description)
        // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY, so tags in the string resource become styled
        // spans in the TextView.
        v.findViewById<TextView>(R.id.description).text = HtmlCompat.fromHtml(desc, 0)

        return v
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Buttons are looked up on the view returned by onCreateView. The !! assertions throw if the
     * layout lacks either id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<Button>(R.id.allowButton)!!
            .setOnClickListener {
                listener?.onBackGroundGeolocAllow()
                dismiss()
            }
        this.view?.findViewById<Button>(R.id.discardButton)!!
            .setOnClickListener {
                listener?.onBackGroundGeolocDiscard()
                dismiss()
            }
    }

    interface BackGroundGeolocDialogListener {
        fun onBackGroundGeolocAllow()
        fun onBackGroundGeolocDiscard()
    }
}
