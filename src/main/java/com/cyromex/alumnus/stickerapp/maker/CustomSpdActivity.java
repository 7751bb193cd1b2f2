/*
 * Shows one sticker pack, found in the registry by the id passed in the intent, and lets the user
 * add images to it or send it to WhatsApp. Picking uses the system document picker with multiple
 * selection under request 3000. Each returned URI gets a persistable read grant and is added to
 * the pack, then the activity restarts itself to show the new contents. For request 200 the result
 * is only checked for a validation error message to log.
 */
package com.cyromex.alumnus.stickerapp.maker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.example.samplestickerapp.StickerImage;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackErrorDialog;
import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.StickerPackRegistry;

import java.util.ArrayList;
import java.util.List;

public class CustomSpdActivity extends StickerPackErrorDialog {

    private View whatsAppButton;
    StickerPack stickerPack;
    private List<StickerImage> stickerList;
    private int requestCount = 0;

    /**
     * Sends the enable-sticker-pack action with the pack id, name and this app's content provider
     * authority. If no app handles the action, a toast is shown instead of the exception
     * propagating.
     */
    void addToWhatsApp(StickerPack pack) {

        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        Log.w("IS IT A NEW IDENTIFIER?", pack.getIdentifier());
        intent.putExtra("sticker_pack_id", pack.getIdentifier());
        intent.putExtra("sticker_pack_authority", "com.cyromex.alumnus.stickerapp.stickercontentprovider");
        intent.putExtra("sticker_pack_name", pack.getName());
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT is what makes the persistable URI permission taken on the result
     * possible.
     */
    private void pickImages() {
        Intent browse = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        browse.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        browse.setType("image/*");

        startActivityForResult(browse, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                String message = data.getStringExtra("validation_error");
                if (message != null) {
                    Log.e("CustomSpdActivity", "Validation failed:" + message);
                }
            }
        } else if (requestCode == 3000) {

                // A cancelled picker returns null data, so the pack is left unchanged and the
                // activity is not restarted.
                if (data != null) {

                    // With multiple selection the URIs arrive in ClipData, while a single pick may
                    // arrive only through getData, so both paths are handled.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();

                        for (int i = 0; i < clipData.getItemCount(); i++) {

                            ClipData.Item item = clipData.getItemAt(i);
                            Uri fileUri = item.getUri();
                            // The persistable grant keeps the image URI readable after the app
                            // restarts.
                            getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            stickerPack.addSticker(fileUri, this);

                        }
                    } else {
                        Uri fileUri = data.getData();
                        getContentResolver().takePersistableUriPermission(fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        stickerPack.addSticker(fileUri, this);

                        Log.d("CustomSpdActivity", "onActivityResult: uri"+fileUri);
                        Log.d("CustomSpdActivity", "onActivityResult: "+stickerPack.getStickers().toString()+stickerPack.getStickers().size());

                    }

                    // Finishing and restarting with the same intent rebuilds the screen, looking
                    // the pack up again by the same id.
                    finish();
                    startActivity(getIntent());

                }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_spd_activity);

        stickerPack = StickerPackRegistry.findPackById(getIntent().getStringExtra("sticker_pack"));
        stickerList = new ArrayList<>();

        // Results of the picker come back in onActivityResult under request 3000.
        findViewById(R.id.add_sticker_to_pack).setOnClickListener(view -> pickImages());

        whatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        whatsAppButton.setOnClickListener(new AddToWhatsAppListener(this));
    }
}
