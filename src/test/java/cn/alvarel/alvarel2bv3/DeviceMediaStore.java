/*
 * An in-memory media provider for Robolectric, registered under MediaStore.AUTHORITY, that maps
 * content URIs onto two tables of the same shape, images and video. install() registers it, and
 * onCreate builds the tables. Every CRUD method passes its URI through table(), which picks the
 * table from the second path segment, and through where(), which adds an _id filter when the URI
 * has a fourth segment. That way a collection URI and an item URI share one code path. add()
 * writes real bytes under external storage and then inserts the row through the resolver, so
 * openFile on the returned URI opens that file.
 */
package cn.alvarel.alvarel2bv3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store (the "media" provider), which Robolectric lacks: the images and videos on the device,
 * one row each, whose _data is the file. Apps query it, insert into it (MediaStore.Images.Media.insertImage writes
 * the new picture through openFile) and update or delete rows.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Both tables use this column list. The AUTOINCREMENT _id becomes the id appended to inserted
     * URIs, and is_pending defaults to 0, so rows inserted without it read as not pending.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
            + "bucket_id TEXT, bucket_display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER, "
            + "is_pending INTEGER DEFAULT 0)";

    /**
     * Created in onCreate and held only by this instance, so each installed provider starts with
     * empty tables.
     */
    private SQLiteDatabase db;

    /** Puts the media store on the device (as the system does), empty. */
    public static DeviceMediaStore install() {
        // setupContentProvider creates the instance, runs onCreate and binds it to the media
        // authority, so resolver calls on media URIs reach it.
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null cursor factory here gives an in-memory database with the default factory. Nothing
        // goes to disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    /** A file taken or saved on the device at that time (seconds), with content: written and scanned into the store. */
    public Uri add(Uri collection, String path, String mimeType, long dateAdded, byte[] content) throws IOException {
        // path is relative to the external storage directory. Parent directories are made first so
        // a nested path can be written, and the bytes land before the row exists.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        // Only _data, mime type and date added are set here. The resolver dispatches to insert
        // below, which derives the name and bucket columns and returns the collection URI with the
        // new _id appended.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /**
     * Fewer than three segments, or a second segment other than images or video, throws
     * IllegalArgumentException. For example, segments external, video, media give video, and a
     * fourth id segment does not change the table.
     */
    private static String table(Uri uri) {
        if (uri.getPathSegments().size() < 3) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        switch (uri.getPathSegments().get(1)) {
            case "images":
                return "images";
            case "video":
                return "video";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * With exactly three segments the caller's selection passes through, null included. Otherwise
     * the last segment is parsed as the id and ANDed in front of a parenthesised selection, so an
     * OR inside it cannot widen the match. For segments external, images, media, 7 and selection
     * mime_type=? the result is _id=7 AND (mime_type=?).
     */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // query, update and delete all resolve the table and the where clause the same way, so an
        // item URI limits each of them to one row.
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copying the values keeps the derived columns below out of the caller's map.
        ContentValues row = new ContentValues(values);
        // Without _data, the path is the public Movies or Pictures directory, chosen by table,
        // joined with the caller's display name. In that case DISPLAY_NAME must be present.
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = Environment.getExternalStoragePublicDirectory(
                    "video".equals(table(uri)) ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
            row.put(MediaStore.MediaColumns.DATA, new File(dir, row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        // The display name is always reset to the file name of _data.
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // bucket_id is the decimal String.hashCode of the lowercased parent path, so files in one
        // directory share a bucket whatever the case of the path. bucket_display_name is that
        // directory's own name, for example Pictures.
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // db.insert returns the new row id, and that id is appended to the given URI to give the
        // item URI.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the stored mime_type column. For a collection URI the first row's
        // type is returned, and when no row matches the result is null.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The path is read from _data. A URI matching no row throws FileNotFoundException.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            // Parent directories are created so a write mode can create the file, as when
            // insertImage writes after insert. parseMode turns strings such as w or rw into open
            // flags.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
