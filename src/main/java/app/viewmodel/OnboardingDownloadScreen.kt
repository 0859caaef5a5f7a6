/*
 * Immutable snapshot of the download sizes and toggle choices published to the download screen.
 */
package app.viewmodel

data class OnboardingDownloadScreen(
    val staIncluded: Boolean,
    val sizeSta: Long,
    val downloadSta: Boolean,
    val sizeAll: Long,
    val downloadAll: Boolean
)
