/*
 * Runs the app's screens under Robolectric and checks them end to end: the launcher redirect,
 * loading stored packs, the personal grid, the request to WhatsApp and its replies, the content
 * provider's answers, and an edited image landing in its slot. Stored packs go through the same
 * shared preferences the app reads. The registry's static list is reset before each test so that
 * packs never leak between tests. Where a test needs posted results in place before asserting,
 * background work runs inline and the main looper is idled.
 */
package com.cyromex.alumnus.stickerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyromex.alumnus.stickerapp.cropping.EditPhotoActivity;
import com.example.samplestickerapp.StickerPack;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.soloader.SoLoader;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The personal sticker screens, from the launcher on; the test's own calls play WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    private static final String AUTHORITY = "com.cyromex.alumnus.stickerapp.stickercontentprovider";
    /**
     * The application context, shared with the app, so preferences written here are the ones the
     * screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Put into test mode before any screen with Fresco views starts.
        SoLoader.setInTestMode();
        // Static state outlives a test, so it is replaced with an empty list each time.
        StickerPackRegistry.stickerPacks = new ArrayList<>();
    }

    private void store(StickerPack... packs) {
        // commit() writes synchronously, so the stored book is there before the next screen
        // starts.
        context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).edit()
                .putString("stickerbook", new Gson().toJson(Arrays.asList(packs))).commit();
    }

    @Test
    public void launchOpensThePersonalPackList() throws Exception {
        // AsyncTask work runs inline on the calling thread, so loading finishes before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The entry class is taken from the manifest's launcher intent rather than named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity entry = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the results posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // The launcher screen hands over to the pack list and closes itself.
        assertEquals(PersornalListStickerActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unreadableStorageIsShownAndTheEntryStays() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Not valid JSON, so loading fails.
        context.getSharedPreferences("StickerMaker", Context.MODE_PRIVATE).edit().putString("stickerbook", "{broken").commit();
        PersonalEntry entry = Robolectric.setupActivity(PersonalEntry.class);
        shadowOf(Looper.getMainLooper()).idle();

        // The failure is shown, nothing else starts, and the entry screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load the sticker packs"));
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(entry.isFinishing());
    }

    @Test
    public void packListShowsStoredPacksAndAddPackOpensPersonal() {
        store(new StickerPack("1", "Cats", "Ann", "", "", "", "", ""),
                new StickerPack("2", "Dogs", "Bob", "", "", "", "", ""));
        PersornalListStickerActivity list = Robolectric.setupActivity(PersornalListStickerActivity.class);
        RecyclerView packs = list.findViewById(R.id.rv_personalSticker);

        // One row per stored pack, in stored order, so the second row is Dogs.
        assertEquals(2, packs.getChildCount());
        assertEquals("Dogs", ((TextView) packs.getChildAt(1).findViewById(R.id.sticker_pack_name)).getText());

        // Add pack opens the personal screen and closes the list.
        list.findViewById(R.id.addPackSticker).performClick();
        assertEquals(Personal.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void personalShowsThirtySlotsAndStoresPack100BesideStoredPacks() {
        store(new StickerPack("1", "Cats", "Ann", "", "", "", "", ""));
        // Started twice, yet the book still ends with two packs: pack 100 is stored once, after
        // the pack that was already there.
        Robolectric.setupActivity(Personal.class);
        Personal personal = Robolectric.setupActivity(Personal.class);
        RecyclerView slots = personal.findViewById(R.id.rv_image);

        // Thirty slots in three columns; an empty slot shows the ic_insert_photo placeholder as
        // its background.
        assertEquals(30, slots.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) slots.getLayoutManager()).getSpanCount());
        assertEquals(R.drawable.ic_insert_photo, shadowOf(slots.getChildAt(0).getBackground()).getCreatedFromResId());
        ArrayList<StickerPack> book = StickerBookStorage.loadStickerBook(context);
        assertEquals(2, book.size());
        assertEquals("Cats", book.get(0).getName());
        StickerPack stored = book.get(1);
        assertEquals("100", stored.getIdentifier());
        // Pack 100 is stored with its four stickers.
        assertEquals(4, stored.getStickers().size());
    }

    @Test
    public void personalAsksWhatsAppToAddPack100AndHandlesItsReply() {
        Personal personal = Robolectric.setupActivity(Personal.class);
        // Starting the screen sends the add-pack request at once, with id, authority and name as
        // extras.
        Intent request = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", request.getAction());
        assertEquals("100", request.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, request.getStringExtra("sticker_pack_authority"));
        assertEquals("name100", request.getStringExtra("sticker_pack_name"));

        // A cancel that carries a validation error is only logged under LogPersonal; no dialog
        // appears.
        shadowOf(personal).receiveResult(request, Activity.RESULT_CANCELED,
                new Intent().putExtra("validation_error", "tray too small"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("LogPersonal").stream().anyMatch(l -> l.msg.equals("Validation failed:tray too small")));
        assertNull(personal.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));

        // A cancel without data shows the not-added dialog under the tag sticker_pack_not_added.
        shadowOf(personal).receiveResult(request, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(personal.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));
    }

    @Test
    public void withoutWhatsAppAToastSaysSo() {
        // Starting an activity that nothing resolves now throws, as on a device without WhatsApp.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Robolectric.setupActivity(Personal.class);
        assertEquals(context.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppReadsPack100ThroughTheProvider() throws Exception {
        Robolectric.setupActivity(Personal.class);
        // Emptied after the screen starts; the provider still finds pack 100 without this list.
        StickerPackRegistry.stickerPacks = new ArrayList<>();

        try (Cursor metadata = context.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/metadata/100"), null, null, null, null)) {
            assertTrue(metadata.moveToFirst());
            assertEquals("name100", metadata.getString(metadata.getColumnIndex("sticker_pack_name")));
            assertEquals("publisher", metadata.getString(metadata.getColumnIndex("sticker_pack_publisher")));
        }
        try (Cursor stickers = context.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/stickers/100"), null, null, null, null)) {
            assertEquals(4, stickers.getCount());
            stickers.moveToFirst();
            // The first sticker's row, with its emojis joined by a comma.
            assertEquals("aga1.webp", stickers.getString(stickers.getColumnIndex("sticker_file_name")));
            assertEquals("emoji1,emoji2", stickers.getString(stickers.getColumnIndex("sticker_emoji")));
        }
        byte[] expected = readAll(context.getAssets().open("100/aga1.webp"));
        byte[] served = readAll(context.getContentResolver().openInputStream(Uri.parse("content://" + AUTHORITY + "/stickers_asset/100/aga1.webp")));
        // The provider must serve the asset's bytes unchanged.
        assertTrue(Arrays.equals(expected, served));

        try (Cursor unknown = context.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/metadata/999"), null, null, null, null)) {
            // An unknown id gives an empty cursor, not an error.
            assertEquals(0, unknown.getCount());
        }
    }

    @Test
    public void aPickedStickerIsServedFromItsOwnUri() throws Exception {
        File picked = new File(context.getCacheDir(), "picked.webp");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        StickerPack pack = new StickerPack("p", "Mine", "Me", "", "", "", "", "");
        // addSticker names the first picked sticker sticker1.webp, the name used in the Uri below.
        pack.addSticker(Uri.fromFile(picked), context);
        StickerPackRegistry.addStickerPack(pack);

        byte[] served = readAll(context.getContentResolver().openInputStream(Uri.parse("content://" + AUTHORITY + "/stickers_asset/p/sticker1.webp")));
        // The bytes come from the picked file, not from the assets.
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, served));
    }

    @Test
    public void editedImageLandsInTheTappedSlot() {
        Personal personal = Robolectric.setupActivity(Personal.class);
        // Consumes the WhatsApp request so that the next started activity is the editor.
        shadowOf(personal).getNextStartedActivityForResult();
        RecyclerView slots = personal.findViewById(R.id.rv_image);
        slots.getChildAt(4).performClick();

        Intent edit = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // Two RESULT_OK replies arrive first; the slot must end up with the path from the reply
        // with code 3129, shown as a file Uri.
        shadowOf(personal).receiveResult(edit, Activity.RESULT_OK, null);
        shadowOf(personal).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("urlBitmap", "/data/ok.png").setData(Uri.parse("file:///data/ok.png")));
        shadowOf(personal).receiveResult(edit, 3129, new Intent().putExtra("urlBitmap", "/data/sticker.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((SimpleDraweeView) slots.getChildAt(4)).getController().toString().contains("uri=file:///data/sticker.png"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
