/*
 * A dialog asking the user to allow location access. Its allow and discard buttons each call the
 * matching GeolocDialogListener method and then dismiss. The listener is picked up from the host
 * context in onAttach if the host implements the interface, and cleared in onDetach, so clicks
 * after detach reach no one.
 */
package com.ixnevel.chateaudeversaille.activity.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.ixnevel.chateaudeversaille.activity.R

class GeolocDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(): GeolocDialogFragment {
            return GeolocDialogFragment()
        }
    }

    var listener: GeolocDialogFragment.GeolocDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GeolocDialogFragment.GeolocDialogListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_geoloc_dialog,
            container,
            false
        )
        // The view is returned as inflated; the button handlers are attached in onViewCreated.
        return v
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the dialog from holding on to a host activity that is going
        // away.
        listener = null
    }

    /**
     * The !! assertions throw if the inflated layout lacks either button id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<Button>(R.id.allowButton)!!
            .setOnClickListener {
                listener?.onGeolocAllow()
                dismiss()
            }
        this.view?.findViewById<Button>(R.id.discardButton)!!
            .setOnClickListener {
                listener?.onGeolocDiscard()
                dismiss()
            }
    }

    interface GeolocDialogListener {
        fun onGeolocAllow()
        fun onGeolocDiscard()
    }
}
