package com.onesignal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push service's tag call, which no registry here serves: it keeps the
 * tags.
 */
public class y3 {
    public static final Map<String, String> tags = new HashMap<>();

    /** Tags this user with key = value. */
    public static void B1(String key, String value) {
        tags.put(key, value);
    }
}
