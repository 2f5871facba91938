/*
 * Four callbacks: registration success with the device id, registration failure with an error
 * text, a received message's raw data, and an opened push with its button.
 */
package com.eltenix.push.external;

import java.util.Map;

/**
 * Callbacks of the push library, for a caller that hands one in through PushClient.setPushListener.
 */
public interface DTDPushListener {
    void onPushServiceRegistrationSuccessful(String deviceId);

    void onPushServiceRegistrationFailed(String error);

    void onPushNotificationReceived(Map<String, String> message);

    void onPushNotificationOpened(DTDPushMessage pushMessage, DTDActionButton actionButton);
}
