/*
 * Serves files bundled in the app's assets through a read-only content provider, naming each asset
 * by the URI path without its leading slash. onCreate caches the AssetManager, which the open and
 * query methods share. Opening returns an asset descriptor or throws FileNotFoundException with a
 * localized message. Query returns one row with the name, MIME type and, when the length can be
 * read, the size. Delete, insert and update change nothing.
 */
package com.prisanex.model.kamaranak;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Formats the app's unable_to_open_file string with the URI, so every open failure shares one
     * message.
     */
    private static String openErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same type is given for every URI, matching the MIME column that query reports.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // openFd only works on assets stored uncompressed in the package; for compressed ones it
        // throws IOException.
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        final String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1); // Skip leading /
        if (assetName == null) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // The lookup matches openAssetFile; mimeTypeFilter and opts are ignored, so any requested
        // type gets the raw asset.
        final String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1); // Skip leading /
        if (assetName == null) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
        try {
            return assetManager.openFd(assetName);
        } catch (IOException e) {
            throw new FileNotFoundException(openErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String assetName = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1); // Skip leading /
        // Stays 0 when the path is empty or the asset cannot be opened, and the query then returns
        // no SIZE column.
        long fileSize = 0;
        if (assetName != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assetManager.openFd(assetName);
                if (assetFileDescriptor != null) {
                    fileSize = assetFileDescriptor.getLength();
                    // The descriptor is opened only to read its length, so it is closed straight
                    // away.
                    assetFileDescriptor.close();
                }
            }
            catch (IOException e) { /* ignore */ }
        }
        MatrixCursor matrixCursor;
        // An asset whose real length is 0 also takes this branch.
        if (fileSize == 0) {
            matrixCursor = new MatrixCursor(new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA,
            });
            // DATA holds only the last path segment, not a file path; for example,
            // .../photos/a.jpg gives "a.jpg" for both name and DATA.
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else {
            matrixCursor = new MatrixCursor(new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA,
            });
            matrixCursor.addRow(new Object[]{
                    uri.getLastPathSegment(),
                    fileSize,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
