/*
 * Callbacks from the chat input bar to its host activity: data changes, recording amplitude and
 * release.
 */
package com.bravinix.app.im.common;

import com.bravinix.app.backGroundService.androidpn.model.Msg;

public interface ChatControlerCallBack {
	public void onDataChange(Msg msg);
	public void onPressedVoiceButton(int amplitude);
	public void onReleasedVoiceButton();
}
