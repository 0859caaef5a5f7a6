package com.ixnevel.chateaudeversaille.activity.activities

import android.view.MenuItem

/**
 * Base of the detail screens: the mini player frame of [BaseMiniControllerActivity], and an up
 * arrow in the toolbar that closes the screen.
 */
abstract class BaseMiniControllerUpActivity : BaseMiniControllerActivity() {

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            supportFinishAfterTransition()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
