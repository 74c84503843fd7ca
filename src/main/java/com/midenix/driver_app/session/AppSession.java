/*
 * Persists a Concept as Gson JSON and an integer timer in two separate private SharedPreferences
 * files, and reads both back with fallbacks when nothing is stored. Every method is static but
 * uses the static context field, which only the constructor assigns. An AppSession must therefore
 * be constructed before any of these calls, or they fail on a null context.
 */
package com.midenix.driver_app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.midenix.driver_app.models.concept.Concept;
import com.midenix.driver_app.models.concept.ConceptAttributes;

public class AppSession {

    private static final String CONCEPT = "concept";
    private static final String CONCEPT_KEY = "concept_key";
    private static final String TIMER = "timer";
    private static final String TIMER_KEY = "timer_key";
    static Context context;

    public AppSession(Context context) {
        AppSession.context = context;
    }

    public static boolean saveConcept(Concept concept) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONCEPT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CONCEPT_KEY, new Gson().toJson(concept));
        // commit writes synchronously and returns whether the write succeeded, which is the
        // boolean this method reports.
        return editor.commit();
    }

    public static Concept restoreConcept() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONCEPT, Context.MODE_PRIVATE);
        String concept_str = sharedPreferences.getString(CONCEPT_KEY, "");
        // A missing key reads as the empty string, so with nothing saved yet callers get a new
        // Concept whose attributes are already set and need no null check.
        if (!concept_str.isEmpty()) {
            return new Gson().fromJson(concept_str, Concept.class);
        } else {
            Concept concept = new Concept();
            ConceptAttributes attributes = new ConceptAttributes();
            concept.attributes = attributes;
            return concept;
        }
    }

    public static boolean saveTimer(int time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TIMER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TIMER_KEY, time);
        return editor.commit();
    }

    public static Integer restoreTimer() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(TIMER, Context.MODE_PRIVATE);
        // Falls back to 5 * 60 = 300 when no timer has been saved.
        return sharedPreferences.getInt(TIMER_KEY, 5 * 60);
    }

}
