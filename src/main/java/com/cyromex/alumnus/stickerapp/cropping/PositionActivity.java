/*
 * Screen for positioning a picked image. It reads an image path from the launching intent and
 * sizes a canvas as the screen height minus a fixed header and footer. It decodes the image
 * downsampled to roughly two thirds of the screen width and wraps it in a CropOverlayView added to
 * the root layout. It then shows a body image and a save button that both route their clicks to
 * this activity.
 */
package com.cyromex.alumnus.stickerapp.cropping;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.edit.CropOverlayView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PositionActivity extends Activity implements View.OnClickListener {


    RelativeLayout rootLayout;
    ImageView bodyImage;
    private Bitmap sourceBitmap, bodyBitmap;

    private Intent intent;
    private ContentResolver contentResolver;

    int screenWidth, canvasHeight, headerHeight, footerHeight;
    private String imagePath;
    double density;
    Button saveButton;
    CropOverlayView cropView;


    /**
     * Decodes the file in two passes and returns null if opening, reading or decoding throws.
     * Because the power-of-two exponent is rounded, the decoded bitmap can still be somewhat
     * larger than the bound.
     */
    private Bitmap loadScaledBitmap(String path, int bound) {
        // Estimate original bitmap size with first decode.
        Bitmap result = null;
        Uri uri = toFileUri(path);
        try {
            InputStream input = this.contentResolver.openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, opts);
            input.close();
            // Downsample by a power of two when either side exceeds the bound
            int sampleSize = 1;
            if (opts.outHeight > bound || opts.outWidth > bound) {
                // Example: bound 720 with a 4000x3000 image gives 720/4000 = 0.18, and
                // log(0.18)/log(0.5) ≈ 2.47 rounds to 2. That makes the sample size 4, so the
                // image decodes at 1000x750.
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(bound /
                        (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5d)));
            }

            // Fresh options are needed because the bounds-only options decode no pixels. A new
            // stream is needed because the first one was consumed and closed.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            input = this.contentResolver.openInputStream(uri);
            result = BitmapFactory.decodeStream(input, null, opts);
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;

    }


    private Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Must run after setContentView because it looks up views in the inflated layout.
     */
    public void initViews() {
        bodyImage = findViewById(R.id.body);
        bodyImage.setOnClickListener(this);
        bodyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.body);
        bodyImage.setImageBitmap(bodyBitmap);

        saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only a view with the erase button's id has an effect, which is to make the eraser layout
        // visible; clicks from any other view are ignored.
        int id = view.getId();
        if (id == R.id.eraseButton) {
            findViewById(R.id.eraser_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position);
        contentResolver = getContentResolver();
        intent = getIntent();
        imagePath = intent.getStringExtra("imagePath");
        rootLayout = findViewById(R.id.mainLayout);
        density = getResources().getDisplayMetrics().density;
        // Example: at density 2 the header and footer take 220 and 120 px, so a 1920 px tall
        // screen leaves a 1580 px canvas.
        headerHeight = (int) (110 * density);
        footerHeight = (int) (60 * density);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        canvasHeight = getResources().getDisplayMetrics().heightPixels - headerHeight - footerHeight;
        // For a 1080 px wide screen the bound is 720. If decoding fails the bitmap is null and is
        // passed to the overlay as is.
        sourceBitmap = loadScaledBitmap(imagePath, screenWidth * 2 / 3);
        cropView = new CropOverlayView(this, sourceBitmap, screenWidth, canvasHeight);
        cropView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, canvasHeight));
        rootLayout.addView(cropView);
        initViews();
    }
}
