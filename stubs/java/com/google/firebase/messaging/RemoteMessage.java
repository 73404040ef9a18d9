/* Stand-in for Firebase's RemoteMessage (stubs/): the key/value data of one push message. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One push message as delivered to FirebaseMessagingService.onMessageReceived.
 */
public class RemoteMessage {
    private final Map<String, String> mData;

    /**
     * @param data the message's data payload; it is copied
     */
    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data != null ? data : Collections.<String, String>emptyMap()));
    }

    /**
     * @return the data payload, read-only; a missing key gives null
     */
    public Map<String, String> getData() {
        return mData;
    }
}
