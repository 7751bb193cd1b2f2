/*
 * Exercises the sticker-pack maker under Robolectric by feeding the list screen a pack from shared
 * preferences, the details screen picked image Uris, and the add button packs of different sizes.
 * The test itself delivers picker results and reads the started intents, so no other app runs. All
 * three tests share the static StickerPackRegistry list, which setup empties so that registry
 * indexes are predictable.
 */
package com.cyromex.alumnus.stickerapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.cyromex.alumnus.stickerapp.R;
import com.cyromex.alumnus.stickerapp.StickerPackRegistry;
import com.example.samplestickerapp.StickerImage;
import com.example.samplestickerapp.StickerPack;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The pack maker: its list, a pack's details and the add request; the test's own calls play
 * WhatsApp and the image picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MakerJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The registry list is static and outlives each test, so it is replaced first; indexes
        // read below count from this empty list.
        StickerPackRegistry.stickerPacks = new ArrayList<>();
    }

    @Test
    public void tappingAListedPackMakesANewOneAndOpensIt() {
        StickerPack stored = new StickerPack("100", "Cats", "Ann", "tray", "", "", "", "");
        stored.setStickerImages(Arrays.asList(new StickerImage("aga1.webp", Collections.singletonList("x")),
                new StickerImage("aga2.webp", Collections.singletonList("y"))));
        // Stored as a one-element JSON list under the stickerbook key in the StickerMaker
        // preferences, where the list screen reads it; commit writes synchronously, so the screen
        // sees it on creation.
        context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).edit()
                .putString("stickerbook", new Gson().toJson(Collections.singletonList(stored))).commit();
        CustomSplActivity list = Robolectric.setupActivity(CustomSplActivity.class);
        // Runs work posted to the main thread, so the list has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packs = list.findViewById(R.id.custom_sticker_pack_list);

        LinearLayout previews = packs.getChildAt(0).findViewById(R.id.sticker_pack_preview_row);
        // Each of the stored pack's two stickers shows as one preview in the row.
        assertEquals(2, previews.getChildCount());
        packs.getChildAt(0).performClick();

        // Tapping adds a registry pack at index 1 that copies name and publisher under a fresh
        // identifier, and opens the details screen for that identifier.
        StickerPack made = StickerPackRegistry.getStickerPacks().get(1);
        assertEquals("Cats", made.name);
        assertEquals("Ann", made.publisher);
        assertNotEquals("100", made.getIdentifier());
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomSpdActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(made.getIdentifier(), details.getStringExtra("sticker_pack"));

        Uri icon = Uri.parse("content://media/external/images/media/7");
        // Called directly with request code 2319 and an image Uri; another pack lands at index 2
        // with that Uri, as a string, for its tray image.
        list.onActivityResult(2319, Activity.RESULT_OK, new Intent().setData(icon));
        assertEquals(icon.toString(), StickerPackRegistry.getStickerPacks().get(2).trayImageFile);
    }

    private ActivityController<CustomSpdActivity> details(String id) {
        // setup() runs the details screen through to visible for the pack named in the
        // sticker_pack extra.
        return Robolectric.buildActivity(CustomSpdActivity.class,
                new Intent(context, CustomSpdActivity.class).putExtra("sticker_pack", id)).setup();
    }

    @Test
    public void pickedImagesJoinThePackAndTheScreenReopens() {
        StickerPack pack = new StickerPack("p1", "Mine", "Me", "", "", "", "", "");
        StickerPackRegistry.addStickerPack(pack);
        CustomSpdActivity screen = details("p1").get();

        screen.findViewById(R.id.add_sticker_to_pack).performClick();
        // The add button starts a picker for result; its intent is reused below to deliver both
        // results.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Two Uris arrive as clip data, the form a multi-select picker returns.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://media/1"));
        picked.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(2, pack.getStickers().size());
        // After adding, the screen finishes and starts itself again for the same pack.
        assertTrue(screen.isFinishing());
        assertEquals("p1", shadowOf(screen).getNextStartedActivity().getStringExtra("sticker_pack"));

        CustomSpdActivity reopened = details("p1").get();
        // A single pick comes back as the data Uri instead of clip data and is appended as the
        // third sticker.
        shadowOf(reopened).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/3")));
        assertEquals(3, pack.getStickers().size());
        assertEquals(Uri.parse("content://media/3"), pack.getStickers().get(2).uri);
    }

    @Test
    public void addToWhatsAppNeedsThreeStickers() {
        StickerPack pack = new StickerPack("p2", "Mine", "Me", "", "", "", "", "");
        StickerPackRegistry.addStickerPack(pack);
        pack.addSticker(Uri.parse("content://media/1"), context);
        pack.addSticker(Uri.parse("content://media/2"), context);
        CustomSpdActivity screen = details("p2").get();

        // With only two stickers, the add button shows an Invalid Action dialog and starts
        // nothing.
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        AlertDialog sorry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Invalid Action", shadowOf(sorry).getTitle());
        sorry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal caused by the negative button runs on the main looper, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sorry.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        pack.addSticker(Uri.parse("content://media/3"), context);
        // With a third sticker, the same button starts the enable-pack action for result with the
        // pack's identifier as sticker_pack_id.
        screen.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        assertEquals("p2", request.getStringExtra("sticker_pack_id"));
    }
}
