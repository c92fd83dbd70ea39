/*
 * Displays a string resource as padded 16sp text inside a ScrollView, so long agreement text can
 * scroll. Subclasses choose the text by overriding getTextId, which onCreate calls while building
 * the view.
 */
package org.cocos2dx.lua.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sjcs2.mi.R;

/**
 * 用户协议: shows the agreement text, opened from the consent dialog on the splash screen.
 */
public class ProtocolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView content = new TextView(this);
		content.setText(getTextId());
		content.setPadding(40, 40, 40, 40);
		content.setTextSize(16);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content);
		setContentView(scrollView);
	}

	protected int getTextId() {
		return R.string.protocol_text;
	}
}
