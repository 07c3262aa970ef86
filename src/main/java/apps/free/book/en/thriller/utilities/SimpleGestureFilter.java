/*
 * Turns touch events into swipe, single tap and double tap callbacks. The activity must pass each
 * MotionEvent to onTouchEvent, which feeds the GestureDetector; the detector then calls the
 * overridden methods, and these report to the SimpleGestureListener.
 */
package apps.free.book.en.thriller.utilities;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	/**
	 * A swipe must move at least 100 px along its main axis and be at least 100 px per second fast
	 * along that axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MIN_VELOCITY = 100;

	private GestureDetector detector;
	private SimpleGestureListener listener;
	private MotionEvent curMotionEvent;

	public SimpleGestureFilter(Activity context, SimpleGestureListener sgl) {
		this.detector = new GestureDetector(context, this);
		this.listener = sgl;
	}

	public void onTouchEvent(MotionEvent event) {
		curMotionEvent = event;
		detector.onTouchEvent(event);
	}

	// The event being handled
	public MotionEvent getCurMotionEvent() {
		return curMotionEvent;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null)
			return false;
		float xDistance = Math.abs(e1.getX() - e2.getX());
		float yDistance = Math.abs(e1.getY() - e2.getY());
		velocityX = Math.abs(velocityX);
		velocityY = Math.abs(velocityY);

		// The longer axis decides, and a tie counts as horizontal. Example: from x 300 to x 100
		// with a y change of 50 at speed 400 gives SWIPE_LEFT.
		if (xDistance >= yDistance) {
			if (xDistance < SWIPE_MIN_DISTANCE || velocityX < SWIPE_MIN_VELOCITY)
				return false;
			if (e1.getX() > e2.getX())
				listener.onSwipe(SWIPE_LEFT);
			else
				listener.onSwipe(SWIPE_RIGHT);
		} else {
			if (yDistance < SWIPE_MIN_DISTANCE || velocityY < SWIPE_MIN_VELOCITY)
				return false;
			if (e1.getY() > e2.getY())
				listener.onSwipe(SWIPE_UP);
			else
				listener.onSwipe(SWIPE_DOWN);
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		listener.onSingleTap();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();

		void onSingleTap();
	}
}
