/*
 * Holds the photo as two ARGB arrays, the untouched original and the edited pixels, and copies the
 * edited ones into a bitmap drawn at the current offset after every change. Depending on the mode,
 * touches become brush strokes, wand fills or moves of the image. Each stroke or fill opens with
 * beginStep, which saves the pixels and the mirror flag on the undo stack and clears redo. Unerase
 * and wand restore read the original through originalAt, which follows the mirror flag, so
 * restored pixels line up with a flipped image. The last wand tap is kept so that applyMagicErase
 * and applyMagicRestore can redo it from its starting pixels with a new threshold.
 */
package com.cyromex.alumnus.stickerapp.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * The photo editor's view. It shows the fitted photo at its own size, centred in the editor area,
 * and edits its pixels: a round brush erases or puts the original back, the magic wand makes a
 * connected region of near colours transparent or original again, and mirror flips the image.
 * Every stroke, tap and mirror is a step that undo and redo walk through.
 */
public class MagicWandController extends View {
    public static final int MODE_ERASE = 0;
    public static final int MODE_UNERASE = 1;
    public static final int MODE_MAGIC_REMOVE = 2;
    public static final int MODE_MAGIC_RESTORE = 3;
    public static final int MODE_POSITION = 4;

    /**
     * Image size in pixels; every pixel array is width*height long, stored row by row.
     */
    private final int width, height;
    private final int[] original;
    private int[] pixels;
    // True while the image is flipped, so the original is read from the other side.
    private boolean mirrored;
    private final Bitmap bitmap;
    /**
     * Where the image's top-left corner sits in the view. MODE_POSITION drags change it, and
     * touches subtract it to find the pixel.
     */
    private float offsetX, offsetY;

    private int mode = MODE_ERASE;
    /**
     * Brush diameter in pixels; the brush radius is half of it.
     */
    private int eraseOffset = 40;
    /**
     * Largest allowed difference per channel for the wand. It is 0 until set, which joins only
     * identical colours.
     */
    private int magicThreshold;

    /**
     * Newest step on top; each step holds a full copy of the pixels.
     */
    private final ArrayDeque<Step> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<Step> redoSteps = new ArrayDeque<>();
    // The last magic tap, kept so that a new threshold can run it again in place of its result.
    private Step magicBase;
    private int magicX, magicY;
    private float lastX, lastY;

    /**
     * A snapshot: the constructor clones the pixels, so later edits never change it.
     */
    private static class Step {
        final int[] pixels;
        final boolean mirrored;

        Step(int[] pixels, boolean mirrored) {
            this.pixels = pixels.clone();
            this.mirrored = mirrored;
        }
    }

