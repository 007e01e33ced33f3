/*
 * Every operation goes through select, which keeps the rows whose id equals a numeric last path
 * segment and, when a selection is given, whose named column equals the first argument; mRows
 * keeps insertion order.
 */
package standin;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks; the runs
 * register it. Rows live in memory, each naming a real file under external storage: insert keeps a
 * row, query answers the asked columns (a "column=?" selection included), openFile opens the row's
 * file, delete removes rows and files, and the delete request removes its items at once, as the
 * system does once the user has confirmed.
 */
public class MediaProviderStandIn extends ContentProvider {

    private final Map<Long, ContentValues> mRows = new LinkedHashMap<>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String name = values.getAsString(MediaColumns.DISPLAY_NAME);
        String mime = values.getAsString(MediaColumns.MIME_TYPE);
        if (!name.contains(".") && "video/mp4".equals(mime)) name += ".mp4";
        if (!name.contains(".") && "image/jpeg".equals(mime)) name += ".jpg";
        String relativePath = values.getAsString(MediaColumns.RELATIVE_PATH);
        if (relativePath == null || relativePath.isEmpty()) relativePath = collectionFolder(uri);
        long id = mNextId++;
        row.put(MediaColumns._ID, id);
        row.put(MediaColumns.DISPLAY_NAME, name);
        row.put(MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(), relativePath), name).getPath());
        mRows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike Android, where a null projection returns every column, a null projection here
        // throws. sortOrder is ignored, so rows come back in insertion order.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : select(uri, selection, selectionArgs)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> rows = select(uri, null, null);
        if (rows.isEmpty()) throw new FileNotFoundException(uri.toString());
        File file = new File(rows.get(0).getAsString(MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode) | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = select(uri, selection, selectionArgs);
        for (ContentValues row : rows) {
            new File(row.getAsString(MediaColumns.DATA)).delete();
            mRows.remove(row.getAsLong(MediaColumns._ID));
        }
        return rows.size();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) return null;
        ClipData items = extras.getParcelable("clip_data");
        for (int i = 0; i < items.getItemCount(); i++) delete(items.getItemAt(i).getUri(), null, null);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike the real provider, update changes no row and always returns 0.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        List<ContentValues> rows = select(uri, null, null);
        return rows.isEmpty() ? null : rows.get(0).getAsString(MediaColumns.MIME_TYPE);
    }

    /** The rows an item uri names, or a collection's rows that meet a "column=?" selection. */
    private List<ContentValues> select(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = new ArrayList<>();
        String last = uri.getLastPathSegment();
        boolean isItem = last != null && last.matches("\\d+");
        for (ContentValues row : mRows.values()) {
            if (isItem && row.getAsLong(MediaColumns._ID) != Long.parseLong(last)) continue;
            if (selection != null) {
                // Only a single "column=?" selection is understood, compared with
                // selectionArgs[0]. The real provider accepts a full SQL where clause.
                String column = selection.replace("=?", "").trim();
                if (!selectionArgs[0].equals(row.getAsString(column))) continue;
            }
            rows.add(row);
        }
        return rows;
    }

    private static String collectionFolder(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String collection = segments.size() > 1 ? segments.get(1) : "";
        if (collection.equals("video")) return Environment.DIRECTORY_MOVIES;
        if (collection.equals("images")) return Environment.DIRECTORY_PICTURES;
        return Environment.DIRECTORY_DOWNLOADS;
    }
}
