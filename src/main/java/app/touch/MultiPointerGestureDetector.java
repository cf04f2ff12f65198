/*
 * Tracks which touch pointer a drag follows when several fingers are down, and hands that
 * pointer's coordinates to the inherited detector. onTouchEvent updates mActivePointerId from the
 * action, recomputes mActivePointerIndex for that event, then calls super.onTouchEvent.
 * getActiveX/Y read the stored index, so they assume it was computed for the event they receive.
 */
package app.touch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import ui.widget.touch.core.MotionEventCompat;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends PointerGestureDetectorBase {

    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private int mActivePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // An unresolved index (-1) makes getX(int) throw, and the fallback then reads the event's
        // first pointer.
        try {
            return ev.getX(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(mActivePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final int pointerIndex = 0;

            mActivePointerId = ev.getPointerId(pointerIndex);
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {

            final int pointerIndex = MotionEventCompat.getPointerIndex(ev.getAction());
            final int pointerId = ev.getPointerId(pointerIndex);
            // Example: with two fingers at indices 0 and 1, lifting index 0 makes index 1 active
            // and moves lastTouchX/Y to its coordinates.
            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a
                // new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                mActivePointerId = ev.getPointerId(newPointerIndex);
                lastTouchX = ev
                        .getX(newPointerIndex);
                lastTouchY = ev
                        .getY(newPointerIndex);
            }
            break;
        }

        case MotionEvent.ACTION_UP:
            mActivePointerId = INVALID_POINTER_ID;
            break;

        case MotionEvent.ACTION_CANCEL:
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }

        // After UP or CANCEL this looks up pointer id 0, which gives -1 when that id is absent.
        mActivePointerIndex = ev
                .findPointerIndex(mActivePointerId != INVALID_POINTER_ID ? mActivePointerId
                        : 0);

        // An IllegalArgumentException here is swallowed, and the event is still reported as
        // consumed.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return true;
        }
    }
}
