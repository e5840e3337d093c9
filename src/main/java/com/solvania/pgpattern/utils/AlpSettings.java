package com.solvania.pgpattern.utils;

import android.content.Context;

/**
 * Settings of the pattern library.
 */
public class AlpSettings {

    public static class Security {
        public static void setAutoSavePattern(Context context, boolean autoSave) {
        }
    }
}
