/*
 * Opens the position screen with a photo path in its intent and drives its crop overlay with raw
 * touch sequences. The overlay's private selection and frame flag are read by reflection to check
 * placing, moving, corner resizing, rotating and deselecting. A second case checks that an
 * unreadable path leaves an empty selection without closing the screen.
 */
package com.cyromex.alumnus.stickerapp.cropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.cyromex.alumnus.stickerapp.edit.CropOverlayView;
import com.cyromex.alumnus.stickerapp.edit.CropSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The position screen on a 320x470 screen at density 1: its canvas is 320x300, so a 100x80 photo
 * starts centred at (110, 110).
 */
@RunWith(RobolectricTestRunner.class)
public class PositionActivityTest {

    /**
     * setup() runs the activity through to visible, so the overlay has its size and the selection
     * is placed before the test reads it.
     */
    private PositionActivity open(String path) {
        return Robolectric.buildActivity(PositionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PositionActivity.class).putExtra("imagePath", path)).setup().get();
    }

    /**
     * Reads a private field of the overlay by name; if the field is renamed, the test fails with
     * NoSuchFieldException.
     */
    private static Object field(CropOverlayView view, String name) throws Exception {
        Field field = CropOverlayView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    private static void drag(CropOverlayView view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void photoIsPlacedMovedResizedAndTurned() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PositionActivity activity = open(file.getPath());
        CropOverlayView view = activity.cropView;
        CropSelection selection = (CropSelection) field(view, "selection");
        assertSame(view, activity.rootLayout.getChildAt(1));
        assertEquals(100, selection.getBitmap().getWidth());
        // Centred in 320x300: left (320 - 100) / 2 = 110, top (300 - 80) / 2 = 110.
        assertEquals(new RectF(110, 110, 210, 190), selection.getBounds());

        // A drag that starts inside the selection moves it by (20, 10) and keeps its size.
        drag(view, 160, 150, 180, 160);
        assertEquals(new RectF(130, 120, 230, 200), selection.getBounds());

        // Dragging the bottom-right corner (230, 200) by (20, 30) resizes it while the top-left
        // corner stays put.
        drag(view, 230, 200, 250, 230);
        assertEquals(new RectF(130, 120, 250, 230), selection.getBounds());

        // The top-right handle, 55 above and 60 right of the centre, is dragged as far below it.
        drag(view, 250, 120, 250, 230);
        // The handle swings through twice the angle between its line to the centre and the
        // horizontal, about 85 degrees; the bounds stay unrotated.
        assertEquals(2 * Math.toDegrees(Math.atan2(55, 60)), selection.getRotation(), 0.01);
        assertEquals(new RectF(130, 120, 250, 230), selection.getBounds());

        // A tap far outside the selection hides its frame.
        drag(view, 10, 10, 10, 10);
        assertFalse((Boolean) field(view, "showFrame"));
    }

    @Test
    public void aPathThatCannotBeReadStillOpensTheScreen() throws Exception {
        PositionActivity activity = open("/no/such/photo.png");
        // Dragging the overlay with no bitmap must not throw.
        drag(activity.cropView, 160, 150, 180, 160);
        assertNull(((CropSelection) field(activity.cropView, "selection")).getBitmap());
        assertFalse(activity.isFinishing());
    }
}
