/*
 * Holds one album's name, its list of images and an image count, and sorts albums so that those
 * with a larger count come first.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import java.util.List;

/**
 * 这个是保存图片的文件类
 * 不只保存路径,还会保存这个相册里一共有多少张图片
 */
public class ImageBucket implements Comparable<ImageBucket> {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;


	public int compareTo(ImageBucket imageBucket) {
	// 按从大到小
		return imageBucket.count - count;
	}
	
	
	
}
