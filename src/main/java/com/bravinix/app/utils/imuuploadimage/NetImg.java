/*
 * String helpers for image URLs on the static host. A path may carry a suffix after "!": a number
 * for a scaled size, or ImuUploadImage.KEY for the original. addDomain and delDomain add or strip
 * the host. getQuality reads the suffix, delQuality strips it and setQuality writes it.
 * QUALITY_ORIGINAL, Integer.MAX_VALUE, works as a sentinel meaning "no numeric size".
 */
package com.bravinix.app.utils.imuuploadimage;

public class NetImg {

    public final static int QUALITY_ORIGINAL = Integer.MAX_VALUE; // 原图
    public final static int QUALITY_320 = 320;
    public final static int QUALITY_THUMBNAIL = 58; // 缩略图

    public static String addDomain(String url) { // 添加域名
        if(url == null || url.equals("")) {
            url = "";
        } else {
            if (!url.startsWith("http://")) {
                url = "http://static.example" + url;
            }
        }
        return url;
    }

    public static String delDomain(String url) { // 去除域名
        if(url == null || url.equals("")) {
            url = "";
        } else {
            if (url.startsWith("http://static.example")) {
                url = url.substring("http://static.example".length());
            }
        }
        return url;
    }

    /**
     * Examples: host+"/a.jpg!320" gives 320, and a non-numeric suffix gives QUALITY_ORIGINAL. A
     * URL with two "!" splits into three parts and returns -1. Other hosts, or no "!", give
     * QUALITY_ORIGINAL.
     */
    public static int getQuality(String url) {
        int result = -1;
        if (url.startsWith("http://static.example") && url.contains("!")) {
            String[] arg = url.split("!");
            if (arg.length == 2) {
                result = QUALITY_ORIGINAL;
                try {
                    result = Integer.valueOf(arg[1]);
                }catch(NumberFormatException e){}
            }
        } else {
            result = QUALITY_ORIGINAL;
        }
        return result;
    }

    /**
     * Null or empty gives null here, unlike delDomain's "". On the static host, everything from
     * the first "!" to the end is removed.
     */
    public static String delQuality(String url) { // 去除质量
        if(url == null || url.equals("")) {
            url = null;
        } else {
            if (url.startsWith("http://static.example")) {
                if (url.contains("!")) {
                    url = url.replaceFirst("!.*$", "");
                } else {
                    url = "" + url;
                }
            }
        }
        return url;
    }

    /**
     * Only static-host URLs change. host+"/a.jpg" with 320 gives "/a.jpg!320", and with
     * QUALITY_ORIGINAL it stays unchanged. host+"/a.jpg!58" with QUALITY_ORIGINAL gets "!"+KEY.
     */
    public static String setQuality(String url, int quality) {  // 设置质量
        if(url == null || url.equals("")) {
            url = null;
        } else {
            if (url.startsWith("http://static.example")) {
                String q = String.valueOf(quality);
                if (url.contains("!")) {
                    if (quality == QUALITY_ORIGINAL) {
                        q = ImuUploadImage.KEY;
                    }
                    url = url.replaceFirst("!.*$", "!" + q);
                } else {
                    if (quality != QUALITY_ORIGINAL) {
                        url = url + "!" + q;
                    }
                }
            }
        }
        return url;
    }


}
