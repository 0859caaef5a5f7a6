package views

import com.ixnevel.chateaudeversaille.activity.R

/**
 * Names of the view ids that screens look up.
 */
object ViewIds {
    const val acceptButton = R.id.acceptButton
    const val allRouteCheckbox = R.id.allRouteCheckbox
    const val allRouteContainer = R.id.allRouteContainer
    const val allRouteSize = R.id.allRouteSize
    const val allRouteTitle = R.id.allRouteTitle
    const val allowButton = R.id.allowButton
    const val appLabel = R.id.appLabel
    const val appLanguageRow = R.id.appLanguageRow
    const val appLanguageValue = R.id.appLanguageValue
    const val audioLabel = R.id.audioLabel
    const val audioLanguageRow = R.id.audioLanguageRow
    const val audioLanguageValue = R.id.audioLanguageValue
    const val bodyText = R.id.bodyText
    const val closeButton = R.id.closeButton
    const val description = R.id.description
    const val discardButton = R.id.discardButton
    const val downloadBody = R.id.downloadBody
    const val downloadButton = R.id.downloadButton
    const val downloadLayout = R.id.downloadLayout
    const val downloadTitle = R.id.downloadTitle
    const val footerText = R.id.footerText
    const val languageList = R.id.languageList
    const val languagesList = R.id.languagesList
    const val languagesTitle = R.id.languagesTitle
    const val nextButton = R.id.nextButton
    const val pager = R.id.pager
    const val playlist = R.id.playlist
    const val progressBar = R.id.progressBar
    const val root = R.id.root
    const val rootLayout = R.id.rootLayout
    const val title = R.id.title
    const val titleText = R.id.titleText
    const val tsaCheckbox = R.id.tsaCheckbox
    const val tsaContainer = R.id.tsaContainer
    const val tsaSize = R.id.tsaSize
    const val tsaSubtitle = R.id.tsaSubtitle
    const val tsaTitle = R.id.tsaTitle
}
