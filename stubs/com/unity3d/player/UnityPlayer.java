// Stand-in for the Unity engine's player class (the engine is a host that is not rebuilt): only the
// members the game's Java code uses. Messages to the engine are printed and kept for the start and
// the tests to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the engine, as "Object.method(message)", in order. */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sentMessages.add(line);
        System.out.println(line);
    }
}
