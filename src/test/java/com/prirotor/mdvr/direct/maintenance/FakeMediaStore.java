/*
 * Stands in for the media store provider, keeping an images table in an in-memory SQLite database.
 * When insert is given no file path, it fills one in under the app's cache folder using the
 * display name, and scan adds a row for an existing file as the media scanner would. query keeps
 * its cursor in lastQuery so tests can inspect it; delete removes one row when the URI ends in a
 * numeric id and otherwise applies the selection; update changes nothing and getType always
 * answers image/jpeg.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The phone's media store for the tests: image rows in SQLite (as on a phone), a new row's file
 * named in the cache folder, and the media scanner's part done by {@link #scan}.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;
    /** The cursor of the last query. */
    Cursor lastQuery;

    @Override
    public boolean onCreate() {
        // A null path gives a database in memory, so its rows last only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, _data TEXT, mime_type TEXT)");
        return true;
    }

    /** Indexes a file as the media scanner does. */
    public void scan(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        db.insert("images", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        lastQuery = db.query("images", projection, selection, args, null, null, sortOrder);
        return lastQuery;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the values so the caller's object is not changed by the added path.
        values = new ContentValues(values);
        if (!values.containsKey(MediaStore.Images.Media.DATA)) {
            values.put(MediaStore.Images.Media.DATA, new File(getContext().getCacheDir(),
                    values.getAsString(MediaStore.Images.Media.DISPLAY_NAME)).getAbsolutePath());
        }
        // Always returns an id on the external images URI, whatever URI was passed in.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // A numeric last segment means a single row's URI; the selection is then ignored.
        if (uri.getLastPathSegment().matches("\\d+")) {
            return db.delete("images", "_id=?", new String[] {uri.getLastPathSegment()});
        }
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
