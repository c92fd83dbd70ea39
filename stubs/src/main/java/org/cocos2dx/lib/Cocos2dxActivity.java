package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity, which is not in this repository. It creates the
 * game view and sets it as content; GL work runs at once on the calling thread.
 */
public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public void runOnGLThread(Runnable runnable) {
		// Runs at once; cocos2d-x posts it to the GL thread.
		runnable.run();
	}
}
