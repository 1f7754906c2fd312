package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders (see Tracker): an event hit is a map of its category and
 * action.
 */
public class HitBuilders {

    static final String CATEGORY = "category";
    static final String ACTION = "action";

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
