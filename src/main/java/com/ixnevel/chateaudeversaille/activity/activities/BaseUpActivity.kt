package com.ixnevel.chateaudeversaille.activity.activities

import android.view.MenuItem

/**
 * Base of screens opened on top of another one: the toolbar shows an up arrow that closes the
 * screen.
 */
abstract class BaseUpActivity : BaseActivity() {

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
