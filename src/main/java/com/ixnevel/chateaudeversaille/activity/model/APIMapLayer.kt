/*
 * Pairs each map layer with its raw string; from returns null for an unknown string.
 */
package com.ixnevel.chateaudeversaille.activity.model

enum class APIMapLayer(val rawValue: String) {
    OUTDOOR("roadmap"),
    GARDENLEVEL("layer-0"),
    FIRSTFLOOR("layer-1");



    companion object {
        fun from(findValue: String): APIMapLayer? = values().firstOrNull { it.rawValue == findValue }
    }
}
