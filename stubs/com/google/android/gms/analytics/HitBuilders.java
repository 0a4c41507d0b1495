// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: each builder makes
// the Measurement Protocol parameters of one hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private static class HitBuilder {
        final Map<String, String> params = new HashMap<String, String>();

        HitBuilder(String type) {
            params.put("t", type);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            params.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("el", label);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            params.put("utc", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            params.put("utt", String.valueOf(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            params.put("utv", variable);
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
