/*
 * of matches the name regardless of letter case and falls back to APP for null or unknown text:
 * "url" gives URL, "open" gives APP.
 */
package com.eltenix.push.internal.logic.notification

/**
 * What a push or one of its buttons does when tapped, as the payload's "action" names it.
 */
enum class ActionType {
    /** Opens the app. */
    APP,
    /** Opens actionString in a browser. */
    URL,
    /** Shares actionString as text. */
    SHARE,
    /** Opens the app with actionString as the launch intent's data. */
    DEEPLINK;

    companion object {
        @JvmStatic
        fun of(name: String?): ActionType = values().firstOrNull { it.name.equals(name, true) } ?: APP
    }
}
