/*
 * Places an image centred in a view at its own size, as a rectangle from (0,0) plus an integer
 * offset. Example: a 600x400 image in a 1000x800 view gets offsets 200 and 200.
 */
package com.cyromex.alumnus.stickerapp.edit;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Where the image sits in the view: centred, at its own size. With no image (loading failed) the
 * rectangle is empty, at the view's centre.
 */
public class CropBounds {
    private final Rect rect = new Rect();
    private final int offsetX, offsetY;

    public CropBounds(Bitmap image, int viewWidth, int viewHeight) {
        if (image != null) {
            rect.set(0, 0, image.getWidth(), image.getHeight());
        }
        // Integer division truncates, so a 1001-wide view still gives 200; an image wider than the
        // view gives a negative offset.
        offsetX = (viewWidth - rect.width()) / 2;
        offsetY = (viewHeight - rect.height()) / 2;
    }

    /**
     * The image's rectangle in image coordinates.
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * Where the image's rectangle starts in the view.
     */
    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
