/*
 * Callbacks a gesture detector fires for drag deltas, fling start point and velocity, and scale
 * factor with its focus point.
 */
package net.quatenex.szxy.zjcu.android.view.photo.gestures;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	public void onScale(float scaleFactor, float focusX, float focusY);
}
