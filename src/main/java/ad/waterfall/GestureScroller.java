/*
 * Turns touch events into vertical scroll deltas for a listener. Finger moves report the pixel
 * difference directly. A fling or startScroll drives a Scroller, and a Handler re-posts the same
 * message while the Scroller runs, feeding each change in position to onScrollBy. When a fling
 * ends, a stop message runs one more pass, which calls onScrollStop. isScrolling ensures
 * onScrollStart and onScrollStop fire once per scroll.
 */
package ad.waterfall;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class GestureScroller {

	/**
	 * Deltas follow the finger: they are positive when the content is dragged or flung downward.
	 */
	public interface ScrollListener {
		void onScrollBy(int delta);

		void onScrollFinish();

		void onScrollStart();

		void onScrollStop();
	}

	private boolean isScrolling;
	private Context context;
	private int lastScrollY;
	private float lastTouchY;
	private GestureDetector gestureDetector;
	private ScrollListener listener;
	private Scroller scroller;
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// Starts from 0 with the velocity inverted and an unbounded Y range, so the handler's
			// delta (lastScrollY - currY) has the same sign as a drag.
			scroller.fling(0, lastScrollY, 0, (int) (-velocityY), 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			sendMessage(flingMessage);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Drags are handled in onTouchEvent from raw MOVE positions, so this only consumes the
			// gesture.
			return true;
		}
	};

	private Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The delta is the movement since the previous pass. For example, currY going 0, -12,
			// -20 reports 12 and then 8.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScrollBy(delta);
			}
			// Ends the Scroller once it is within one pixel of its target.
			if (Math.abs(currY - scroller.getFinalY()) < 1) {
				scroller.forceFinished(true);
			}
			// While the Scroller runs, the same message code is re-posted. Once it finishes, a
			// fling pass goes to onScrollFinished, which posts a stop message, and the stop pass
			// then calls onScrollEnded.
			if (!scroller.isFinished()) {
				scrollHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == flingMessage) {
				onScrollFinished();
			} else {
				onScrollEnded();
			}

		}

	};

	/**
	 * flingMessage drives the Scroller; stopMessage runs a final pass that ends the scroll.
	 */
	private final int flingMessage = 0;
	private final int stopMessage = 1;

	public GestureScroller(Context context, ScrollListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;

	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The running animation is stopped before the Scroller is replaced with one using the
		// given interpolator.
		scroller = new Scroller(context, interpolator);
	}

	public void startScroll(int distance, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		// A time of 0 falls back to 400 ms.
		scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
		sendMessage(flingMessage);
		onScrollStarted();
	}

	public void stopScroll() {
		scroller.forceFinished(true);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				// A new touch halts any fling and drops pending handler messages, so stale passes
				// stop feeding deltas.
				scroller.forceFinished(true);
				removeMessages();
				break;
			case MotionEvent.ACTION_MOVE:
				// The delta is truncated to int, and lastTouchY advances only when a whole pixel
				// has moved, so small moves add up until they reach one pixel.
				int deltaY = (int) (event.getY() - lastTouchY);
				if (deltaY != 0) {
					onScrollStarted();
					listener.onScrollBy(deltaY);
					lastTouchY = event.getY();
				}
				break;
		}

		// If the detector does not treat the UP event as a fling, the scroll finishes right away;
		// a fling instead finishes through the handler.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP ) {
			onScrollFinished();
		}
		return true;
	}

	private void sendMessage(int message) {
		// Clearing both codes first keeps a single message chain alive.
		removeMessages();
		scrollHandler.sendEmptyMessage(message);
	}

	private void removeMessages() {
		scrollHandler.removeMessages(flingMessage);
		scrollHandler.removeMessages(stopMessage);
	}

	private void onScrollFinished() {
		listener.onScrollFinish();
		sendMessage(stopMessage);
	}

	private void onScrollStarted() {
		if (!isScrolling) {
			isScrolling = true;
			listener.onScrollStart();
		}
	}

	void onScrollEnded() {
		if (isScrolling) {
			listener.onScrollStop();
			isScrolling = false;
		}
	}
}
