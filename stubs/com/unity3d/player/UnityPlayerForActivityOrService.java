// Stand-in for the Unity engine's player view holder (the engine is not rebuilt): a plain
// FrameLayout where the engine would render, and the synchronization timeouts the game sets.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayerForActivityOrService {
    private final FrameLayout view;

    public UnityPlayerForActivityOrService(Context context) {
        view = new FrameLayout(context);
    }

    public FrameLayout getView() {
        return view;
    }

    public enum SynchronizationTimeout {
        Pause, SurfaceDetach, Destroy;

        private int timeoutMs;

        public void setTimeout(int milliseconds) {
            timeoutMs = milliseconds;
        }

        public int getTimeout() {
            return timeoutMs;
        }
    }
}
