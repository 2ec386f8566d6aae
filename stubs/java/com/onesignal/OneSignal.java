package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push service, which no registry here serves. It keeps what the app
 * hands it and sends nothing; no notification arrives unless something calls the kept handler.
 * The members keep the names the app calls.
 */
public class OneSignal {

    /** Called with the additional data of a notification the user opened. */
    public interface NotificationOpenedHandler {
        void notificationOpened(JSONObject additionalData);
    }

    static Context appContext;
    static String appId;
    public static NotificationOpenedHandler openedHandler;

    /** Initializes the service with the app's context. */
    public static void L0(Context context) {
        appContext = context;
    }

    /** Sets the app id of the push service account. */
    public static void E1(String id) {
        appId = id;
    }

    /** Asks to receive notifications; there is no service to ask. */
    public static void f1() {
    }

    /** Keeps the handler for opened notifications. */
    public static void H1(NotificationOpenedHandler handler) {
        openedHandler = handler;
    }
}
