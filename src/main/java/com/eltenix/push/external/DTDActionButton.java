/*
 * Reads one button's fields from its JSON entry at construction and never changes them. Missing
 * fields fall back: id and text become empty strings, actionString becomes null and background
 * becomes false. An absent or unknown action becomes APP through ActionType.of.
 */
package com.eltenix.push.external;

import com.eltenix.push.internal.logic.notification.ActionType;

import org.json.JSONObject;

/**
 * A button of a push, from one entry of the payload's "buttons" array.
 */
public class DTDActionButton {
    private final String id;
    private final String text;
    private final ActionType actionType;
    private final String actionString;
    private final boolean background;

    public DTDActionButton(JSONObject json) {
        id = json.optString("id");
        text = json.optString("text");
        actionType = ActionType.of(json.optString("action"));
        actionString = json.optString("actionString", null);
        background = json.optBoolean("background");
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getActionString() {
        return actionString;
    }

    /** A background button does its work without opening the app. */
    public boolean isBackground() {
        return background;
    }
}
