// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.IronSourceSegment), which is not
// served here: a user segment the app hands to IronSource.setSegment.
package com.ironsource.mediationsdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class IronSourceSegment {
    private String segmentName;
    private final Map<String, String> customs = new LinkedHashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setCustom(String key, String value) {
        customs.put(key, value);
    }

    public Map<String, String> getCustoms() {
        return customs;
    }
}
