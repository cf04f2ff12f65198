package app.touch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Keeps the last touch position of the active pointer. Subclasses say which pointer is active
 * through getActiveX and getActiveY.
 */
public abstract class PointerGestureDetectorBase {

    protected float lastTouchX;
    protected float lastTouchY;

    public PointerGestureDetectorBase(Context context) {
    }

    abstract float getActiveX(MotionEvent ev);

    abstract float getActiveY(MotionEvent ev);

    /**
     * The last touch is taken on the first finger down and on every move.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                break;
        }
        return true;
    }
}
