/*
 * Checks the homework-arrangement screen. Four entries are always shown, plus an answer-sheet
 * entry only when the Ningxia head code is set. Each entry starts its next screen with a type
 * extra and finishes this one; the close icon and a long enough downward swipe also finish it.
 */
package net.cylalix.app.eyu.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.HeadCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkArrangeActivityTest {

    @After
    public void tearDown() {
        // `HeadCode` is static; it is reset so the Ningxia setting cannot leak into other tests.
        HeadCode.HEADCODE_NINGXIA = "";
    }

    private WorkArrangeActivity open() {
        return Robolectric.buildActivity(WorkArrangeActivity.class).setup().get();
    }

    @Test
    public void opensWithFourEntriesAndTheAnswerSheetOnlyForNingxia() {
        WorkArrangeActivity activity = open();
        for (int id : new int[]{R.id.homework_preview_root, R.id.homework_after_root,
                R.id.homework_tongbu_root, R.id.homework_test_root}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.answer_sheet_root).getVisibility());

        // Set before the second `open`, since visibility is decided when the screen is built.
        HeadCode.HEADCODE_NINGXIA = "chenghua";
        assertEquals(View.VISIBLE, open().findViewById(R.id.answer_sheet_root).getVisibility());
    }

    @Test
    public void eachEntryOpensItsScreenAndCloses() {
        // Each pair is an entry view and the `type` extra it must pass to
        // `WorkChooseCourseActivity`.
        int[][] entries = {{R.id.homework_preview_root, 1}, {R.id.homework_test_root, 2}, {R.id.answer_sheet_root, 3}};
        for (int[] entry : entries) {
            WorkArrangeActivity activity = open();
            activity.findViewById(entry[0]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(WorkChooseCourseActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(entry[1], next.getIntExtra("type", 0));
            assertTrue(activity.isFinishing());
        }
        WorkArrangeActivity activity = open();
        activity.findViewById(R.id.homework_after_root).performClick();
        assertEquals(WorkIndependentCreateWorkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity = open();
        activity.findViewById(R.id.close_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    private boolean swipe(float fromY, float toY) {
        // Each swipe gets its own freshly opened screen, so one gesture's result cannot affect the
        // next.
        WorkArrangeActivity activity = open();
        View root = activity.findViewById(android.R.id.content);
        long t = SystemClock.uptimeMillis();
        // Sends down, move and up at x=5 on the content root, 10 ms apart, moving only in y.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, toY, 0));
        return activity.isFinishing();
    }

    @Test
    public void onlyADownwardSwipeOfMoreThan25PixelsCloses() {
        // A 30-pixel downward swipe closes the screen, 20 pixels does not, and an upward swipe
        // never does.
        assertTrue(swipe(100, 130));
        assertFalse(swipe(100, 120));
        assertFalse(swipe(130, 100));
    }
}
