/*
 * Serves media-store rows from memory to code under test once install() registers it for
 * MediaStore.AUTHORITY: insert adds a copy of the values with an id and a DATA path, query lists
 * live rows newest first, and openFile, update and delete find their row through the uri's id.
 */
package com.netease.messiah;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: rows in memory, files under the cache dir, newest row first.
 * A deleted row keeps its place, empty, so that the ids stay.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Index i holds the row with id i + 1.
     */
    final List<ContentValues> rows = new ArrayList<>();

    static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // The third insert gets id 3 at index 2; deletes leave nulls and never shrink the list, so
        // no id is reused.
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        // RELATIVE_PATH and DISPLAY_NAME must be set: Movies/x and a.mp4 give
        // <cache>/Movies/x/a.mp4, and only the directory is made, not the file.
        File dir = new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        rows.add(row);
        Uri item = ContentUris.withAppendedId(uri, rows.size());
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Selection, args and sort order are ignored; the projection must not be null, and a
        // column a row lacks reads as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i) == null) { // deleted
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = rows.get(i).get(projection[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(row(uri).getAsString(MediaStore.MediaColumns.DATA));
        // A write mode lets parseMode create the file at DATA; reading a never-written file throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        row(uri).putAll(values);
        return 1;
    }

    ContentValues row(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        rows.set((int) ContentUris.parseId(uri) - 1, null);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
