package app.imageloader

import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage

/** Whether today falls within the alert's dates (see [DateFormatUtils.isAlertActive]). */
val APIAlertMessage.isAlertActive: Boolean
    get() = DateFormatUtils.isAlertActive(this)
