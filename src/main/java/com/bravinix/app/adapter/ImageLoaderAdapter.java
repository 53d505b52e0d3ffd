/*
 * Base adapter that holds a load-images flag for subclasses to check. The flag starts true and
 * each of the three scroll-state methods sets it to true, so isLoadImages returns true in every
 * state.
 */
package com.bravinix.app.adapter;

import android.widget.BaseAdapter;

public abstract class ImageLoaderAdapter extends BaseAdapter {

	private boolean loadImages;

	public ImageLoaderAdapter() {
		loadImages = true;
	}

	public final void scrollStateFling() {
		loadImages = true;
	}

	public final void scrollStateTouchScroll() {
		loadImages = true;
	}

	public final void scrollStateIdle(int nowScroll) {
		loadImages = true;
	}

	public final boolean isLoadImages() {
		return loadImages;
	}

}
