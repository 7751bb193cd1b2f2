/*
 * Keeps the state of one crop gesture. onTouchDown picks an action from where the touch lands,
 * onTouchMove applies that action, and onTouchUp ends it, so the three must come in that order.
 * Corners and the inside are tested against the unrotated rectangle by first turning the touch
 * point back. The image itself is read from CropOverlayView's static field rather than held here.
 */
package com.cyromex.alumnus.stickerapp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The placed image: a rectangle in selection coordinates (the view's, less the bounds' offset)
 * and a rotation about its centre. A drag inside moves it, a drag from a corner handle resizes it,
 * and a drag from the top-right handle turns it.
 */
public class CropSelection {
    /**
     * The action chosen at touch down; NONE means later moves change nothing.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2, ROTATE = 3;

    private final RectF rect;
    private final CropBounds bounds;
    private final int minSize;
    private final float handleRadius;
    private float rotation;

    private int action = NONE;
    /**
     * Which edges a resize moves, fixed at touch down by whichever side is nearer.
     */
    private boolean dragLeft, dragTop;
    private float lastX, lastY;
    /**
     * The touch angle and rotation at the start of a turn, so the turn follows the finger relative
     * to where it began.
     */
    private float startAngle, startRotation;

    /**
     * @param minSize the smallest width or height a resize leaves
     * @param keepAspect unused: corners resize width and height each on its own
     */
    public CropSelection(Context context, Rect start, CropBounds bounds, int minSize, boolean keepAspect) {
        this.rect = new RectF(start);
        this.bounds = bounds;
        this.minSize = minSize;
        // Handles are drawn 23dp wide; a touch within that distance of a corner takes it.
        this.handleRadius = 23 * context.getResources().getDisplayMetrics().density;
    }

    public Bitmap getBitmap() {
        return CropOverlayView.image;
    }

    /**
     * The rectangle in view coordinates, unrotated.
     */
    public RectF getBounds() {
        // A copy, so callers may change it without moving the selection.
        RectF viewRect = new RectF(rect);
        viewRect.offset(bounds.getOffsetX(), bounds.getOffsetY());
        return viewRect;
    }

    public PointF getCenter() {
        RectF viewRect = getBounds();
        return new PointF(viewRect.centerX(), viewRect.centerY());
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * The touch point turned back by the rotation, so that it can be compared with the
     * unrotated rectangle and its corners.
     */
    private float[] unrotate(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        // Touch coordinates are compared with rect directly, so they must be in the rectangle's
        // own coordinates for this pivot to be right.
        matrix.setRotate(-rotation, rect.centerX(), rect.centerY());
        matrix.mapPoints(point);
        return point;
    }

    private boolean near(float[] point, float cornerX, float cornerY) {
        return Math.hypot(point[0] - cornerX, point[1] - cornerY) <= handleRadius;
    }

    private float angle(float x, float y) {
        // Degrees from the rectangle's centre, in -180..180; with y pointing down, the top-right
        // corner of a square sits at -45.
        return (float) Math.toDegrees(Math.atan2(y - rect.centerY(), x - rect.centerX()));
    }

    public void onTouchDown(float x, float y) {
        float[] point = unrotate(x, y);
        action = NONE;
        // Tested first, so the top-right corner always turns and never resizes.
        if (near(point, rect.right, rect.top)) {
            action = ROTATE;
            startAngle = angle(x, y);
            startRotation = rotation;
        } else if (near(point, rect.left, rect.top) || near(point, rect.left, rect.bottom)
                || near(point, rect.right, rect.bottom)) {
            action = RESIZE;
            // Example: with rect from 0 to 200, a touch at x 190 gives dragLeft false, so the
            // right edge follows.
            dragLeft = Math.abs(point[0] - rect.left) < Math.abs(point[0] - rect.right);
            dragTop = Math.abs(point[1] - rect.top) < Math.abs(point[1] - rect.bottom);
        } else if (rect.contains(point[0], point[1])) {
            action = MOVE;
        }
        lastX = x;
        lastY = y;
    }

    public void onTouchMove(float x, float y) {
        if (action == MOVE) {
            // Moving a rotated rectangle moves its centre by the same amount, so raw deltas apply
            // without unrotating.
            rect.offset(x - lastX, y - lastY);
        } else if (action == RESIZE) {
            float[] point = unrotate(x, y);
            if (dragLeft) {
                // Each edge stops minSize short of its opposite edge, e.g. right at 200 with
                // minSize 50 keeps left at or below 150.
                rect.left = Math.min(point[0], rect.right - minSize);
            } else {
                rect.right = Math.max(point[0], rect.left + minSize);
            }
            if (dragTop) {
                rect.top = Math.min(point[1], rect.bottom - minSize);
            } else {
                rect.bottom = Math.max(point[1], rect.top + minSize);
            }
        } else if (action == ROTATE) {
            // Example: starting at angle -45 with rotation 0 and reaching 0 gives rotation 45.
            // Crossing the ±180 line jumps the value by 360, which draws the same.
            rotation = startRotation + angle(x, y) - startAngle;
        }
        lastX = x;
        lastY = y;
    }

    public void onTouchUp() {
        action = NONE;
    }
}
