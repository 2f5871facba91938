package com.telbelor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine's native side, which ExternalTools calls back. It keeps the
 * engine's values, which whoever plays the engine sets, and keeps what the app hands to the
 * engine, for it to read.
 */
public class Callback {
    // The engine's values
    public static final Map<String, String> configInfo = new HashMap<>();
    public static final Map<String, String> strings = new HashMap<>();
    public static String userId = "";
    public static int countSession = 0;
    public static String currentProfile = "";
    public static int costSkip = 0;
    public static boolean portIapPur = false;

    // What the app hands to the engine
    public static final List<String> signCallBackInfo = new ArrayList<>();
    public static final List<String> restorePurchaseResults = new ArrayList<>();
    public static int fullHideWaitCount = 0;

    public static String getConfigInfo(String key) {
        return configInfo.getOrDefault(key, "");
    }

    /** A string of the engine's table; the id itself when the table has none. */
    public static String getStringById(String id) {
        return strings.getOrDefault(id, id);
    }

    public static void fullHideWait() {
        fullHideWaitCount++;
    }

    public static void RestorePurchaseCallback(boolean restored, boolean checkComplete) {
        restorePurchaseResults.add(restored + "," + checkComplete);
    }

    public static boolean GetPortIapPur() {
        return portIapPur;
    }

    public static String getUserId() {
        return userId;
    }

    public static int GetCountSession() {
        return countSession;
    }

    public static String GetCurrentProfile() {
        return currentProfile;
    }

    public static void sendSignCallBackInfo(String json) {
        signCallBackInfo.add(json);
    }

    public static int getGetCostSkip() {
        return costSkip;
    }
}
