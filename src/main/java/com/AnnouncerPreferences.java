package com;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The call announcer's settings: on/off and which text-to-speech engine speaks. */
public class AnnouncerPreferences {
    /**
     * Static and in memory only: shared by all instances, never written to preferences, lost when
     * the process ends.
     */
    private static final Map<String, Map<Integer, Locale>> maps = new HashMap<>();
    private final SharedPreferences preferences;

    public AnnouncerPreferences(Context context) {
        // Private file "announcer"; the KEY_ values below live only there.
        preferences = context.getSharedPreferences("announcer", Context.MODE_PRIVATE);
    }

    /** Off until the user turns it on, since it needs the contacts and call log permissions. */
    public boolean isAnnouncerEnabled() {
        return preferences.getBoolean("KEY_ANNOUNCER", false);
    }

    public void setAnnouncerEnabled(boolean enabled) {
        preferences.edit().putBoolean("KEY_ANNOUNCER", enabled).apply();
    }

    /** Index into TextToSpeech.getEngines() of the engine that speaks; the first by default. */
    public int getEngineIndex() {
        return preferences.getInt("KEY_ENGINE_INDEX", 0);
    }

    /** The named map, kept while the app runs, e.g. "map_engine_language": engine index to language. */
    public Map<Integer, Locale> getMap(String name) {
        // A name asked for the first time gets a new empty map, so callers never receive null.
        Map<Integer, Locale> map = maps.get(name);
        if (map == null) {
            map = new HashMap<>();
            maps.put(name, map);
        }
        return map;
    }
}
