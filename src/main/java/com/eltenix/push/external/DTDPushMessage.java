/*
 * Keeps the payload map as given and reads most fields from it on each call. Only the buttons are
 * parsed, once, in the constructor, where a malformed "buttons" text throws JSONException. perform
 * sets the only state the class changes, and isPerformed reads it back.
 */
package com.eltenix.push.external;

import com.eltenix.push.internal.logic.notification.ActionType;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A push as its data payload carries it: "_k" (the numeric push id), "title", "text", "icon" (a
 * drawable name), "action" and "actionString", "buttons" (a JSON array), "image" and
 * "imageHash" (the big picture's URL and CRC32 in lowercase hex), "apiSource" and "hidden".
 */
public class DTDPushMessage {
    private final HashMap<String, String> data;
    private final List<DTDActionButton> actions = new ArrayList<>();
    private boolean performed = false;

    public DTDPushMessage(HashMap<String, String> data) throws JSONException {
        this.data = data;
        String buttons = data.get("buttons");
        if (buttons != null) {
            JSONArray array = new JSONArray(buttons);
            for (int i = 0; i < array.length(); i++) {
                actions.add(new DTDActionButton(array.getJSONObject(i)));
            }
        }
    }

    public int getSystemId() {
        // Parsed on every call: "42" gives 42, while a missing or non-numeric "_k" throws
        // NumberFormatException.
        return Integer.parseInt(data.get("_k"));
    }

    public String getTitle() {
        return data.get("title");
    }

    public String getText() {
        return data.get("text");
    }

    public String getIcon() {
        return data.get("icon");
    }

    public ActionType getActionType() {
        return ActionType.of(data.get("action"));
    }

    public String getActionString() {
        return data.get("actionString");
    }

    public List<DTDActionButton> getActions() {
        return actions;
    }

    public String getBigPictureUrl() {
        return data.get("image");
    }

    public String getBigPictureHash() {
        String hash = data.get("imageHash");
        // A missing hash becomes an empty string, never null.
        return hash == null ? "" : hash;
    }

    /** A push sent through the backend's API is handled on every open. */
    public boolean isApiSource() {
        // parseBoolean gives true only for "true" in any letter case; a missing or other value
        // gives false, and the same holds for isHidden.
        return Boolean.parseBoolean(data.get("apiSource"));
    }

    public boolean isHidden() {
        return Boolean.parseBoolean(data.get("hidden"));
    }

    public boolean isPerformed() {
        return performed;
    }

    /** Marks the message as handed to the listener. */
    public void perform() {
        performed = true;
    }

    public HashMap<String, String> getData() {
        // This is the very map the constructor got, so changes to it show in every getter;
        // NotificationMaker puts it into the click intent.
        return data;
    }
}
