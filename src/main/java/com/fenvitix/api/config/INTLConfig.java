/*
 * Answers typed lookups by scanning the asset file from its first line on every call, with no
 * caching. It returns the value of the first matching key in the requested section.
 */
package com.fenvitix.api.config;

import android.content.Context;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The SDK's settings, read from INTLConfig.ini in the app's assets: "[SECTION]" lines open a
 * section, "KEY = value" lines set a key in it. Keys without a section name are read from INTL.
 */
public class INTLConfig {
    private static final String CONFIG_FILE = "INTLConfig.ini";
    private static final String DEFAULT_SECTION = "INTL";

    public static String getConfig(String key, String defaultValue) {
        String value = read(DEFAULT_SECTION, key);
        return value != null ? value : defaultValue;
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        return getBool(key, defaultValue, DEFAULT_SECTION);
    }

    public static boolean getBool(String key, boolean defaultValue, String section) {
        String value = read(section, key);
        // A missing or empty value gives the default. Any other text is true only when it equals
        // "true" ignoring case, so "yes" or "1" give false.
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    private static String read(String section, String key) {
        // Precondition: INTLSDK.initialize has run. Before that, getActivity returns null and this
        // line throws.
        Context context = INTLSDK.getActivity().getApplicationContext();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"))) {
            String current = "";
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                int eq = line.indexOf('=');
                // A bracketed line switches the current section. Key lines before the first header
                // are never matched for a named section.
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && current.equals(section) && line.substring(0, eq).trim().equals(key)) {
                    return line.substring(eq + 1).trim();
                }
            }
        } catch (IOException e) {
            // A missing file or a read error is only logged. The method then returns null, so
            // every getter falls back to its default.
            INTLLog.e("cannot read " + CONFIG_FILE + ": " + e.getMessage());
        }
        return null;
    }
}
