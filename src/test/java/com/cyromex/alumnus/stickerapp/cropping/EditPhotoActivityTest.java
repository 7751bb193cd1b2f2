/*
 * Drives the photo editor end to end under Robolectric, starting every test from the same picked
 * two-tone photo. Each test acts through button clicks and raw touch events sent to the editor
 * view. It then decodes the file the editor writes on save and checks pixels in photo coordinates.
 * Touches are in view coordinates, so photo row y is touched at y + TOP, and a position-mode move
 * shifts that mapping. The photo must be picked in setup before any test touches the editor.
 */
package com.cyromex.alumnus.stickerapp.cropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.edit.MagicWandController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo editor, driven through its buttons and touches on its view. The screen is 320x470 at
 * density 1, so the editor area is 320x300; the test photo is 320x160 and sits at (0, 70), its
 * left half RED and its right half NEAR_RED.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {
    private static final int RED = Color.rgb(255, 0, 0);
    /**
     * The two halves differ by 20 in the red channel only, which the magic tool's starting
     * threshold keeps apart and a threshold of 30 joins.
     */
    private static final int NEAR_RED = Color.rgb(235, 0, 0);
    /**
     * Vertical offset of the photo inside the 300-high editor, (300 - 160) / 2 = 70; add it to a
     * photo row to get the view y that touches that row.
     */
    private static final int TOP = 70;

    private EditPhotoActivity activity;

    @Before
    public void openWithTestPhoto() throws Exception {
        // A fresh editor starts with its own image, which the photo picked below replaces.
        activity = Robolectric.setupActivity(EditPhotoActivity.class);
        Bitmap photo = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 160; y++) {
                photo.setPixel(x, y, x < 160 ? RED : NEAR_RED);
            }
        }
        // The photo goes through a real PNG file because the editor is fed a file Uri, as a picker
        // would return.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(Uri.fromFile(file));
    }

    private void pick(Uri uri) {
        click(R.id.pickImageView);
        // Clicking the pick button must start an activity for result, or this line fails on a
        // null. Its intent is read back so the result is delivered against that same request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private MagicWandController editor() {
        // Looked up on every call rather than kept in a field, so whatever view sits at index 0
        // after a pick is the one touched and saved.
        return (MagicWandController) ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildAt(0);
    }

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all zero; x and y are in the editor view's own
        // coordinates.
        editor().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * The editor sees only these two points between down and up, with one move from start to end.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private Bitmap saved() {
        // saveBitmap returns a file path, and the decoded image is in photo coordinates, not view
        // coordinates.
        return BitmapFactory.decodeFile(editor().saveBitmap());
    }

    @Test
    public void opensWithTheIconAndPickedPhotosReplaceIt() {
        // A second, fresh activity that never had a photo picked saves its starting image, which
        // fills the 300-pixel editor height.
        Bitmap icon = BitmapFactory.decodeFile(Robolectric.setupActivity(EditPhotoActivity.class).editorView.saveBitmap());
        assertEquals(300, icon.getHeight());

        Bitmap picked = saved();
        assertEquals(320, picked.getWidth());
        assertEquals(160, picked.getHeight());
        assertEquals(NEAR_RED, picked.getPixel(300, 10));
        // Picking must not add a second view to the editor area.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mainLayout)).getChildCount());

        // A Uri to a file that doesn't exist is delivered and a mirror is tried on top of it; the
        // screen must stay open.
        pick(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        click(R.id.mirrorButton);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eraseAndUneraseFollowTheDragWithTheChosenBrush() {
        click(R.id.brush_size_1_button);
        // Runs along view y 150, which is photo row 80, from x 50 to 150; no erase button is
        // clicked first, so dragging erases by default.
        drag(50, TOP + 80, 150, TOP + 80);
        Bitmap small = saved();
        assertEquals(0, Color.alpha(small.getPixel(100, 80)));
        // Row 105 lies 25 pixels off the stroke, so the smallest brush leaves it while size 4
        // reaches it.
        assertEquals(RED, small.getPixel(100, 105));

        click(R.id.brush_size_4_button);
        drag(50, TOP + 80, 150, TOP + 80);
        assertEquals(0, Color.alpha(saved().getPixel(100, 105)));

        // Unerase brings back the original pixels along the same stroke.
        click(R.id.unerase_sub_button);
        drag(50, TOP + 80, 150, TOP + 80);
        assertEquals(RED, saved().getPixel(100, 80));
    }

    @Test
    public void magicRemovesAndRestoresTheTappedRegion() {
        click(R.id.magicButton);
        // Taps photo (20, 20), in the RED half.
        touch(MotionEvent.ACTION_DOWN, 20, TOP + 20);
        assertEquals(0, Color.alpha(saved().getPixel(100, 100)));
        assertEquals(NEAR_RED, saved().getPixel(200, 100));

        SeekBar threshold = activity.findViewById(R.id.magic_seekbar);
        threshold.setProgress(30);
        // setProgress alone doesn't deliver the stop-tracking callback a user's lift would send,
        // so it is called by hand. After it, the NEAR_RED half is removed too.
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        assertEquals(0, Color.alpha(saved().getPixel(200, 100)));

        click(R.id.magic_restore_button);
        // Restoring at the same point brings the RED half back while the NEAR_RED half stays
        // removed.
        touch(MotionEvent.ACTION_DOWN, 20, TOP + 20);
        assertEquals(RED, saved().getPixel(100, 100));
        assertEquals(0, Color.alpha(saved().getPixel(200, 100)));
    }

    @Test
    public void undoAndRedoWalkTheStepsAndTheButtonsFollow() {
        View undo = activity.findViewById(R.id.undoButton);
        View redo = activity.findViewById(R.id.redoButton);
        // This one stroke is the only step, so a single undo empties the undo history.
        drag(50, TOP + 80, 60, TOP + 80);

        click(R.id.undoButton);
        assertEquals(RED, saved().getPixel(50, 80));
        assertFalse(undo.isEnabled());
        // A disabled history button is dimmed to exactly 0.3 alpha.
        assertEquals(0.3f, undo.getAlpha(), 0f);
        assertTrue(redo.isEnabled());

        click(R.id.redoButton);
        assertEquals(0, Color.alpha(saved().getPixel(50, 80)));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        assertEquals(0.3f, redo.getAlpha(), 0f);
    }

    @Test
    public void mirrorFlipsTheImage() {
        click(R.id.mirrorButton);
        // The flip is horizontal, so the left and right halves swap.
        assertEquals(NEAR_RED, saved().getPixel(10, 10));
        assertEquals(RED, saved().getPixel(310, 10));
    }

    @Test
    public void positionModeMovesTheImage() {
        click(R.id.positionButton);
        // Moves the image by (+30, +20) in view coordinates.
        drag(100, 150, 130, 170);
        click(R.id.eraseButton);
        click(R.id.brush_size_1_button);
        // View (100, 170) now lands on photo (100 - 30, 170 - 70 - 20) = (70, 80). Photo (100,
        // 100), which this tap would hit without the move, stays RED.
        touch(MotionEvent.ACTION_DOWN, 100, TOP + 100);

        Bitmap moved = saved();
        assertEquals(0, Color.alpha(moved.getPixel(70, 80)));
        assertEquals(RED, moved.getPixel(100, 100));
    }

    @Test
    public void colourButtonCyclesTheBackground() {
        View area = activity.findViewById(R.id.mainLayout);
        View colour = activity.findViewById(R.id.colorButton);
        // Each click sets the area's background and shows the next choice on the button: white,
        // then black, then the bg drawable, after which the button shows white again.
        click(R.id.colorButton);
        assertEquals(Color.WHITE, ((ColorDrawable) area.getBackground()).getColor());
        assertEquals(R.drawable.black_drawable, shadowOf(colour.getBackground()).getCreatedFromResId());
        click(R.id.colorButton);
        assertEquals(Color.BLACK, ((ColorDrawable) area.getBackground()).getColor());
        assertEquals(R.drawable.transparent_drawable, shadowOf(colour.getBackground()).getCreatedFromResId());
        click(R.id.colorButton);
        assertEquals(R.drawable.bg, shadowOf(area.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.white_drawable, shadowOf(colour.getBackground()).getCreatedFromResId());
    }

    @Test
    public void nextReturnsTheSavedEditUnder3129() {
        // A tap with no drag erases at photo (50, 80) with the default brush.
        touch(MotionEvent.ACTION_DOWN, 50, TOP + 80);
        click(R.id.nextButton);

        assertTrue(activity.isFinishing());
        // The editor finishes with result code 3129 and puts the saved file's path under
        // urlBitmap; untouched pixels keep their colour.
        assertEquals(3129, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("urlBitmap"));
        assertEquals(0, Color.alpha(result.getPixel(50, 80)));
        assertEquals(NEAR_RED, result.getPixel(300, 80));
    }
}
