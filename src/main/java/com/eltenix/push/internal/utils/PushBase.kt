/*
 * All values live in one private preferences file and are written with apply, so a write is
 * visible to the next read at once and reaches disk later. The queue is a JSON array kept as text
 * that grows by read, append and rewrite. Used opens take one key per push id.
 */
package com.eltenix.push.internal.utils

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray

/**
 * What the push library keeps between starts, in its preferences: the token, the on/off flag,
 * the opens and receipts queued for analytics, and the opens already used, by push id.
 */
internal object PushBase {
    private const val TOKEN = "firebaseToken"
    private const val ENABLED = "notificationsEnabled"
    private const val TO_SENDING = "tokensToSending"
    /**
     * Prefix for the per-push keys: push 42 is stored under usedToken_42.
     */
    private const val USED = "usedToken_"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("com.eltenix.push", Context.MODE_PRIVATE)

    fun saveFirebaseToken(context: Context, token: String) {
        prefs(context).edit().putString(TOKEN, token).apply()
    }

    /** An empty string when no token was saved. */
    fun loadFirebaseToken(context: Context): String = prefs(context).getString(TOKEN, "") ?: ""

    fun saveNotificationsState(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(ENABLED, enabled).apply()
    }

    /**
     * Notifications count as on until false is saved.
     */
    fun loadNotificationsState(context: Context): Boolean = prefs(context).getBoolean(ENABLED, true)

    fun saveTokensToSending(context: Context, timestamp: Long, type: PushConverter.PushType, systemId: Int,
                            isApiSource: Boolean, isPerformed: Boolean, isHidden: Boolean, buttonId: String?) {
        // Each entry is the string PushConverter.toJson returns, so the array holds strings, not
        // objects.
        val tokens = loadTokensToSending(context)
            .put(PushConverter.toJson(timestamp, type, systemId, isApiSource, isPerformed, isHidden, buttonId))
        prefs(context).edit().putString(TO_SENDING, tokens.toString()).apply()
    }

    /** The queued entries, each a JSON string. */
    fun loadTokensToSending(context: Context): JSONArray = JSONArray(prefs(context).getString(TO_SENDING, "[]"))

    fun clearTokensToSending(context: Context) {
        prefs(context).edit().remove(TO_SENDING).apply()
    }

    fun saveUsedToken(context: Context, timestamp: Long, type: PushConverter.PushType, systemId: Int,
                      isApiSource: Boolean, isPerformed: Boolean, isHidden: Boolean, buttonId: String?) {
        // Saving again for the same push id replaces that push's entry.
        prefs(context).edit().putString(USED + systemId,
            PushConverter.toJson(timestamp, type, systemId, isApiSource, isPerformed, isHidden, buttonId)).apply()
    }

    /** The used entry of that push id, or null when the push was not opened yet. */
    fun loadUsedToken(context: Context, systemId: String): String? = prefs(context).getString(USED + systemId, null)
}
