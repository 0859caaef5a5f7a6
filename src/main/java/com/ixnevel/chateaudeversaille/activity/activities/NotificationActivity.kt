/*
 * Screen with an accept button and a close button; both finish the activity. On Android 13 (API
 * 33, TIRAMISU) and above, accept also requests the notification permission. The subscription is
 * kept in a CompositeDisposable that is cleared in onDestroy.
 */
package com.ixnevel.chateaudeversaille.activity.activities

import android.Manifest
import android.os.Build
import android.widget.Button
import io.reactivex.disposables.CompositeDisposable
import com.ixnevel.chateaudeversaille.activity.R
import com.tbruyelle.rxpermissions2.RxPermissions

class NotificationActivity : BaseActivity() {

    private val mCompositeDisposable = CompositeDisposable()

    override fun initViews() {
        super.initViews()

        findViewById<Button>(R.id.acceptButton).setOnClickListener {

            // Below TIRAMISU no runtime request is made, and accept just finishes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mCompositeDisposable.add(RxPermissions(this)
                    .requestEach(Manifest.permission.POST_NOTIFICATIONS)
                    .map { it.name == Manifest.permission.POST_NOTIFICATIONS && it.granted }
                    .map { onNotificationRequest(it) }
                    .subscribe())
            }
            // Finishing starts right after subscribing, without waiting for the permission result.
            supportFinishAfterTransition()
        }
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            supportFinishAfterTransition()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposable.clear()
    }

    private fun onNotificationRequest(allowed: Boolean) {
        /* no-op */
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notification
    }
}
