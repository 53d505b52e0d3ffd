/*
 * Sorts ISelect items so those with a non-blank image, after trimming, come before those with a
 * null or blank image. Items within the same group compare equal, so a stable sort keeps their
 * order.
 */
package com.bravinix.app.im.common;

import java.util.Comparator;

public class PicComparator implements Comparator<ISelect> {
    @Override
    public int compare(ISelect i1, ISelect i2) {
        if (i1.getImage() != null && i2.getImage() != null) {
            if (i1.getImage().trim().length() > 0 && i2.getImage().trim().length() > 0)
                return 0;
            else if (i1.getImage().trim().length() > 0)
                return -1;
            else if (i2.getImage().trim().length() > 0)
                return 1;
            else
                return 0;
        } else if (i1.getImage() != null && i1.getImage().trim().length() > 0)
            return -1;
        else if (i2.getImage() != null && i2.getImage().trim().length() > 0)
            return 1;
        else
            return 0;
    }
}
