/*
 * Runs the engine on a GLES 2 surface that is its own renderer. GLSurfaceView calls the three
 * surface callbacks on its GL thread, and each touch, fling, key and accelerometer value from the
 * UI thread is wrapped in a Runnable and passed on with queueEvent, so each GL2JNILib call here
 * runs on that GL thread. Drawing follows a fixed-step clock that moves one FRAME_MILLIS step for
 * each update().
 */
package com.pelreza.app;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's drawing surface. Its renderer and its input reach the engine on the GL thread.
 */
public class GL2JNIView extends GLSurfaceView implements GLSurfaceView.Renderer {
	/** update() takes no time, so it runs once for each frame of this length that has passed. */
	static final long FRAME_MILLIS = 1000 / 60;

	private final int width;
	private final int height;
	private long frameClock;
	/**
	 * Finger distance at the last pinch report, so each Pinch carries only the change since then.
	 */
	private int pinchSpan;
	private final GestureDetector swipes;

	public GL2JNIView(Context context, int width, int height, GL2JNIActivity activity) {
		super(context);
		this.width = width;
		this.height = height;
		setEGLContextClientVersion(2);
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The first event of a fling can be null; with no start point there is no distance
				// to send.
				if (e1 == null)
					return false;
				final int x = (int)(e2.getX() - e1.getX());
				final int y = (int)(e2.getY() - e1.getY());
				queueEvent(new Runnable() {
					public void run() { GL2JNILib.Swipe(x, y); }
				});
				return true;
			}
		});
	}

	/** Restarts the frame clock from now, so that time spent outside the frame loop is not made up. */
	public void resetTimer()
	{
		frameClock = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GL2JNILib.boot(width, height);
		// Comes after boot, so the time boot took is not made up by a burst of updates on the
		// first frame.
		resetTimer();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		GL2JNILib.reshape(w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		long now = SystemClock.uptimeMillis();
		// Example with the 16 ms step: frameClock 1000 and now 1040 give two updates and leave
		// frameClock at 1032, so the 8 ms left over count toward the next frame.
		while (now - frameClock >= FRAME_MILLIS) {
			GL2JNILib.update();
			frameClock += FRAME_MILLIS;
		}
		GL2JNILib.draw();
	}

	public void SetAccelerometer(final float x, final float y, final float z)
	{
		queueEvent(new Runnable() {
			public void run() { GL2JNILib.ProcessAccelerometer(x, y, z); }
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int x = (int)event.getX();
		final int y = (int)event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				queueEvent(new Runnable() {
					public void run() { GL2JNILib.touchesBegin(x, y); }
				});
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger went down: the pinch starts from the current distance, so the
				// first move reports only what changed.
				pinchSpan = span(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					// A two-finger pinch: its centre and how far the fingers moved apart
					final int centreX = (int)((event.getX(0) + event.getX(1)) / 2);
					final int centreY = (int)((event.getY(0) + event.getY(1)) / 2);
					// Example: a span of 100 when the second finger goes down and 130 on a move
					// give force 30 and pinchSpan 130; a later 120 gives -10.
					final int force = span(event) - pinchSpan;
					pinchSpan += force;
					queueEvent(new Runnable() {
						public void run() { GL2JNILib.Pinch(centreX, centreY, force); }
					});
				} else {
					queueEvent(new Runnable() {
						public void run() { GL2JNILib.touchesMoved(x, y); }
					});
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				queueEvent(new Runnable() {
					public void run() { GL2JNILib.touchesEnded(x, y); }
				});
				break;
		}
		// Every event also goes to the fling detector, whatever the switch did, and returning true
		// keeps the gesture's later events coming to this view.
		swipes.onTouchEvent(event);
		return true;
	}

	private static int span(MotionEvent event)
	{
		return (int)Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
	{
		// Back stays with the activity's onBackPressed
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		queueEvent(new Runnable() {
			public void run() { GL2JNILib.keyDown(keyCode); }
		});
		return true;
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return super.onKeyUp(keyCode, event);
		queueEvent(new Runnable() {
			public void run() { GL2JNILib.keyUp(keyCode); }
		});
		return true;
	}
}
