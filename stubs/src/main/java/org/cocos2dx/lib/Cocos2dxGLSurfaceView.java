package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's GL view, which is not in this repository. There is no GL
 * thread: a queued event runs at once on the calling thread.
 */
public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView mInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mInstance;
	}

	public void queueEvent(Runnable runnable) {
		// Runs at once; GLSurfaceView queues it for its render thread.
		runnable.run();
	}
}
