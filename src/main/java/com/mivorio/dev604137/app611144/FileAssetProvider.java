/*
 * Serves files bundled in the app's assets through content URIs, treating the URI path without its
 * leading slash as the asset name. The AssetManager captured in onCreate is shared by the query
 * and open methods. query returns a one-row metadata cursor, and the asset-file methods return
 * descriptors from AssetManager.openFd. Insert, update and delete change nothing, and every URI is
 * reported as a JPEG.
 */
package com.mivorio.dev604137.app611144;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provider to open files from assets.
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate, which the framework runs before any other provider call, so the other
     * methods use it without a null check.
     */
    private AssetManager assetManager;

    /**
     * Formats the unable_to_open_file string with the URI, using the application instance rather
     * than getContext().
     */
    private static String getOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        // Stays 0 when the path is empty, the asset cannot be opened, or openFd reports zero, and
        // 0 is then treated as an unknown size.
        long length = 0;

        if (path != null && !path.isEmpty()) {
            try {
                AssetFileDescriptor descriptor = assetManager.openFd(path.substring(1));
                if (descriptor != null) {
                    length = descriptor.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed at
                        // once, and a close failure does not affect the length already read.
                        descriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }

        // We don't know the assets length, don't include it.
        String[] columns = length == 0 ? new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"} : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
        // The order of these columns must match the order of values in the row arrays below.
        final MatrixCursor cursor = new MatrixCursor(columns);

        // We don't know the assets length, don't include it.
        if (length == 0) {
            // The display name and _data both get the last path segment, e.g. "a.jpg".
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
            });
        } else {
            cursor.addRow(new Object[]{
                    uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()
            });
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // mimeTypeFilter and opts are not consulted, so this resolves exactly as openAssetFile
            // does.
            return assetManager.openFd(path.substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null || path.isEmpty()) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
        try {
            // Any IOException, including a missing asset, is reported as FileNotFoundException,
            // the exception this method declares.
            return assetManager.openFd(path.substring(1));
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }
}