    public MagicWandController(Context context, Bitmap photo, int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        super(context);
        width = imageWidth;
        height = imageHeight;
        original = new int[width * height];
        // The photo must be at least imageWidth by imageHeight, or getPixels throws.
        photo.getPixels(original, 0, width, 0, 0, width, height);
        pixels = original.clone();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Centres the image; e.g. a 512-wide image in a 1080-wide view starts at 284.
        offsetX = (viewWidth - imageWidth) / 2f;
        offsetY = (viewHeight - imageHeight) / 2f;
        refresh();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // The current state goes onto the other stack first, so redo can come back to it.
            redoSteps.push(new Step(pixels, mirrored));
            restore(undoSteps.pop());
        }
    }

    public void redo() {
        if (canRedo()) {
            undoSteps.push(new Step(pixels, mirrored));
            restore(redoSteps.pop());
        }
    }

    private void restore(Step step) {
        // Cloned again so that editing after undo leaves the stored step intact. The wand memory
        // is dropped because its base may no longer match.
        pixels = step.pixels.clone();
        mirrored = step.mirrored;
        magicBase = null;
        refresh();
    }

    private void beginStep() {
        undoSteps.push(new Step(pixels, mirrored));
        // A new edit makes earlier redo steps unreachable.
        redoSteps.clear();
        magicBase = null;
    }

    public void mirror() {
        beginStep();
        for (int y = 0; y < height; y++) {
            // Swaps each column with its mirror; for an odd width the middle column stays put.
            for (int x = 0; x < width / 2; x++) {
                int left = y * width + x;
                int right = y * width + width - 1 - x;
                int swap = pixels[left];
                pixels[left] = pixels[right];
                pixels[right] = swap;
            }
        }
        // Mirroring twice sets the flag back, so originalAt reads straight again.
        mirrored = !mirrored;
        refresh();
    }

    private int originalAt(int index) {
        if (!mirrored) {
            return original[index];
        }
        int x = index % width;
        // Reads the same row at width-1-x; e.g. with width 4, index 5 (row 1, x 1) reads index 6
        // (row 1, x 2).
        return original[index - x + width - 1 - x];
    }

    /**
     * Erases, or in MODE_UNERASE puts back, the pixels under a brush of eraseOffset across.
     */
    private void brush(float viewX, float viewY) {
        int cx = (int) (viewX - offsetX);
        int cy = (int) (viewY - offsetY);
        // eraseOffset 40 gives radius 20; below 2 the radius is 0 and only the centre pixel
        // changes.
        int radius = eraseOffset / 2;
        // Clamped to the image, so a brush near or past an edge changes only pixels that exist.
        for (int y = Math.max(0, cy - radius); y <= Math.min(height - 1, cy + radius); y++) {
            for (int x = Math.max(0, cx - radius); x <= Math.min(width - 1, cx + radius); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                    int index = y * width + x;
                    pixels[index] = mode == MODE_UNERASE ? originalAt(index) : 0;
                }
            }
        }
    }

    /**
     * Brushes every few pixels along the line, so that a fast drag leaves no gaps.
     */
    private void brushLine(float fromX, float fromY, float toX, float toY) {
        float distance = (float) Math.hypot(toX - fromX, toY - fromY);
        // Spacing is a quarter of the brush and at least 1 pixel; e.g. a 50-pixel drag with
        // eraseOffset 40 brushes 5 times, 10 pixels apart.
        int steps = Math.max(1, (int) (distance / Math.max(1, eraseOffset / 4)));
        // Starts at i = 1 because the start point was already brushed by the previous event.
        for (int i = 1; i <= steps; i++) {
            brush(fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
    }

    /**
     * Fills the 4-connected region around (x, y) whose colours lie within the threshold of the
     * tapped one: transparent on removal, original on restore. Removal compares the current
     * pixels, restore the original ones.
     */
    private void magic(int x, int y, boolean restore) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // The seed colour is read before any pixel changes, so every comparison is against the
        // tapped colour rather than a cleared one.
        int seed = restore ? originalAt(y * width + x) : pixels[y * width + x];
        boolean[] visited = new boolean[width * height];
        // Each pixel is pushed at most once, since visited is set on push, so width*height slots
        // always suffice.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = y * width + x;
        visited[y * width + x] = true;
        while (size > 0) {
            int index = stack[--size];
            pixels[index] = restore ? originalAt(index) : 0;
            int px = index % width;
            // Left and right neighbours are -1 at the row's edges so that they do not wrap into
            // the next row; up and down are range-checked below.
            int[] neighbours = {px > 0 ? index - 1 : -1, px < width - 1 ? index + 1 : -1, index - width, index + width};
            for (int next : neighbours) {
                if (next >= 0 && next < pixels.length && !visited[next]
                        && near(seed, restore ? originalAt(next) : pixels[next])) {
                    visited[next] = true;
                    stack[size++] = next;
                }
            }
        }
    }

    private boolean near(int a, int b) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Checks all four bytes, alpha included; e.g. with threshold 10, 0xFF808080 and
            // 0xFF8A8080 differ by exactly 10 in red and still count as near.
            if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > magicThreshold) {
                return false;
            }
        }
        return true;
    }

    public void applyMagicErase() {
        rerunMagic(false);
    }

    public void applyMagicRestore() {
        rerunMagic(true);
    }

    private void rerunMagic(boolean restore) {
        // Does nothing when no wand tap is held, which is the case after any other step, undo or
        // redo. The view is not redrawn here; a later refresh() shows the new fill.
        if (magicBase != null) {
            // Starting from the pixels before the tap replaces the old fill rather than adding to
            // it, and the undo step pushed at the tap still holds those pixels.
            pixels = magicBase.pixels.clone();
            magic(magicX, magicY, restore);
        }
    }

    public void refresh() {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    beginStep();
                    brush(x, y);
                } else if (mode == MODE_MAGIC_REMOVE || mode == MODE_MAGIC_RESTORE) {
                    beginStep();
                    // The step just pushed holds the pixels from before this tap, which rerunMagic
                    // starts from.
                    magicBase = undoSteps.peek();
                    magicX = (int) (x - offsetX);
                    magicY = (int) (y - offsetY);
                    magic(magicX, magicY, mode == MODE_MAGIC_RESTORE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    // Moves in the wand modes change nothing; the fill already happened at touch
                    // down.
                    brushLine(lastX, lastY, x, y);
                } else if (mode == MODE_POSITION) {
                    // Positioning moves only the offset and records no undo step.
                    offsetX += x - lastX;
                    offsetY += y - lastY;
                }
                break;
        }
        // Saved on every event, up included, so the next move measures from here.
        lastX = x;
        lastY = y;
        refresh();
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, offsetX, offsetY, null);
    }

    /**
     * Writes the image, transparent where erased, as a PNG in the app's files and returns its
     * path, or null when it could not be written.
     */
    public String saveBitmap() {
        // PNG keeps alpha, so erased pixels stay transparent; the quality value does not apply to
        // PNG.
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Named by the current time in milliseconds, so each save gets a new file.
        File file = new File(getContext().getFilesDir(), "sticker_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
