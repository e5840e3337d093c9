package com.solvania.pgpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvania.pgpattern.utils.AlpSettings;
import com.solvania.pgsecureapp.R;

import java.util.Arrays;

/**
 * Pattern lock screen: creates a pattern or compares one.
 * <p>
 * Create: the pattern is drawn twice; the result is RESULT_OK with EXTRA_PATTERN (a char[] of cell ids).
 * Compare: the drawn pattern is compared with EXTRA_PATTERN, or else with the auto-saved one; a match gives
 * RESULT_OK, the third miss gives 2 with EXTRA_RETRY_COUNT, "forgot pattern" gives 30, back RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".PATTERN";
    public static final String EXTRA_RETRY_COUNT = LockPatternActivity.class.getName() + ".RETRY_COUNT";

    private static final int MIN_PATTERN_SIZE = 4;
    private static final int MAX_RETRIES = 3;
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;
    private static final int RESULT_FORGOT_PATTERN = 30;

    private TextView mTextInfo;
    private LockPatternView mPatternView;
    /** Create: the pattern drawn first, waiting to be drawn again. */
    private char[] mFirstPattern;
    private int mRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alp_lock_pattern);
        mTextInfo = (TextView) findViewById(R.id.alp_textv_info);
        mPatternView = (LockPatternView) findViewById(R.id.alp_view_lock_pattern);
        Button buttonForgot = (Button) findViewById(R.id.alp_btn_forgot_pattern);

        if (isCompare()) {
            mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
            buttonForgot.setVisibility(View.VISIBLE);
            buttonForgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_FORGOT_PATTERN);
                    finish();
                }
            });
        } else {
            mTextInfo.setText(R.string.alp_msg_draw_an_unlock_pattern);
        }

        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(char[] pattern) {
                mPatternView.clearPattern();
                if (isCompare()) {
                    comparePattern(pattern);
                } else {
                    createPattern(pattern);
                }
            }
        });
    }

    private boolean isCompare() {
        return ACTION_COMPARE_PATTERN.equals(getIntent().getAction());
    }

    private void createPattern(char[] pattern) {
        if (mFirstPattern == null) {
            if (pattern.length < MIN_PATTERN_SIZE) {
                mTextInfo.setText(getString(R.string.alp_msg_connect_min_dots, MIN_PATTERN_SIZE));
            } else {
                mFirstPattern = pattern;
                mTextInfo.setText(R.string.alp_msg_redraw_pattern_to_confirm);
            }
            return;
        }
        if (!Arrays.equals(mFirstPattern, pattern)) {
            mFirstPattern = null;
            mTextInfo.setText(R.string.alp_msg_patterns_do_not_match);
            return;
        }
        if (AlpSettings.Security.isAutoSavePattern(this)) {
            AlpSettings.Security.setPattern(this, pattern);
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_PATTERN, pattern);
        setResult(RESULT_OK, result);
        finish();
    }

    private void comparePattern(char[] pattern) {
        char[] expected = getIntent().hasExtra(EXTRA_PATTERN)
                ? getIntent().getCharArrayExtra(EXTRA_PATTERN)
                : AlpSettings.Security.getPattern(this);
        if (expected != null && Arrays.equals(expected, pattern)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        mRetryCount++;
        if (mRetryCount >= MAX_RETRIES) {
            Intent result = new Intent();
            result.putExtra(EXTRA_RETRY_COUNT, mRetryCount);
            setResult(RESULT_FAILED, result);
            finish();
            return;
        }
        mTextInfo.setText(R.string.alp_msg_try_again);
    }
}
