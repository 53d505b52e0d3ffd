/*
 * Contract for selectable items with an id, an image, a name and a selection flag.
 */
package com.bravinix.app.im.common;

public interface ISelect {
	 long getSelectId();
	 String getImage();
	 String getName();
	 boolean isSelected();
	 void setSelected(boolean isSelected);
}
