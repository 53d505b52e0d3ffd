/*
 * Contract for supplying the view of the tab at a given position.
 */
package com.bravinix.app.adapter;

import android.view.View;

public interface TabAdapter
{
	View getView(int position);
}
