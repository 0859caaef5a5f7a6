/*
 * Kinds of asset file: audio or image, belonging to a path or extra.
 */
package com.ixnevel.chateaudeversaille.activity.model

enum class FileType {
    PathImage,
    PathAudio,
    ExtraAudio,
    ExtraImage
}
