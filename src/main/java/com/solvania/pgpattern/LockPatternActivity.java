package com.solvania.pgpattern;

import android.app.Activity;

/**
 * Pattern lock screen: creates a pattern or compares one.
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".PATTERN";
    public static final String EXTRA_RETRY_COUNT = LockPatternActivity.class.getName() + ".RETRY_COUNT";
}
