/*
 * Checks that MultiPointerGestureDetector tracks one active pointer by id across pointer down and
 * up events, so that lastTouchX and lastTouchY follow the finger that stays down. The events are
 * built with Robolectric from (id, x, y) triples.
 */
package app.touch;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultiPointerGestureDetectorTest {

    /** A touch event; each pointer is given as id, x, y. */
    private static MotionEvent event(int action, float... p) {
        // Each pointer takes three floats, and the integer division drops a trailing partial
        // triple, e.g. 7 floats give 2 pointers.
        int n = p.length / 3;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) p[3 * i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p[3 * i + 1];
            coords[i].y = p[3 * i + 2];
        }
        // Times, meta and button state, device, edge flags, source and flags are all zero and both
        // precisions are 1, so only the action, ids and coordinates vary.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertLastTouch(MultiPointerGestureDetector d, float x, float y) {
        assertEquals(x, d.lastTouchX, 0);
        assertEquals(y, d.lastTouchY, 0);
    }

    @Test
    public void liftingTheActiveFingerHandsOverToTheOther() {
        MultiPointerGestureDetector d = new MultiPointerGestureDetector(RuntimeEnvironment.getApplication());
        d.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10, 20));
        // The shift packs pointer index 1 into the action, so the new finger, id 1, sits at index
        // 1.
        d.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 30, 40));
        d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 11, 21, 1, 31, 41));
        assertLastTouch(d, 11, 21);

        // the active finger (index 0) lifts
        d.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 0, 11, 21, 1, 31, 41));
        // ACTION_POINTER_UP with no index shifted in means index 0 lifted, so tracking moves to id
        // 1 at (31, 41).
        assertLastTouch(d, 31, 41);

        // a new finger takes id 0 again; moves still follow the finger that stayed down
        d.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN, 0, 70, 80, 1, 31, 41));
        d.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 75, 85, 1, 35, 45));
        // The re-added id 0 moved to (75, 85), yet the reading is id 1's (35, 45).
        assertLastTouch(d, 35, 45);
    }
}
