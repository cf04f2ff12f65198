// Stand-in for the touch helper library (not served here): the pointer index packed in an action.
package ui.widget.touch.core;

import android.view.MotionEvent;

public class MotionEventCompat {
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
