/*
 * Shows the privacy text in ProtocolActivity's scrolling layout by overriding only getTextId.
 */
package org.cocos2dx.lua.sdk;

import com.sjcs2.mi.R;

/**
 * 隐私政策: the privacy policy screen, laid out as the agreement screen.
 */
public class PrivacyActivity extends ProtocolActivity {

	@Override
	protected int getTextId() {
		return R.string.privacy_text;
	}
}
