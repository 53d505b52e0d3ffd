/*
 * Describes one picture by its id, file path, thumbnail path and a time in seconds, and sorts
 * pictures by that time with the latest first.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import java.io.Serializable;

/**
 * 这是图片的基类
 * 这里面保存了照片的Id、路径、缩略图、拍摄时间.
 * isSelected按照是否被选择为布尔值.
 */
public class ImageItem implements Serializable, Comparable<ImageItem> {

	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public Long seconds;
	public boolean isSelected = false;
	
	public int compareTo(ImageItem item) {
		// Both items need a non-null seconds value, because the Long fields are unboxed before
		// they are subtracted.
		return (int) (item.seconds - this.seconds);
	}
}
