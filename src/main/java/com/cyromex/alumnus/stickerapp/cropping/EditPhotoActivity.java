/*
 * Hosts a photo editor. On start it scales a bundled launcher image to fit the space between a top
 * bar and a bottom bar, and places a MagicWandController in mainLayout before wiring the tool
 * buttons. Tapping pickImageView opens a content picker; a chosen image is decoded, fitted the
 * same way and replaces the editor view. Every button goes through onClick, which switches
 * controller modes, brush offsets, panel visibility and selection highlights, and keeps the undo
 * and redo buttons in step with the controller. The next button saves the edited bitmap and
 * returns the string from saveBitmap as the activity result before finishing.
 */
package com.cyromex.alumnus.stickerapp.cropping;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.edit.MagicWandController;

import java.io.IOException;
import java.io.InputStream;

public class EditPhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private ContentResolver contentResolver;
    private Bitmap photoBitmap;
    /**
     * Display density, used to turn the 110 dp and 60 dp bar heights into pixels; at density 3 the
     * bars are 330 and 180 px.
     */
    private float density;
    private int topBarHeight, bottomBarHeight;
    /**
     * editorHeight is the display height less both bars, e.g. 1920 - 330 - 180 = 1410 px on a 1080
     * x 1920 screen at density 3; the editor view is laid out at screenWidth by editorHeight.
     */
    private int screenWidth, editorHeight;
    /**
     * Both ratios are height over width, so a larger value means a taller shape.
     */
    private double viewAspect, imageAspect;
    /**
     * Size the photo is scaled to before it is handed to the controller.
     */
    private int imageWidth, imageHeight;
    private RelativeLayout mainLayout;
    private View pickImageView;


    private View eraseButton, magicButton, mirrorButton, positionButton, nextButton;
    private ImageView eraseSubButton, unEraseSubButton;
    private ImageView brushSize1Button;
    private ImageView brushSize2Button;
    private ImageView brushSize3Button;
    private ImageView brushSize4Button;
    /**
     * Created in onCreate before initViews and replaced on each successful pick. Every tool button
     * acts on whichever instance is current, so it must exist before any click or state refresh.
     */
    MagicWandController editorView;
    private SeekBar magicSeekBar;

    private ImageView magicRemoveButton;
    private ImageView magicRestoreButton;
    private ImageView undoButton;
    private ImageView redoButton;

    private RelativeLayout eraserLayout;
    private RelativeLayout magicWandLayout;


    /**
     * Decodes the launcher icon resource into photoBitmap, which onCreate then fits and hands to
     * the editor.
     */
    private void loadDefaultPhoto(Bitmap defaultBitmap) {
        photoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    }


    /**
     * Each clear* helper deselects one group of buttons so the caller can then select exactly one
     * member of it.
     */
    public void clearEraseSelection() {
        eraseSubButton.setSelected(false);
        unEraseSubButton.setSelected(false);
    }

    public void clearBrushSelection() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    public void clearToolSelection() {
        eraseButton.setSelected(false);
        magicButton.setSelected(false);
        mirrorButton.setSelected(false);
        positionButton.setSelected(false);
    }

    public void clearMagicSelection() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    /**
     * Puts both the seek bar and the controller threshold back to 0, so the slider position and
     * the value used by the magic tool agree.
     */
    public void resetMagicThreshold() {
        magicSeekBar.setProgress(0);
        editorView.setMagicThreshold(0);
    }

    /**
     * When the controller has history to undo, the button is enabled at full opacity; otherwise it
     * is disabled and dimmed to 30% opacity.
     */
    public void updateUndoState() {
        if (editorView.canUndo()) {
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        } else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);

        }
    }

    /**
     * Same rule as updateUndoState, driven by canRedo.
     */
    public void updateRedoState() {
        if (editorView.canRedo()) {
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        } else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }

    /**
     * Current background mode, 0 to 2; the colour button cycles it 0, 1, 2, 0.
     */
    int colorMode = 0;

    /**
     * Mode 0 uses the bg drawable, 1 plain white and 2 plain black, and each also swaps the colour
     * button's drawable. Any other value changes no view but is still stored, and the next tap
     * then moves to (value + 1) % 3.
     */
    public void setBackgroundMode(int colorMode) {
        switch (colorMode) {
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bg);
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }
        this.colorMode = colorMode;

    }

    private ImageView colorButton;

    /**
     * Finds and wires every control. It must run after editorView is set, since updateRedoState
     * queries it. The activity is the click listener for every button except pickImageView.
     */
    public void initViews() {
        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);
        mirrorButton = findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        positionButton = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);

        eraseSubButton = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);
        unEraseSubButton = findViewById(R.id.unerase_sub_button);
        unEraseSubButton.setOnClickListener(this);

        brushSize1Button = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);
        brushSize2Button = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);
        brushSize3Button = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);
        brushSize4Button = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);

        magicSeekBar = findViewById(R.id.magic_seekbar);
        // Set before the listener is attached, so this starting value of 15 is not passed to the
        // controller through MagicThresholdListener.
        magicSeekBar.setProgress(15);

        magicSeekBar.setOnSeekBarChangeListener(new MagicThresholdListener(this));

        magicRemoveButton = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);

        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);

        // Only redo is refreshed here; the undo button keeps its layout state until the first
        // click.
        updateRedoState();

        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);

        // The erase tool starts highlighted.
        eraseButton.setSelected(true);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);


        pickImageView = findViewById(R.id.pickImageView);
        // The two strings are stored in the static personalName and creatorName fields before the
        // picker opens.
        pickImageView.setOnClickListener(v -> pickImage("Nama Personal", "Creator Name"));

    }

    /**
     * Asks for any image through ACTION_GET_CONTENT. 3232 is the request code that
     * onActivityResult matches, and the chosen URI comes back in data.getData().
     */
    private void pickImage(String name, String creator) {
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageIntent.putExtra("imageName", 1);
        personalName = name;
        creatorName = creator;
        startActivityForResult(pickImageIntent, 3232);

    }

    /**
     * Static, so the values are shared by every instance and outlive this activity within the
     * process.
     */
    public static String personalName;
    public static String creatorName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this request code with RESULT_OK and non-null data is handled; any
        // other result is ignored.
        if (requestCode == 3232) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    try {

                        InputStream input = getContentResolver().openInputStream(selectedImage);
                        photoBitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        // A file that is not an image fails like one that cannot be opened.
                        if (photoBitmap == null) {
                            throw new IOException("Not an image: " + selectedImage);
                        }
                        // Layout measurement and fitting repeat onCreate's steps for the new
                        // bitmap.
                        mainLayout = findViewById(R.id.mainLayout);

                        density = getResources().getDisplayMetrics().density;

                        topBarHeight = (int) (110f * density);
                        bottomBarHeight = (int) (60f * density);

                        screenWidth = getResources().getDisplayMetrics().widthPixels;
                        editorHeight = getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;


                        viewAspect = (double) editorHeight / (double) screenWidth;
                        imageAspect = (double) photoBitmap.getHeight() / (double) photoBitmap.getWidth();

                        // Fit the image inside the editor area, keeping its aspect ratio
                        if (imageAspect < viewAspect) {
                            // Example on a 1080 x 1410 editor (viewAspect about 1.306): a 4000 x
                            // 3000 photo has aspect 0.75, so it becomes 1080 x 810. A 3000 x 4000
                            // photo has aspect 1.333, so it becomes 1410 tall and (int) 1057.5 =
                            // 1057 wide.
                            imageWidth = screenWidth;
                            imageHeight = (int) ((double) screenWidth * ((double) photoBitmap.getHeight() / (double) photoBitmap.getWidth()));
                        } else {
                            imageHeight = editorHeight;
                            imageWidth = (int) ((double) editorHeight * ((double) photoBitmap.getWidth() / (double) photoBitmap.getHeight()));
                        }

                        // With filter false, scaling uses nearest-neighbour sampling without
                        // smoothing. The controller gets the scaled bitmap plus both the image and
                        // editor sizes.
                        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, imageWidth, imageHeight, false);
                        editorView = new MagicWandController(this, photoBitmap, imageWidth, imageHeight, screenWidth, editorHeight);
                        editorView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, editorHeight));

                        // All children are removed before the new view is added, so mainLayout
                        // then holds only this controller. The undo and redo buttons are not
                        // refreshed until the next click.
                        mainLayout.removeAllViews();
                        mainLayout.addView(editorView);
                        Log.d(TAG, "onActivityResult: Success");

                    } catch (IOException e) {
                        Log.d(TAG, "onActivityResult: not success");
                        e.printStackTrace();
                    }
                    // The toast shows on both the success and failure paths.
                    Toast.makeText(this, "REsult OK" + selectedImage, Toast.LENGTH_SHORT).show();
                }


            }
        }
    }

    @Override
    public void onClick(View v) {
        // Undo and redo are refreshed from the controller before acting, so for most buttons they
        // show the state before this click; the undo and redo branches refresh again afterwards.
        updateUndoState();
        updateRedoState();
        switch (v.getId()) {
            case R.id.erase_sub_button:
                editorView.setMode(MagicWandController.MODE_ERASE);
                clearEraseSelection();
                eraseSubButton.setSelected(true);
                break;
            case R.id.unerase_sub_button:
                editorView.setMode(MagicWandController.MODE_UNERASE);
                clearEraseSelection();
                unEraseSubButton.setSelected(true);
                break;
            case R.id.brush_size_1_button:
                clearBrushSelection();
                brushSize1Button.setSelected(true);
                // Brush sizes 1 to 4 map to erase offsets 40, 60, 80 and 100, passed as-is to the
                // controller.
                editorView.setEraseOffset(40);
                break;
            case R.id.brush_size_2_button:
                clearBrushSelection();
                brushSize2Button.setSelected(true);
                editorView.setEraseOffset(60);
                break;
            case R.id.brush_size_3_button:
                clearBrushSelection();
                brushSize3Button.setSelected(true);
                editorView.setEraseOffset(80);
                break;
            case R.id.brush_size_4_button:
                clearBrushSelection();
                brushSize4Button.setSelected(true);
                editorView.setEraseOffset(100);
                break;
            // Picking either magic direction also zeroes the threshold.
            case R.id.magic_remove_button:
                clearMagicSelection();
                magicRemoveButton.setSelected(true);
                editorView.setMode(MagicWandController.MODE_MAGIC_REMOVE);
                resetMagicThreshold();
                break;
            case R.id.magic_restore_button:
                clearMagicSelection();
                magicRestoreButton.setSelected(true);
                editorView.setMode(MagicWandController.MODE_MAGIC_RESTORE);
                resetMagicThreshold();
                break;
            // Undo, redo and mirror close both tool panels first.
            case R.id.undoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

                editorView.undo();
                // After undoing, both buttons are re-read, because the controller's history has
                // moved.
                if (editorView.canUndo()) {
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1f);
                } else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }
                updateRedoState();
                break;
            case R.id.redoButton:
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                editorView.redo();
                updateUndoState();
                updateRedoState();
                break;
            // Tapping the erase tool again toggles its panel. The magic panel always closes, and
            // the erase sub-button is reselected to match MODE_ERASE.
            case R.id.eraseButton:
                editorView.setMode(MagicWandController.MODE_ERASE);

                if (eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }

                magicWandLayout.setVisibility(View.GONE);

                clearToolSelection();
                clearEraseSelection();
                eraseSubButton.setSelected(true);
                eraseButton.setSelected(true);
                break;
            // Follows the erase branch: toggles the magic panel and starts in remove mode with the
            // threshold back at 0.
            case R.id.magicButton:
                editorView.setMode(MagicWandController.MODE_MAGIC_REMOVE);

                if (magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }

                eraserLayout.setVisibility(View.GONE);


                clearToolSelection();
                clearMagicSelection();
                resetMagicThreshold();
                magicRemoveButton.setSelected(true);
                magicButton.setSelected(true);
                break;
            case R.id.mirrorButton:

                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

                editorView.mirror();
                break;
            case R.id.positionButton:


                // Position mode hides both panels and highlights only the position tool;
                // sub-button selections are left as they were.
                editorView.setMode(MagicWandController.MODE_POSITION);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);

                clearToolSelection();
                positionButton.setSelected(true);
                break;

            // Saves through the controller, returns its string in the urlBitmap extra with result
            // code 3129, then closes the activity.
            case R.id.nextButton:
                Intent intentResult = new Intent();
                String urlBitmap = editorView.saveBitmap();
                intentResult.putExtra("urlBitmap", urlBitmap);
                setResult(3129, intentResult);
                Log.d(TAG, "Bitmap Save urlBitmap: " + urlBitmap);
                finish();
                break;
            case R.id.colorButton:
                // Advances 0 -> 1 -> 2 -> 0.
                setBackgroundMode((colorMode + 1) % 3);

                break;
        }

    }

    private static final String TAG = "EditPhotoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        contentResolver = getContentResolver();


        // On Android 6.0 and later, write-storage access is requested at runtime with request code
        // 1; the editor setup below continues without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        loadDefaultPhoto(photoBitmap);

        mainLayout = findViewById(R.id.mainLayout);

        density = getResources().getDisplayMetrics().density;

        topBarHeight = (int) (110f * density);
        bottomBarHeight = (int) (60f * density);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        editorHeight = getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;


        viewAspect = (double) editorHeight / (double) screenWidth;
        imageAspect = (double) photoBitmap.getHeight() / (double) photoBitmap.getWidth();

        // Fit the image inside the editor area, keeping its aspect ratio
        if (imageAspect < viewAspect) {
            // Same fit as after a pick. A square image has aspect 1.0, which is below 1.306 on a
            // 1080 x 1410 editor, so it is scaled to 1080 x 1080.
            imageWidth = screenWidth;
            imageHeight = (int) ((double) screenWidth * ((double) photoBitmap.getHeight() / (double) photoBitmap.getWidth()));
        } else {
            imageHeight = editorHeight;
            imageWidth = (int) ((double) editorHeight * ((double) photoBitmap.getWidth() / (double) photoBitmap.getHeight()));
        }


        photoBitmap = Bitmap.createScaledBitmap(photoBitmap, imageWidth, imageHeight, false);
        editorView = new MagicWandController(this, photoBitmap, imageWidth, imageHeight, screenWidth, editorHeight);
        editorView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, editorHeight));

        // Added without clearing mainLayout first, unlike the pick path.
        mainLayout.addView(editorView);
        initViews();


    }

}
