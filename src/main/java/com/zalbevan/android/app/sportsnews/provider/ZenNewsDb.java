/*
 * Defines the contract for the news database that the provider uses. It gives the file name and
 * schema version passed to the open helper. For the RSS item table it gives the column names, sort
 * orders, CREATE statement, content URIs, matcher path patterns and MIME types. The provider
 * matches incoming URIs against these path patterns and answers getType with the MIME strings
 * built here.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
    public static final String DB_FILE = "${_team?cap_first}News.db";

    /**
     * Raising this number makes the helper run onUpgrade on existing databases; the provider's
     * upgrade logic drops and rebuilds the table for every step except 2 to 3, so stored items are
     * lost.
     */
    public static final int DB_VERSION = 5;

    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";

    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    public static final class RssItemTable implements BaseColumns {

        public static final String TABLE_NAME = "RSS_ITEM";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/rssitems");

        /**
         * Built from the pattern path, so the URI holds a literal '#' rather than a number; the
         * provider uses it only as a change-notification target.
         */
        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/rssitems/limit/#");

        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/rssitems/min");

        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/rssitems/max");

        /**
         * Relative paths registered with the UriMatcher; '#' matches a numeric segment, which the
         * provider reads back by index (1 for the row id, 2 for the limit).
         */
        public static final String PATH_MULTIPLE = "rssitems";
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
        public static final String PATH_SINGLE = "rssitems/#";
        public static final String PATH_MIN_INDEX = "rssitems/min";
        public static final String PATH_MAX_INDEX = "rssitems/max";

        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";

        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/"
                + MIME_ITEM;

        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/"
                + MIME_ITEM;

        public static final String TITLE = "TITLE";

        public static final String LINK = "LINK";

        public static final String DESCRIPTION = "DESCRIPTION";

        public static final String PUB_DATE = "PUB_DATE";

        public static final String CREATOR = "CREATOR";

        public static final String AUTHOR = "AUTHOR";

        public static final String CONTENT = "CONTENT";

        public static final String CATEGORY = "CATEGORY";

        public static final String IS_READ = "IS_READ";

        /**
         * Newest first by publication date, with ascending title breaking ties; PUB_DATE is TEXT,
         * so the order comes from string comparison.
         */
        public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC"
                + ", " + TITLE + " ASC";

        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";

        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

        /**
         * _ID declared INTEGER PRIMARY KEY aliases SQLite's rowid, and the UNIQUE constraint on
         * LINK backs the provider's look-up-by-link deduplication on insert.
         */
        public static final String CREATE_SQL = "CREATE TABLE "
                + TABLE_NAME
                + "( "
                + _ID
                + " INTEGER PRIMARY KEY, "
                + TITLE
                + " TEXT NOT NULL, "
                + LINK
                + " TEXT NOT NULL UNIQUE, "
                + DESCRIPTION
                + " TEXT, "
                + PUB_DATE
                + " TEXT, "
                + CREATOR
                + " TEXT, "
                + AUTHOR
                + " TEXT, "
                + CONTENT
                + " TEXT, "
                + IS_READ
                + " BOOLEAN );";
    }

}
