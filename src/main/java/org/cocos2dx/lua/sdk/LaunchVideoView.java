/*
 * VideoView whose setMeasure scales a given video size by a single factor so that one side reaches
 * the screen size. It writes the result to both its layout params and its measured size.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

public class LaunchVideoView extends VideoView {

	public LaunchVideoView(Context context) {
		super(context);
	}

	public LaunchVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LaunchVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view must already have layout params, for example from its parent layout, or the params
	 * field writes below throw.
	 */
	public void setMeasure(int width, int height) {
		int max_width = getResources().getDisplayMetrics().widthPixels;
		int max_height = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams params = getLayoutParams();

		// Width is checked first. A 720x1280 video on a 1080x1920 screen gets k=1.5 and becomes
		// 1080x1920. If neither side is smaller than the screen, k stays 1.
		float k = 1;
		if (width < max_width) {
			k = ((float) max_width) / width;
		} else if (height < max_height) {
			k = ((float) max_height) / height;
		}

		params.height = (int) (height * k);
		params.width = (int) (width * k);
		setLayoutParams(params);
		setMeasuredDimension(params.width, params.height);
	}
}
