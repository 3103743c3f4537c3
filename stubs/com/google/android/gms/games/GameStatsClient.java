// Stand-in for Play Games Services v2 (a sign-in service, not served here): only the members the game calls.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.List;

public class GameStatsClient {
    private final List<PlayerGameEvent> recorded = new ArrayList<>();
    public final List<PlayerGameEvent> uploaded = new ArrayList<>();

    public void recordEvents(List<PlayerGameEvent> events) {
        recorded.addAll(events);
    }

    public void requestEventsUpload() {
        uploaded.addAll(recorded);
        recorded.clear();
    }
}
