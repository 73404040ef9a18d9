/* Stand-in for Firebase's FirebaseInstanceId (stubs/): gives this install's push token. */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The identity of this app install for push messages. The token is a random UUID made on first
 * use and kept for the rest of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String sToken;

    private FirebaseInstanceId() {
    }

    /**
     * @return the one instance
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * @return this install's token, the same on every call
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (sToken == null) {
                sToken = UUID.randomUUID().toString();
            }
            return sToken;
        }
    }
}
