/*
 * Exercises the news provider end to end through the application's ContentResolver, so URI
 * matching, default ordering, duplicate handling, observer notification and schema upgrade are
 * checked as a client sees them. Small helpers insert rows, read back titles in cursor order and
 * register observers, and each test composes them and compares title lists. Every test assumes a
 * store that starts empty, which is why the first insert is expected to get id 1.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives ZenNewsProvider as a caller app does: through a ContentResolver, with the provider
 * started by the host from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns whatever the provider returns: the new row URI, the stored row's URI when the link
     * already exists, or null for an empty or missing link.
     */
    private Uri insert(String title, String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, title);
        values.put(RssItemTable.LINK, link);
        values.put(RssItemTable.PUB_DATE, pubDate);
        return resolver.insert(RssItemTable.CONTENT_URI, values);
    }

    /**
     * A null projection asks for every column, and a null selection or sortOrder leaves filtering
     * and ordering to the provider, which for the list URI means newest first.
     */
    private List<String> titles(Uri uri, String selection, String sortOrder) {
        List<String> titles = new ArrayList<>();
        // The cursor is closed even if the column lookup throws.
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow(RssItemTable.TITLE)));
            }
        }
        return titles;
    }

    /** Watches CONTENT_URI; the flag turns true on the first change. */
    private boolean[] observeList() {
        // A one-element array is used because the anonymous observer can only capture effectively
        // final locals, yet onChange must set a flag the test reads.
        boolean[] notified = new boolean[1];
        // With a null Handler, onChange is delivered directly rather than posted, so the test can
        // assert right after the change; descendants are off, so only notifications on CONTENT_URI
        // itself count.
        resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        return notified;
    }

    /** Inserts b, c, a: newest first gives c, a, b; by _ID, b, c, a. */
    private Uri[] insertThree() {
        // Rows get ids 1, 2, 3 in this order, and index 1 is always "c". Since b and a share a
        // date yet a (id 3) lists before b (id 1), ties in the default order go to the later row.
        return new Uri[] {
                insert("b", "http://x/b", "2024-02-01"),
                insert("c", "http://x/c", "2024-03-01"),
                insert("a", "http://x/a", "2024-02-01")
        };
    }

    @Test
    public void startOpensTheDatabase() {
        // An empty cursor, not null, shows the table exists before any insert.
        try (Cursor c = resolver.query(RssItemTable.CONTENT_URI, null, null, null, null)) {
            assertNotNull(c);
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void insertStoresAnArticleOncePerLink() {
        boolean[] notified = observeList();
        // The first row of a fresh store gets _id 1, so its URI is CONTENT_URI with /1 appended.
        Uri first = insert("a", "http://x/a", null);
        assertEquals(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1), first);
        assertTrue(notified[0]);
        // A repeated link returns the existing row's URI and keeps the first title, as the final
        // list shows.
        assertEquals(first, insert("again", "http://x/a", null));
        // Empty and null links are both refused with null and store nothing.
        assertNull(insert("empty", "", null));
        assertNull(insert("missing", null, null));
        assertEquals(Arrays.asList("a"), titles(RssItemTable.CONTENT_URI, null, null));
    }

    @Test
    public void listIsNewestFirstUnlessTheCallerSorts() {
        insertThree();
        // c has the newest date, then a precedes b on their tie.
        assertEquals(Arrays.asList("c", "a", "b"), titles(RssItemTable.CONTENT_URI, null, null));
        // A caller's sort order replaces the default one.
        assertEquals(Arrays.asList("a", "b", "c"),
                titles(RssItemTable.CONTENT_URI, null, RssItemTable.TITLE));
    }

    @Test
    public void limitGivesTheFirstRowsInListOrder() {
        insertThree();
        // The "limit/2" segments cap the rows after the default ordering is applied, giving c and
        // a rather than the two lowest ids.
        assertEquals(Arrays.asList("c", "a"), titles(
                Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"), null, null));
    }

    @Test
    public void readsOneArticle() {
        Uri[] uris = insertThree();
        assertEquals(Arrays.asList("c"), titles(uris[1], null, null));
    }

    @Test
    public void minAndMaxGiveLowestAndHighestId() {
        insertThree();
        // Min and max follow _id, not date: b has id 1 and a has id 3.
        assertEquals(Arrays.asList("b"), titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null));
        assertEquals(Arrays.asList("a"), titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null));
    }

    @Test
    public void updateMarksReadAndNotifiesObservers() {
        Uri[] uris = insertThree();
        // Registered after insertThree, so only the update can set the flag.
        boolean[] notified = observeList();
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, 1);

        assertEquals(1, resolver.update(RssItemTable.CONTENT_URI, read,
                RssItemTable.TITLE + " = ?", new String[] {"b"}));
        assertTrue(notified[0]);
        // On an item URI the selection is combined with the id: row 2 is c, so a title of b
        // matches nothing and 0 rows change.
        assertEquals(0, resolver.update(uris[1], read, RssItemTable.TITLE + " = ?",
                new String[] {"b"}));
        assertEquals(1, resolver.update(uris[1], read, RssItemTable.TITLE + " = ?",
                new String[] {"c"}));
        // Sorting by title keeps the comparison independent of the default date order; a stays
        // unread.
        assertEquals(Arrays.asList("b", "c"),
                titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = 1", RssItemTable.TITLE));
    }

    @Test
    public void deletesOneBySelectionAndAll() {
        Uri[] uris = insertThree();
        // Deleting an item URI removes just that row, b.
        assertEquals(1, resolver.delete(uris[0], null, null));
        assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?",
                new String[] {"c"}));
        assertEquals(Arrays.asList("a"), titles(RssItemTable.CONTENT_URI, null, null));
        insert("d", "http://x/d", null);
        // A null selection on the list URI deletes all remaining rows, a and d, and returns their
        // count.
        assertEquals(2, resolver.delete(RssItemTable.CONTENT_URI, null, null));
        assertEquals(Arrays.asList(), titles(RssItemTable.CONTENT_URI, null, null));
    }

    @Test
    public void reportsDirAndItemTypes() {
        // List and limit URIs report the multiple-row type, while item, min and max URIs, each
        // yielding at most one row, report the single type.
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
                resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE,
                resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7)));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
    }

    @Test
    public void refusesUrisItDoesNotServe() {
        Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "unknown");
        // Unmatched paths throw, and inserting on the max-index URI is refused even though
        // querying it works.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(RssItemTable.CONTENT_MAX_INDEX_URI, new ContentValues()));
    }

    @Test
    public void startUpgradesAnOldDatabase() {
        // A table without the newer columns, at a version one below current and at the provider's
        // own file path, forces the provider's next open to upgrade.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE).getPath();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            old.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT, LINK TEXT)");
            old.execSQL("INSERT INTO RSS_ITEM (TITLE, LINK) VALUES ('old', 'http://x/old')");
            old.setVersion(ZenNewsDb.DB_VERSION - 1);
        }

        // The old row is gone, so the upgrade rebuilds the table instead of carrying data over.
        assertEquals(Arrays.asList(), titles(RssItemTable.CONTENT_URI, null, null));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
        }
    }
}
