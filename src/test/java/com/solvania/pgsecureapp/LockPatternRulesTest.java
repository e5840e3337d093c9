/*
 * Exercises the pattern library's LockPatternActivity directly, in create and compare modes, by
 * faking finger strokes on its 3x3 grid. draw turns a string of cell digits 1 to 9 into a down,
 * moves and up sequence sent through touch. Each assertion then reads the info text or the
 * activity's result. The auto-save setting decides whether a created pattern is kept by the
 * library: the first test runs with it off, and the second turns it on so its compare intents
 * match the saved pattern.
 */
package com.solvania.pgsecureapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvania.pgpattern.LockPatternActivity;
import com.solvania.pgpattern.utils.AlpSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pattern library's rules: what a created pattern must be, and how a compare counts misses.
 */
@RunWith(RobolectricTestRunner.class)
public class LockPatternRulesTest {

    @Test
    public void createWantsFourDotsDrawnTwiceAlike() {
        Context context = TestDevice.context();
        // There is no data URI; the action alone selects create mode.
        Activity lock = open(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class));

        // Three dots is one short of the minimum of four named in the message.
        draw(lock, "123");
        assertInfo(lock, lock.getString(R.string.alp_msg_connect_min_dots, 4));
        // The first valid pattern asks for a redraw, and a different second drawing is rejected
        // while the screen stays open.
        draw(lock, "1478");
        assertInfo(lock, lock.getString(R.string.alp_msg_redraw_pattern_to_confirm));
        draw(lock, "3698");
        assertInfo(lock, lock.getString(R.string.alp_msg_patterns_do_not_match));
        assertFalse(lock.isFinishing());

        // a line over a dot takes it in: 1 to 7 passes 4
        draw(lock, "178");
        // After the mismatch the screen takes a fresh first drawing. This second 1-7-8 confirms
        // it, and with the passed-over dot both drawings are 1-4-7-8.
        draw(lock, "178");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The result carries the pattern as chars of cell digits, including the passed-over 4.
        assertArrayEquals("1478".toCharArray(), shadowOf(lock).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
        // auto-save is off: the library keeps nothing
        assertEquals(null, AlpSettings.Security.getPattern(context));
    }

    @Test
    public void compareCountsThreeMissesAgainstSavedOrGivenPattern() {
        Context context = TestDevice.context();
        // Auto-save is a library setting kept across screens, so the create below stores its
        // pattern for the compares that follow.
        AlpSettings.Security.setAutoSavePattern(context, true);
        Activity create = open(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class));
        draw(create, "1478");
        draw(create, "1478");
        Intent compare = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);

        // the auto-saved pattern; two misses leave the screen open, a match ends it
        Activity lock = open(compare);
        draw(lock, "3698");
        // 3698 is the wrong pattern and 147 is too short. After these two misses the info text
        // asks to try again.
        draw(lock, "147");
        assertInfo(lock, lock.getString(R.string.alp_msg_try_again));
        assertFalse(lock.isFinishing());
        draw(lock, "1478");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // the third miss gives 2 with the retry count
        lock = open(compare);
        draw(lock, "3698");
        draw(lock, "3698");
        draw(lock, "3698");
        assertTrue(lock.isFinishing());
        // 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0); it is the code for running out of
        // tries.
        assertEquals(2, shadowOf(lock).getResultCode());
        // EXTRA_RETRY_COUNT reports all three attempts.
        assertEquals(3, shadowOf(lock).getResultIntent().getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0));

        // a pattern the caller gives is compared instead of the saved one
        lock = open(new Intent(compare).putExtra(LockPatternActivity.EXTRA_PATTERN, "3698".toCharArray()));
        draw(lock, "1478");
        assertFalse(lock.isFinishing());
        draw(lock, "3698");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // back cancels
        lock = open(compare);
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
    }

    private static Activity open(Intent intent) {
        return TestDevice.start(intent).get();
    }

    private static void assertInfo(Activity lock, String expected) {
        assertEquals(expected, ((TextView) lock.findViewById(R.id.alp_textv_info)).getText().toString());
    }

    /** Draws a pattern with the finger over the pattern view: down on the first cell, moving over the next, up. */
    static void draw(Activity lock, String cells) {
        View view = lock.findViewById(R.id.alp_view_lock_pattern);
        // Padding is subtracted so cell centres fall inside the drawing area. A 300 px wide view
        // with no padding gives 100 px cells.
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // Every event in the stroke shares this down time, which is how MotionEvent ties the
        // events of one gesture together.
        long down = SystemClock.uptimeMillis();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < cells.length(); i++) {
            // Turns the digit into a 0-based index: '1' is 0 and '9' is 8. The column is index % 3
            // and the row is index / 3, so '8' (7) is column 1, row 2.
            int cell = cells.charAt(i) - '1';
            // Centre of the cell: with 100 px cells and no padding, '8' lands at x 150, y 250.
            float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * cellWidth;
            float y = view.getPaddingTop() + (cell / 3 + 0.5f) * cellHeight;
            // The first cell gets only step 4, a DOWN at its centre. Each later cell gets four
            // MOVEs a quarter of the way apart, so going from 1 at y 50 to 7 at y 250 passes y
            // 100, 150 and 200 and crosses cell 4.
            for (int step = i == 0 ? 4 : 1; step <= 4; step++) {
                touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        lastX + (x - lastX) * step / 4, lastY + (y - lastY) * step / 4);
            }
            lastX = x;
            lastY = y;
        }
        // The UP at the last centre ends the stroke, and settle runs before the caller reads the
        // outcome.
        touch(view, down, MotionEvent.ACTION_UP, lastX, lastY);
        TestDevice.settle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Meta state is 0. The event is recycled after dispatch because obtain takes it from a
        // shared pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
