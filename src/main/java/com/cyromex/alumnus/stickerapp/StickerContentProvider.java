/*
 * Serves WhatsApp's reads of a sticker pack over three URI shapes. metadata/ID and stickers/ID
 * return cursors built row by row from the pack that StickerPackRegistry finds for ID, and
 * stickers_asset/ID/FILE returns the file itself. A picked sticker's bytes come from its own Uri,
 * while an asset sticker's bytes come from ID/FILE in the app's assets. Inserts, deletes and
 * updates always throw, so callers can only read.
 */
package com.cyromex.alumnus.stickerapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.example.samplestickerapp.StickerImage;
import com.example.samplestickerapp.StickerPack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Answers what WhatsApp reads of a pack that it was asked to add: the pack's metadata, its
 * stickers, and each sticker's file, looked up in StickerPackRegistry by the pack's id.
 */
public class StickerContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.cyromex.alumnus.stickerapp.stickercontentprovider";

    /**
     * Codes returned by the matcher; they only need to differ from each other and from NO_MATCH,
     * which is -1.
     */
    private static final int METADATA = 1;
    private static final int STICKERS = 2;
    private static final int STICKER_FILE = 3;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // Each * stands for exactly one path segment, so metadata/ID and stickers/ID carry the
        // pack id last, and stickers_asset carries it second with the file name third.
        matcher.addURI(AUTHORITY, "metadata/*", METADATA);
        matcher.addURI(AUTHORITY, "stickers/*", STICKERS);
        matcher.addURI(AUTHORITY, "stickers_asset/*/*", STICKER_FILE);
        StickerPackRegistry.initialize(getContext());
        // Returning true tells Android the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, selection arguments and sort order are all ignored; every column
        // comes back, in the pack's own order.
        int match = matcher.match(uri);
        if (match != METADATA && match != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Both shapes end with the id, e.g. metadata/100 gives 100. An unknown id leaves pack
        // null, and the cursor then has its columns but no rows.
        StickerPack pack = StickerPackRegistry.findPackById(uri.getLastPathSegment());
        MatrixCursor cursor;
        if (match == METADATA) {
            cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                    "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link",
                    "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website",
                    "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
            if (pack != null) {
                // The two store-link columns are always empty strings.
                cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "",
                        pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite});
            }
        } else {
            cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            if (pack != null) {
                for (StickerImage sticker : pack.getStickers()) {
                    // Emojis are joined with commas, so [emoji1, emoji2] becomes emoji1,emoji2,
                    // and an empty list gives an empty string.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }
        return cursor;
    }

    /**
     * A picked sticker is read from its own Uri; any other file is the asset ID/FILE.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // The segments are [stickers_asset, ID, FILE]; the matcher already required exactly three,
        // so indexes 1 and 2 exist.
        List<String> segments = uri.getPathSegments();
        String identifier = segments.get(1);
        String fileName = segments.get(2);
        StickerPack pack = StickerPackRegistry.findPackById(identifier);
        if (pack != null) {
            for (StickerImage sticker : pack.getStickers()) {
                // Only a sticker that has a Uri is read from it. A name match without a Uri falls
                // through to the assets, and so does an id the registry does not know.
                if (fileName.equals(sticker.imageFileName) && sticker.uri != null) {
                    // Opened read-only through the content resolver, so both file and content Uris
                    // work here.
                    return getContext().getContentResolver().openAssetFileDescriptor(sticker.uri, "r");
                }
            }
        }
        try {
            // The asset path is ID/FILE, e.g. 100/aga1.webp.
            return getContext().getAssets().openFd(identifier + "/" + fileName);
        } catch (IOException e) {
            // openAssetFile may only throw FileNotFoundException, so a failing asset open is
            // rethrown as one with the same message.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
