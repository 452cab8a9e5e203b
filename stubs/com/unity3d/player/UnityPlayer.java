package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not rebuilt here). UnitySendMessage hands each message to
 * the receiver that the host registered, or logs it when there is none.
 */
public class UnityPlayer {

    public interface MessageReceiver {
        void onMessage(String gameObject, String method, String message);
    }

    private static volatile MessageReceiver receiver;

    public static void setMessageReceiver(MessageReceiver messageReceiver) {
        receiver = messageReceiver;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        MessageReceiver current = receiver;
        if (current != null) {
            current.onMessage(gameObject, method, message);
        } else {
            Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        }
    }
}
