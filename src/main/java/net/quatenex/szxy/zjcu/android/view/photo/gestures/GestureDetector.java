/*
 * Contract for a touch gesture detector that takes MotionEvents, reports whether scaling is under
 * way, and notifies an OnGestureListener.
 */
package net.quatenex.szxy.zjcu.android.view.photo.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	public boolean onTouchEvent(MotionEvent ev);
	
	public boolean isScaling();
	
	public void setOnGestureListener(OnGestureListener listener);
}
