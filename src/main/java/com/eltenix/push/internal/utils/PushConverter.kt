/*
 * Writes a push entry as one flat JSON string and reads it back one field at a time. The JSON keys
 * are the Keys constant names, so renaming a constant changes the stored format and older entries
 * can no longer be read under the new name. toJson writes all fields at once. getByKey parses the
 * whole string again on every call and returns just the field asked for.
 */
package com.eltenix.push.internal.utils

import org.json.JSONObject

/**
 * The JSON form of a stored push entry (a queued or used open or receipt), under the Keys names.
 */
internal object PushConverter {
    enum class PushType { PushOpened, PushReceived }

    enum class Keys { PushType, Timestamp, PushId, ButtonId, IsApiSource, IsPerformed, IsHidden }

    /**
     * putOpt leaves the ButtonId key out when buttonId is null, so toJson(5L, PushOpened, 3, true,
     * false, false, null) gives six keys, with PushType "PushOpened" and no ButtonId.
     */
    fun toJson(timestamp: Long, type: PushType, systemId: Int, isApiSource: Boolean, isPerformed: Boolean,
               isHidden: Boolean, buttonId: String?): String =
        JSONObject()
            .put(Keys.PushType.name, type.name)
            .put(Keys.Timestamp.name, timestamp)
            .put(Keys.PushId.name, systemId)
            .putOpt(Keys.ButtonId.name, buttonId)
            .put(Keys.IsApiSource.name, isApiSource)
            .put(Keys.IsPerformed.name, isPerformed)
            .put(Keys.IsHidden.name, isHidden)
            .toString()

    /**
     * The type name as a String, the timestamp as a Long, the push id as an Int, the button id as
     * a String or null, the flags as Booleans.
     */
    fun getByKey(key: Keys, push: String): Any? {
        // A string that isn't a JSON object, or a missing key other than ButtonId, makes this
        // throw JSONException; a missing ButtonId comes back as null through the has check.
        val json = JSONObject(push)
        return when (key) {
            Keys.PushType -> json.getString(key.name)
            Keys.Timestamp -> json.getLong(key.name)
            Keys.PushId -> json.getInt(key.name)
            Keys.ButtonId -> if (json.has(key.name)) json.getString(key.name) else null
            Keys.IsApiSource, Keys.IsPerformed, Keys.IsHidden -> json.getBoolean(key.name)
        }
    }
}
