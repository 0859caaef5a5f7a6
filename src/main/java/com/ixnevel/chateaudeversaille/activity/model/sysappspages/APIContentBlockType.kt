/*
 * Lists the kinds of content block with the server string for each; from maps an exact,
 * case-sensitive string back to its kind or returns null.
 */
package com.ixnevel.chateaudeversaille.activity.model.sysappspages

enum class APIContentBlockType
(val rawType: String)
{
    TYPE_TITLE("title"),
    TYPE_HEADING("heading"),
    TYPE_TEXT("text"),
    TYPE_VIDEO("video"),
    TYPE_IMAGE("image"),
    TYPE_LINK("link");

    companion object {
        fun from(findValue: String): APIContentBlockType? = APIContentBlockType.values().firstOrNull { it.rawType == findValue }
    }
}
