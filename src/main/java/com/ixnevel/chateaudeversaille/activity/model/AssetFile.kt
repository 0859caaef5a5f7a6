/*
 * One downloadable file: its URL, path id, byte size and type.
 */
package com.ixnevel.chateaudeversaille.activity.model

data class AssetFile(val url: String, val pathId: Int, val size: Long, val type: FileType)
