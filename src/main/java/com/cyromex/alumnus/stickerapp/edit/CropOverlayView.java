/*
 * Draws a movable, rotatable crop selection over an image. loadBitmap builds a CropBounds for the
 * image and screen size, a CropSelection that starts at the bounds' rectangle, and scaled handle
 * bitmaps. onDraw paints the selection's bitmap, frame and handles rotated about its centre.
 * onTouchEvent shifts touch coordinates by the bounds' offsets, feeds them to the selection and
 * redraws. The image and context fields are static, so every instance shares them and the most
 * recent constructor's values win.
 */
package com.cyromex.alumnus.stickerapp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cyromex.alumnus.stickerapp.R;

public class CropOverlayView extends View {
    static Bitmap image;
    static Context context;

    private CropBounds cropBounds;

    private Paint paint = new Paint(Paint.DITHER_FLAG);
    /**
     * Handle size in dp; loadBitmap multiplies it by display density, e.g. 23 at density 3 gives
     * 69 px.
     */
    private final int handleWidth = 23;
    private final int handleHeight = 23;

    private Bitmap cornerHandle = null;
    private Bitmap rotateHandle = null;

    private CropSelection selection = null;

    /**
     * Whether the frame and handles are drawn. It is set on each touch release by whether the
     * release point lies inside the selection bounds.
     */
    private boolean showFrame = true;


    public CropOverlayView(Context context, Bitmap image, int screenWidth, int screenHeight) {
        super(context);
        this.context = context;

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        loadBitmap(image, screenWidth, screenHeight);
    }

    /**
     * matrix is used only to map the selection centre, and onDraw passes a new identity Matrix, so
     * the centre is used unchanged. Bitmap, frame and handles share one rotation about that
     * centre, each inside its own save/restore so the rotation does not carry over to later
     * drawing.
     */
    private void drawSelection(Canvas canvas, Matrix matrix) {
        if (selection == null) {
            return;
        }

        Paint paintLine = new Paint();
        paintLine.setColor(Color.rgb(17, 95, 128));
        paintLine.setStyle(Paint.Style.FILL);

        float[] mappedCenterPoint = new float[]{selection.getCenter().x, selection.getCenter().y};
        matrix.mapPoints(mappedCenterPoint);

        // The destination box is the selection bounds; the whole selection bitmap, from 0,0 to its
        // own size, is stretched into it.
        RectF dstRect = new RectF();
        dstRect.set(selection.getBounds());

        if (selection != null) {
            if (selection.getBitmap() != null) {
                // Draw the selected region
                canvas.save();
                canvas.rotate(selection.getRotation(), mappedCenterPoint[0], mappedCenterPoint[1]);
                int width = selection.getBitmap().getWidth();
                int height = selection.getBitmap().getHeight();
                Rect dst = new Rect();
                dst.set(0, 0, width, height);
                // A recycled bitmap is skipped, because drawing one throws.
                if(!selection.getBitmap().isRecycled())
                canvas.drawBitmap(selection.getBitmap(), dst, dstRect, null);
                canvas.restore();
            }

            if (showFrame) {
                canvas.save();
                canvas.rotate(selection.getRotation(), mappedCenterPoint[0], mappedCenterPoint[1]);
                // Draw surrounding frame rectangle
                canvas.drawRect(dstRect.left - 2, dstRect.top - 2, dstRect.right + 2, dstRect.top + 2, paintLine);
                canvas.drawRect(dstRect.right - 2, dstRect.top - 2, dstRect.right + 2, dstRect.bottom + 2, paintLine);
                canvas.drawRect(dstRect.left - 2, dstRect.bottom - 2, dstRect.right + 2, dstRect.bottom + 2, paintLine);
                canvas.drawRect(dstRect.left - 2, dstRect.top - 2, dstRect.left + 2, dstRect.bottom + 2, paintLine);

                // Draw corner handles
                canvas.drawBitmap(cornerHandle, dstRect.left - cornerHandle.getWidth() / 2, dstRect.top - cornerHandle.getHeight() / 2, null);
                canvas.drawBitmap(cornerHandle, dstRect.left - cornerHandle.getWidth() / 2, dstRect.bottom - cornerHandle.getHeight() / 2, null);
                canvas.drawBitmap(cornerHandle, dstRect.right - cornerHandle.getWidth() / 2, dstRect.bottom - cornerHandle.getHeight() / 2, null);
                canvas.drawBitmap(rotateHandle, dstRect.right - rotateHandle.getWidth() / 2, dstRect.top - rotateHandle.getHeight() / 2, null);

                canvas.restore();
            }
        }
    }

    void loadBitmap(Bitmap image, int screenWidth, int screenHeight) {
        paint.setAntiAlias(true);
        this.image = image;

        cropBounds = new CropBounds(this.image, screenWidth, screenHeight);

        Rect r = new Rect();
        // The selection gets its own Rect, copied from the bounds' rectangle.
        r.set(cropBounds.getRect());
        selection = new CropSelection(context, r, cropBounds, 2, false);

        Bitmap originalCornerHandle = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.photo_crop_handler);
        Bitmap originalRotateHandle = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.photo_crop_handler_rotate);
        // These local pixel sizes shadow the dp fields of the same name.
        int handleWidth = (int) (this.handleWidth * this.context.getResources().getDisplayMetrics().density);
        int handleHeight = (int) (this.handleHeight * this.context.getResources().getDisplayMetrics().density);
        cornerHandle = Bitmap.createScaledBitmap(originalCornerHandle, handleWidth, handleHeight, true);
        rotateHandle = Bitmap.createScaledBitmap(originalRotateHandle, handleWidth, handleHeight, true);

        // Only the scaled handles are used after this point. A handle already at its size comes
        // back as the same bitmap from scaling, so it is kept.
        if (originalCornerHandle != cornerHandle) originalCornerHandle.recycle();
        if (originalRotateHandle != rotateHandle) originalRotateHandle.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Matrix matrix = new Matrix();
        drawSelection(canvas, matrix);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared, so only single-pointer down, move and up are handled; any
        // other action only redraws.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Coordinates are made relative to the image by subtracting the bounds' offsets
                // before the selection sees them.
                selection.onTouchDown(event.getX() - cropBounds.getOffsetX(), event.getY() - cropBounds.getOffsetY());
                break;
            case MotionEvent.ACTION_MOVE:
                selection.onTouchMove(event.getX() - cropBounds.getOffsetX(), event.getY() - cropBounds.getOffsetY());
                break;
            case MotionEvent.ACTION_UP:
                selection.onTouchUp();

                if (selection.getBounds().contains(event.getX(), event.getY())) {
                    showFrame = true;
                } else {
                    showFrame = false;
                }

                break;
        }

        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }
}
