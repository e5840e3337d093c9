package com.solvania.pgpattern.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the pattern library, kept in its own preferences.
 */
public class AlpSettings {

    private static final String PREFS_NAME = "alp_settings";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static class Security {
        private static final String KEY_AUTO_SAVE_PATTERN = "auto_save_pattern";
        private static final String KEY_PATTERN = "pattern";

        /**
         * With auto-save on, a newly created pattern is kept, and a compare without a given pattern uses it.
         */
        public static void setAutoSavePattern(Context context, boolean autoSave) {
            getPrefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return getPrefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
        }

        public static void setPattern(Context context, char[] pattern) {
            getPrefs(context).edit().putString(KEY_PATTERN, new String(pattern)).apply();
        }

        public static char[] getPattern(Context context) {
            String pattern = getPrefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }
    }
}
