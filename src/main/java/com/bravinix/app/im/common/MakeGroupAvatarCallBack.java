/*
 * Result hooks for making a group avatar: success with a result string, or error.
 */
package com.bravinix.app.im.common;

public interface MakeGroupAvatarCallBack {
	abstract void onSuccess(String result);
	abstract void onErro();
}
