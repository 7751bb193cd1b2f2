/*
 * Builds a fixed sticker pack from four bundled images, merges it into the sticker book stored as
 * JSON in shared preferences, reads the book back, and asks the external sticker app to enable the
 * pack, all within onCreate. The same screen shows a three-column grid of thirty placeholder
 * slots. Tapping a slot records the view and position, then opens EditPhotoActivity for a result.
 * onActivityResult routes on the request code, and an edited photo lands on the slot that
 * onStickerClick remembered.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import com.example.samplestickerapp.StickerImage;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackErrorDialog;
import com.cyromex.alumnus.stickerapp.adapter.PersonalStickerAdapter;
import com.cyromex.alumnus.stickerapp.model.StickerItem;
import com.cyromex.alumnus.stickerapp.cropping.EditPhotoActivity;
import com.cyromex.alumnus.stickerapp.custom.PersonalSimpleDrawee;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is also the grid's click listener, so slot taps from the adapter come back through
 * onStickerClick.
 */
public class Personal extends AppCompatActivity implements PersonalStickerAdapter.StickerClickListener {

    private RecyclerView imageRecycler;
    private PersonalSimpleDrawee photoPreview;
    /**
     * Grid index of the last tapped slot. It is read when the editor returns, to pick the adapter
     * item that gets the image.
     */
    private int clickedPosition;
    /**
     * prepareButtonArray fills this list after setupRecyclerView has already passed the same list
     * object to the adapter.
     */
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    private PersonalStickerAdapter adapter;
    private View clickedView;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Sends an ENABLE_STICKER_PACK intent with the pack's identifier, its name and this app's
     * provider authority, and waits for the result under ADD_PACK. If no activity handles the
     * action, a long toast is shown instead of the exception propagating.
     */
    private void addStickerPackToWhatsApp(StickerPack stickerPack) {
        Log.d("LogPersonal", "addStickerPackToWhatsApp: New Intent"+stickerPack.toString());
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        Log.d("LogPersonal", "IS IT A NEW IDENTIFIER?" + stickerPack.getIdentifier());
        intent.putExtra("sticker_pack_id", stickerPack.getIdentifier());
        intent.putExtra("sticker_pack_authority", "com.cyromex.alumnus.stickerapp.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPack.getName());
        try {
            Log.d("LogPersonal", "addStickerPackToWhatsApp: StartActivity ");
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Log.d("LogPersonal", "addStickerPackToWhatsApp: Not FOund  " + e.getMessage());
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The adapter is built over stickerItems and given this activity as listener before it is
     * attached to the fixed-size three-column grid.
     */
    private void setupRecyclerView(){
        imageRecycler = findViewById(R.id.rv_image);
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PersonalStickerAdapter(this, stickerItems);
        adapter.setStickerClickListener(this);
        imageRecycler.setAdapter(adapter);
    }

    /**
     * Appends thirty items numbered 1 to 30, each with an empty string. A second call would grow
     * the list to sixty.
     */
    private void prepareButtonArray(){
        for (int i = 1; i < 31; i++) {
            stickerItems.add(new StickerItem(i, ""));
        }
        Log.d(TAG, "prepareButtonArray: " + this.stickerItems.toString());
    }

    /**
     * The cast to PersonalSimpleDrawee throws ClassCastException if the adapter ever passes
     * another view type. The remembered view and position are used later by onActivityResult.
     */
    @Override
    public void onStickerClick(View v, int position) {
        clickedView = v;
        photoPreview = (PersonalSimpleDrawee) v;
        clickedPosition = position;
        Intent editPhotoIntent = new Intent(this, EditPhotoActivity.class);
        Log.d(TAG, "onClick: Start Edit Photo Activity "+position);
        startActivityForResult(editPhotoIntent, EDIT_PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_PACK:
                Log.d(TAG, "onActivityResult: ADD PACK");
                // A cancel with data is only logged, and any validation_error extra is logged as
                // an error. A cancel without data shows the error dialog tagged
                // sticker_pack_not_added.
                if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "onActivityResult: ADD PACK CANCEL RESULT");
                    if (data != null) {
                        Log.d(TAG, "onActivityResult: ADD PACK CANCEL data!=null");
                        final String validationError = data.getStringExtra("validation_error");
                        if (validationError != null) {
                            Log.e(TAG, "Validation failed:" + validationError);
                        }
                    } else {
                        Log.d(TAG, "onActivityResult: Gagal ");
                        new StickerPackErrorDialog.ErrorDialogBuilder().show(getSupportFragmentManager(), "sticker_pack_not_added");
                    }
                } else {
                    Log.d(TAG, "onActivityResult: ADD PACK RESULT OK");
                }
                break;
            case EDIT_PHOTO_REQUEST:
                // The urlBitmap extra is treated as a file path, wrapped in a file Uri and set on
                // the adapter item at clickedPosition. This runs for any result code, as long as
                // data is present.
                if (data != null) {
                    String uriStr = data.getStringExtra("urlBitmap");
                    File file = new File(uriStr);
                    Uri uri = Uri.fromFile(file);
                    Log.d(TAG, "data onActivityResult: before result code  " + uri);
                    adapter.setImageUri(clickedPosition, uri);
                }
                // On RESULT_OK, the data Uri (not the file path) is also set directly on the
                // remembered view, so that slot is updated twice.
                if(resultCode == RESULT_OK){
                    if(data != null){
                        Log.d(TAG, "data onActivityResult: "+ data.getStringExtra("urlBitmap"));
                        Toast.makeText(this, "Url Bitmap"+data.getStringExtra("urlBitmap"), Toast.LENGTH_SHORT).show();
                        Uri uri = data.getData();
                        photoPreview.setImageURI(uri);
                        Toast.makeText(this, "REsult OK" + uri, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialised before setContentView inflates any drawee views in the
        // layout.
        Fresco.initialize(this);
        setContentView(R.layout.activity_personal);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        setupRecyclerView();

        // The identifier "100" is also the asset folder the four images are opened from below.
        StickerPack pack = new StickerPack(
                "100",
                "name100",
                "publisher",
                "trayFile",
                "publishEmail",
                "publisherWeb",
                "PolycyWebsite",
                "LicenseAgreement"
        );

        // Opening and closing each asset only checks that it exists. A missing file prints a stack
        // trace and the pack is still built.
        try{
            getAssets().open("100/aga1.webp").close();
            getAssets().open("100/aga2.webp").close();
            getAssets().open("100/aga3.webp").close();
            getAssets().open("100/aga4.webp").close();
        } catch(IOException e){
            e.printStackTrace();
        }

        // Each emoji list has one element, the single string "emoji1,emoji2", not two entries.
        StickerImage sticker1 = new StickerImage("aga1.webp", Collections.singletonList("emoji1,emoji2"));
        StickerImage sticker2 = new StickerImage("aga2.webp", Collections.singletonList("emoji1,emoji2"));
        StickerImage sticker3 = new StickerImage("aga3.webp", Collections.singletonList("emoji1,emoji2"));
        StickerImage sticker4 = new StickerImage("aga4.webp", Collections.singletonList("emoji1,emoji2"));

        List<StickerImage> stickerImages = new ArrayList<StickerImage>();
        stickerImages.add(sticker1);
        stickerImages.add(sticker2);
        stickerImages.add(sticker3);
        stickerImages.add(sticker4);

        pack.setStickerImages(stickerImages);

        // Packs stored before stay; only an earlier copy of this pack is replaced.
        ArrayList<StickerPack> stickerPacks = new ArrayList<StickerPack>();
        // This returns null when nothing has been stored yet, because the empty-string default
        // parses to null, hence the check.
        ArrayList<StickerPack> storedPacks = StickerBookStorage.loadStickerBook(this);
        if (storedPacks != null) {
            for (StickerPack storedPack : storedPacks) {
                if (!pack.getIdentifier().equals(storedPack.getIdentifier())) {
                    stickerPacks.add(storedPack);
                }
            }
        }
        stickerPacks.add(pack);

        ArrayList<StickerPack> stickerPacks2 = new ArrayList<StickerPack>();
        stickerPacks2.add(pack);
        Log.d(TAG, "onCreate: sticker pack is " + stickerPacks2.toString());

        Log.d(TAG, "onCreate: Before write sticker to preference ok");

        try {
            // The file name and key match those StickerBookStorage reads, so later loads see this
            // list. Any exception is logged and onCreate carries on.
            SharedPreferences sharedprefs = this.getSharedPreferences(GALLERY_SHARED_PREF, MODE_PRIVATE);
            GsonBuilder gson = new GsonBuilder();
            gson.registerTypeAdapter(Uri.class, new StickerBookStorage.UriSerializer());
            String json = gson.create().toJson(stickerPacks, new PersonalPackWriteType(this).getType());
            SharedPreferences.Editor editor = sharedprefs.edit();
            editor.putString(OUTSTATE_STICKER_BOOK, json);
            Log.d(TAG, "onCreate: write sticker to preference ok");
            editor.apply();
        }catch(Exception e){
            Log.d(TAG, "onCreate: write sticker errore " +e.getMessage());
        }

        // apply() updates the in-memory preferences at once, so this read sees the JSON just
        // written.
        ArrayList<StickerPack> sticker_packs = new ArrayList<>();
        SharedPreferences prefs = this.getSharedPreferences(GALLERY_SHARED_PREF, MODE_PRIVATE);
        String sp_StickerBook = prefs.getString(OUTSTATE_STICKER_BOOK, "");
        Type personalPackReadType = new PersonalPackReadType(this).getType();
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(Uri.class, new StickerBookStorage.UriDeserializer());

        sticker_packs = gson.create().fromJson(sp_StickerBook, personalPackReadType);

        Log.d(TAG, "onCreate: read sticker " + sticker_packs.toString());

        addStickerPackToWhatsApp(pack);

        prepareButtonArray();

        Button buttonNewPersonal = findViewById(R.id.btn_newPersonal);
        buttonNewPersonal.setOnClickListener(new PersonalButtonClickListener(this));
    }
    /**
     * GALLERY_SHARED_PREF and OUTSTATE_STICKER_BOOK must equal the file name and key in
     * StickerBookStorage, or the merge and the loads would use different storage.
     */
    private static final String TAG = "LogPersonal";
    /**
     * The two request codes only need to differ so onActivityResult can tell the results apart.
     */
    private static final int ADD_PACK = 200;
    private static final int EDIT_PHOTO_REQUEST = 3129;
    private static final String GALLERY_SHARED_PREF = "StickerMaker";
    private static final String OUTSTATE_STICKER_BOOK = "stickerbook";

}
