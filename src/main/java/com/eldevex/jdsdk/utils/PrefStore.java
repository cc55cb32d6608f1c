/*
 * Wraps one private preferences file opened through the application context, so any Context
 * reaches the same data and a new instance on every get is harmless. Strings are written with
 * apply: readers see them at once and they are saved in the background. Lists are kept as JSON
 * array text under one key.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The SDK's preferences: tokens, the kept accounts and flags.
 */
public class PrefStore {
    private static final String NAME = "jd_sdk";
    private final SharedPreferences prefs;

    private PrefStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PrefStore get(Context context) {
        return new PrefStore(context);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * @return the kept text, or "" when nothing is kept under the key
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * @return the list kept under the key as a JSON array, empty when none is kept
     */
    public List<String> getStringList(Context context, String key) {
        return readList(key);
    }

    /**
     * Adds the value to the list kept under the key, once.
     */
    public void addToStringList(String key, String value) {
        // Example: adding "b" to ["a"] writes ["a","b"]; adding "a" again writes nothing.
        List<String> list = readList(key);
        if (!list.contains(value)) {
            list.add(value);
            prefs.edit().putString(key, new JSONArray(list).toString()).apply();
        }
    }

    private List<String> readList(String key) {
        List<String> list = new ArrayList<String>();
        try {
            // A missing key reads as "[]", which is an empty list. Text that is not a JSON array
            // is printed and also gives an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
