/*
 * Serves the RSS item table through a ContentProvider backed by one SQLite database, which
 * onCreate opens and keeps in a static field. Every entry point runs the request URI through a
 * shared UriMatcher. It maps the matched code to a table, filter, sort order and row limit, and
 * throws IllegalArgumentException for unknown URIs. Inserts are deduplicated by article link. Each
 * insert, update and delete then notifies observers of the collection and limit URIs, so cursors
 * returned by query, which watch their own request URI, can reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.BuildConfig;
import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {

	public static final String AUTHORITY = BuildConfig.APPLICATION_ID + ".provider";

    private static final String TAG = ZenNewsProvider.class.getSimpleName();

	/**
	 * Public and static, so the handle set by onCreate is shared by every instance and caller in
	 * the process; all queries and writes go through it.
	 */
	public static SQLiteDatabase mDb;

    /**
     * Match codes returned by URI_MATCHER; every switch below branches on them.
     */
    private static final int TYPE_RSSITEM_MULTI = 0;

    private static final int TYPE_RSSITEM_SINGLE = 1;

    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;

    private static final int TYPE_RSSITEM_MIN = 3;

    private static final int TYPE_RSSITEM_MAX = 4;

    private static UriMatcher URI_MATCHER = null;

    static {
        // Built once when the class loads; any URI not added here matches NO_MATCH and falls to
        // the default branches.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE,
                TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE,
                TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY,
                ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT,
                TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY,
                ZenNewsDb.RssItemTable.PATH_MIN_INDEX,
                TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY,
                ZenNewsDb.RssItemTable.PATH_MAX_INDEX,
                TYPE_RSSITEM_MAX);
    }

    @Override
	public boolean onCreate() {
    	// Opening through the helper creates or upgrades the database file before the first
    	// request is served.
    	mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		return (mDb != null);
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		case TYPE_RSSITEM_SINGLE:
        // Min and max resolve to at most one row, so they share the single-item type.
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		return type;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        String limit = null;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_SINGLE:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // The '#' in the pattern makes this segment numeric, e.g. rssitems/42 has segments
            // [rssitems, 42] and gives the filter _ID = 42.
            qb.appendWhere(ZenNewsDb.RssItemTable._ID + " = "
                            + uri.getPathSegments().get(1)
            );
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			break;
        // Limit 1 with ascending id returns the row with the smallest id; the max case mirrors
        // this with descending order.
        case TYPE_RSSITEM_MIN:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            limit = "1";
            orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            break;
        case TYPE_RSSITEM_MAX:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            limit = "1";
            orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            break;
		case TYPE_RSSITEM_MULTI_LIMIT:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // For rssitems/limit/20 the segments are [rssitems, limit, 20], so the limit is "20".
            limit = uri.getPathSegments().get(2);
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// A non-empty sort order from the caller replaces the default chosen above.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(mDb, projection, selection, selectionArgs, null,
				null, orderBy, limit);
	    // Links the cursor to the request URI, so a later notifyChange for it lets the cursor's
	    // observers reload.
	    c.setNotificationUri(getContext().getContentResolver(), uri);
	    return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Works on a copy of the caller's values, or on an empty set when none are given, so the
		// caller's object is left unchanged.
		ContentValues contentValues;
		if (initialValues == null) {
			contentValues = new ContentValues();
		} else {
			contentValues = new ContentValues(initialValues);
		}
		
		// When no link is given, rowId stays 0, so no insert runs and null is returned; a link
		// that is already stored yields its existing id instead of a second row.
		long rowId = 0;
		Uri resultUri = null;
		switch (URI_MATCHER.match(uri)) {

		case TYPE_RSSITEM_MULTI:
			String link = contentValues
					.getAsString(ZenNewsDb.RssItemTable.LINK);
			if (!TextUtils.isEmpty(link)) {
				rowId = findArticleByLink(link);
			}
			// Only a link not yet stored reaches the insert; SQLiteDatabase.insert returns -1 on
			// failure, which also ends in a null result.
			if (rowId < 0) {
				rowId = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "",
						contentValues);
			}

			resultUri = ZenNewsDb.RssItemTable.CONTENT_URI;
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(resultUri, rowId);
			} else {
				resultUri = null;
			}
			break;		
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		// Observers are notified even when nothing was written.
		notifyQueryUris();

		return resultUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values,
					selection, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			// Combines the id from the path with any caller selection, e.g. rssitems/7 with
			// selection IS_READ=0 gives _ID=7 AND (IS_READ=0); selectionArgs bind only to the
			// caller's placeholders, because the id is inlined.
			StringBuilder where = new StringBuilder(
					ZenNewsDb.RssItemTable._ID);
			where.append("=");
			where.append(uri.getPathSegments().get(1));
			if (!TextUtils.isEmpty(selection)) {
				where.append(" AND (");
				where.append(selection);
				where.append(")");
			}
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values,
					where.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);		
		}
		notifyQueryUris();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			// A null selection on the collection URI removes every row in the table.
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME,
					selection, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			// Builds the same id-plus-selection filter as update.
			StringBuilder where = new StringBuilder(
					ZenNewsDb.RssItemTable._ID);
			where.append("=");
			where.append(uri.getPathSegments().get(1));
			if (!TextUtils.isEmpty(selection)) {
				where.append(" AND (");
				where.append(selection);
				where.append(")");
			}
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME,
					where.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);		
		}
		notifyQueryUris();
		return count;
	}

	/**
	 * Opens the database file named in ZenNewsDb at DB_VERSION; the framework calls onCreate for a
	 * new file and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO) {
				Log.i(TAG, "[DatabaseHelper.onCreate()]");
			}
			db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the step from 2 to 3 keeps the table and just empties it; every other version
			// pair, such as 4 to 5 or 2 to 5, drops the table and rebuilds it from the current
			// CREATE_SQL.
			if (newVersion == 3 && oldVersion == 2) {
				db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
				if (Config.INFO) {
					Log.i(TAG,
							"[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in "
									+ ZenNewsDb.RssItemTable.TABLE_NAME);
				}				
			} else {
				db.execSQL("DROP TABLE IF EXISTS "
						+ ZenNewsDb.RssItemTable.TABLE_NAME);
				onCreate(db);
				if (Config.INFO) {
					Log.i(TAG,
							"[DatabaseHelper.onUpgrade()] v1 -> v3 drop table "
									+ ZenNewsDb.RssItemTable.TABLE_NAME);
				}				
			}
		}
	}

    // Returns the row id of the article with the given link, or -1 if none exists.
    private long findArticleByLink(String link) {
        long rowId = -1;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
        // appendWhereEscapeString quotes and escapes the link, so a link that contains an
        // apostrophe still forms valid SQL.
        qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
        qb.appendWhereEscapeString(link);
        Cursor c = qb.query(
                mDb, new String[] {
                        ZenNewsDb.RssItemTable._ID
                }, null, null, null, null, null
        );
        if (c != null) {
            // LINK is UNIQUE, so at most one row can match; the cursor is closed whether or not a
            // row was found.
            if (c.moveToFirst()) {
                rowId = c.getLong(c
                        .getColumnIndex(ZenNewsDb.RssItemTable._ID)
                );
            }
            c.close();
        }
        return rowId;
    }

    /**
     * Signals both the collection URI and the limit pattern URI, with no observer excluded, after
     * each insert, update and delete.
     */
    private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);
    }
}
