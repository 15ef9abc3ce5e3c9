/*
 * Stand-in for Google Analytics' hit builders: each builds the map of fields that
 * Tracker.send logs.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new LinkedHashMap<>();
            // The real builders use protocol keys such as "&t" and "&ec"; this stub uses plain
            // names such as "type".
            fields.put("type", "screenview");
            return fields;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mFields = new LinkedHashMap<>();

        public EventBuilder() {
            mFields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            mFields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mFields.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mFields);
        }
    }
}
