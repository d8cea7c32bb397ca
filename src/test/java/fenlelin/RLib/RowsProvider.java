/*
 * In-memory content provider whose query returns a MatrixCursor built from the static columns and
 * rows, so a test sets both before it queries. Insert appends a row holding the next 1-based id,
 * delete empties the list and reports how many rows it dropped, and update changes nothing but
 * reports the row count. The static state outlives a single test, so each user must reset it.
 */
package fenlelin.RLib;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/** Test helper: a content provider answering a query with the rows a test puts in. */
public class RowsProvider extends ContentProvider {
    /**
     * Not final, so a test can swap in its own schema; every row must have exactly one value per
     * column, or MatrixCursor.addRow throws.
     */
    static String[] columns = {"_id"};
    static final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With two rows already present the new row gets id 3, and the returned URI ends in /3.
        rows.add(new Object[] {rows.size() + 1});
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return rows.size();
    }
}
