/*
 * Stand-in for the phone's media store (not part of the app): README, "Stand-ins".
 * Robolectric's own media provider refuses the "_data" column, as Android does for apps that
 * target Q and later; this app targets 23, where the media store takes it. This provider keeps
 * the external images and videos in an in-memory SQLite database, with "_id" and "_data" as the
 * first two columns, and fills in the bucket of each file's folder, its MIME type from its name
 * and the time it was taken, as the media store does. The tests and
 * the start install it with install().
 */
package com.teltario.rcamera.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

public class MediaStoreDevice extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
            + " title TEXT, _display_name TEXT, datetaken INTEGER, date_added INTEGER,"
            + " mime_type TEXT, orientation INTEGER, latitude REAL, longitude REAL, _size INTEGER,"
            + " duration INTEGER, resolution TEXT, width INTEGER, height INTEGER,"
            + " bucket_id TEXT, bucket_display_name TEXT)";

    private SQLiteDatabase mDatabase;

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreDevice.class, "media");
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE images " + COLUMNS);
        mDatabase.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    /** content://media/external/{images|video}/media[/id] */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            File folder = new File(path).getParentFile();
            row.put("bucket_id", String.valueOf(folder.getPath().toLowerCase().hashCode()));
            row.put("bucket_display_name", folder.getName());
            if (!row.containsKey("mime_type")) {
                String name = path.toLowerCase();
                row.put("mime_type", name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                        : name.endsWith(".3gp") ? "video/3gpp" : name.endsWith(".mp4") ? "video/mp4" : null);
            }
            if (!row.containsKey("datetaken")) {
                row.put("datetaken", System.currentTimeMillis());
            }
        }
        long id = mDatabase.insertOrThrow(table(uri), null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (hasId(uri)) {
            selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return mDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (hasId(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
        }
        return mDatabase.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (hasId(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
        }
        return mDatabase.delete(table(uri), selection, selectionArgs);
    }

    /** One column of the row that the uri names, or null when there is no such row. */
    private String value(Uri uri, String column) {
        Cursor cursor = query(uri, new String[] {column}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The file of an image or video, for reading. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = value(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The MIME type of an image or video row, which the framework checks before it opens one. */
    @Override
    public String getType(Uri uri) {
        return value(uri, "mime_type");
    }
}
