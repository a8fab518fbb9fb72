/*
 * Serves a test-controlled table as a content provider. query returns every row a test has put in
 * rows, under the names in columns, whatever Uri, projection, selection or sort order is asked
 * for. call answers with a file Uri built from its argument, and the write methods change nothing
 * and report nothing changed.
 */
package com.eltetec.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store or contacts: the rows a test puts in, whatever is asked.
 */
public class DeviceRows extends ContentProvider {
    /**
     * Must be set before the first query because it becomes the cursor's column list. Each
     * Object[] in rows needs one value per name here, since MatrixCursor.addRow rejects a row of
     * another length.
     */
    public String[] columns;
    public final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh cursor is built on every query, so rows added after one query show up in the
        // next.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * The media scan of a new file: for an app targeting below 30 the framework has the camera's
     * output file scanned, and the camera then writes to the Uri of that entry, here the file
     * itself.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
