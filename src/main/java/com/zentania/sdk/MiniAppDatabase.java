/*
 * Stores mini app records in one SQLite table and converts them to and from rows. The
 * MiniAppColumn enum drives the layout: onCreate builds the table from it, queries read cursors by
 * each column's index, and toContentValues and fromCursor map record fields to the same columns in
 * matching pairs. Every read and write method gets the helper's database, works under one static
 * lock and closes the connection before returning, so these calls from different threads run one
 * at a time. A change of schema version drops the table and every stored record before rebuilding
 * it.
 */
package com.zentania.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

class MiniAppDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ZentaniaDatabase";

    /**
     * Raising this number makes onUpgrade run on existing databases, which discards all stored
     * mini apps.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String TABLE_NAME = "MiniApps";

    /**
     * Static, so it serialises access across every instance of this helper; Java monitors are
     * reentrant, which lets save call insert while already holding it.
     */
    private static final Object LOCK = new Object();

    /**
     * Declaration order must match columnIndex: onCreate emits columns in declaration order and
     * getAllMiniApps reads a SELECT * cursor by columnIndex, so reordering either misaligns every
     * field read. Each constant's name is also its SQL column name.
     */
    private enum MiniAppColumn {
        APP_ID(0, "NUMERIC PRIMARY KEY"), CLASS_NAME( 1, "TEXT"), ICON( 2, "BLOB"),
        APP_DATA(3, "BLOB"), PACKAGE_NAME( 4, "TEXT"), MINI_APP_TYPE( 5, "INTEGER"),
        NOTIFICATION_BADGE_NUM( 6, "INTEGER"), CONTENT_TITLE( 7, "TEXT"),
        CONTENT_TEXT(8, "TEXT"), DATE_WHEN(9, "NUMERIC"), LED_ARGB(10, "INTEGER"),
        LED_OFF_MS(11, "INTEGER"), LED_ON_MS(12, "INTEGER"), SOUND(13, "TEXT"),
        VIBRATE(14, "TEXT"), NOTIFICATION_ID(15, "INTEGER"), DATE_ADDED(16, "NUMERIC"),
        DATE_LAST_NOTIFIED(17, "NUMERIC"), IS_VISIBLE_ON_FULL_SCREEN(18, "INTEGER"),
        IS_DISMISSIBLE(19, "INTEGER"), FILTER_LIST_TYPE(20, "INTEGER"), FILTERS(21, "TEXT"),
        BUBBLE_BACKGROUND_COLOR(22, "INTEGER"), NOTIFICATION_TEXT(23, "TEXT"),
        CONTENT_INTENT(24, "TEXT");

        private int columnIndex;
        private String sqlType;

        MiniAppColumn(int columnIndex, String sqlType) {
            this.columnIndex = columnIndex;
            this.sqlType = sqlType;
        }

    }
    /**
     * Used for error reporting and as the class loader source when the extras Bundle is read back.
     */
    private Context context;

    public MiniAppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    /**
     * Called by SQLiteOpenHelper when the database file is first created, and from onUpgrade after
     * the table is dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // A comma follows every column but the last: with 25 columns, i runs from 1 to 25 and the
        // comma is skipped only at 25, giving "APP_ID NUMERIC PRIMARY KEY,CLASS_NAME
        // TEXT,...,CONTENT_INTENT TEXT".
        StringBuilder sb = new StringBuilder();
        int i = 1;
        for (MiniAppColumn column : MiniAppColumn.values()) {
            // Appending the enum constant uses its default toString, which is the constant's name.
            sb.append(column).append(" ").append(column.sqlType);
            if (MiniAppColumn.values().length != i++) {
                sb.append(",");
            }
        }
        String createTableSql = "CREATE TABLE " + TABLE_NAME + "("
                + sb.toString()
                + ")";
        synchronized (LOCK) {
            db.execSQL(createTableSql);
        }
    }

    /**
     * Both version numbers are ignored: any version change removes every stored row and recreates
     * the table empty, so no record is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

        synchronized (LOCK) {

            logInfo("<344>");

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        // Creating tables again
        onCreate(db);
    }

    /**
     * Adds a new row; SQLiteDatabase.insert returns -1 instead of throwing when a row can't be
     * added, such as on an existing APP_ID, and that result is not used here, so save handles
     * records that may already be stored.
     */
    void insert(MiniAppRecord miniApp) {
        synchronized (LOCK) {
            // getWritableDatabase hands back the helper's cached connection, and it is closed
            // again before LOCK is released, so no other method of this class is using it at that
            // moment.
            SQLiteDatabase db = this.getWritableDatabase();

            db.insert(TABLE_NAME, null, toContentValues(miniApp));
            db.close(); // Closing database connection
        }
    }
    /**
     * Upsert by APP_ID: an update runs first and an insert follows only when no row matched.
     * Example: for appId 42 with no stored row, update returns 0 and insert adds the row; if the
     * row exists, update returns 1 and nothing is inserted.
     */
    void save(MiniAppRecord miniApp) {
        int numberOfUpdatedRecords = 0;
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = toContentValues(miniApp);

            numberOfUpdatedRecords = db.update(TABLE_NAME, values, MiniAppColumn.APP_ID.name() + " = ?",
                    new String[]{String.valueOf(miniApp.miniApp.appId)});
            db.close(); // Closing database connection

            // The update's connection is already closed; insert opens its own and re-enters LOCK,
            // so no other method of this class can run between the update and the insert.
            if (numberOfUpdatedRecords == 0) {
                insert(miniApp);
            }
        }

    }

    /**
     * Changes only the badge column of one row and returns how many rows changed: 0 when appId
     * isn't stored, and at most 1 because APP_ID is the primary key.
     */
    int updateBadgeNumber(long appId, int number) {
        int updatedID;
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(MiniAppColumn.NOTIFICATION_BADGE_NUM.name(), number);

            updatedID = db.update(TABLE_NAME, values, MiniAppColumn.APP_ID.name() + " = ?",
                    new String[]{String.valueOf(appId)});
            db.close(); // Closing database connection
        }
        return updatedID;
    }

    /**
     * Returns null when no row has this appId.
     */
    MiniAppRecord getMiniAppById(long appId) {
        MiniAppRecord miniApp = null;

        // Each column name is placed at its columnIndex, so cursor positions match what fromCursor
        // reads.
        String[] projection = new String[MiniAppColumn.values().length];
        for (MiniAppColumn column : MiniAppColumn.values()) {
            projection[column.columnIndex] = column.name();
        }

        String selection = MiniAppColumn.APP_ID + "=?";
        String[] selectionArgs = { String.valueOf(appId) };
        Cursor cursor;
        synchronized (LOCK) {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    miniApp = fromCursor(cursor);
                }
            } finally {
                // The cursor and the connection are both closed even when fromCursor throws.
                cursor.close();
                db.close(); // Closing database connection
            }
        }
        return miniApp;
    }

    /**
     * Returns every stored record, or an empty list when the table has no rows.
     */
    ArrayList<MiniAppRecord> getAllMiniApps() {
        ArrayList<MiniAppRecord> miniAppList = new ArrayList<MiniAppRecord>();
        // Select All Query
        synchronized (LOCK) {
            // SELECT * returns columns in table order, which equals columnIndex order only because
            // onCreate built the table in enum declaration order.
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            try {
                if (cursor.moveToFirst()) {
                    do {
                        miniAppList.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
                db.close(); // Closing database connection
            }

        }
        return miniAppList;
    }

    /**
     * Returns the records whose stored type is 3 or 6, each built as in getAllMiniApps; the list
     * is empty when none match.
     */
    ArrayList<MiniAppRecord> getPersistentAndHomeMiniApps() {
        ArrayList<MiniAppRecord> miniAppList = new ArrayList<MiniAppRecord>();
        String[] projection = new String[MiniAppColumn.values().length];
        for (MiniAppColumn column : MiniAppColumn.values()) {
            projection[column.columnIndex] = column.name();
        }

        // Mini app types 3 (persistent) and 6 (home)
        String selection = MiniAppColumn.MINI_APP_TYPE + " IN( ?, ?)";
        String[] selectionArgs = { String.valueOf(3), String.valueOf(6)};

        synchronized (LOCK) {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);

            // looping through all rows and adding to list
            try {
                if (cursor.moveToFirst()) {
                    do {
                        miniAppList.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
                db.close(); // Closing database connection
            }

        }
        return miniAppList;
    }


     /**
      * Removes the row for appId; an appId that isn't stored changes nothing and raises no error.
      */
     void deleteMiniApp(long appId) {
         synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();

             db.delete(TABLE_NAME, MiniAppColumn.APP_ID + " = ?", new String[]{String.valueOf(appId)});
             db.close(); // Closing database connection
         }
    }

    /**
     * Removes every record whose type is neither 3 nor 6, keeping exactly the set that
     * getPersistentAndHomeMiniApps returns, and gives back the number of rows deleted.
     */
    int deleteUnlistedMiniApps() {
        int numberOfDeletedRecords = 0;
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();

            String selection = MiniAppColumn.MINI_APP_TYPE + " NOT IN( ?, ?)";
            String[] selectionArgs = {String.valueOf(3), String.valueOf(6)};

            numberOfDeletedRecords = db.delete(TABLE_NAME, selection, selectionArgs);
            db.close(); // Closing database connection
        }
        return numberOfDeletedRecords;

    }

    /**
     * Removes every row while keeping the table itself.
     */
    int deleteAll(){
        int numberOfDeletedRecords = 0;
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();
            numberOfDeletedRecords = db.delete(TABLE_NAME, null, null);
            db.close(); // Closing database connection
        }
        return numberOfDeletedRecords;
    }

    /**
     * Maps one record onto the column layout that fromCursor reads back. Column names don't
     * describe every field they hold: LED_ARGB takes notificationPriority, LED_OFF_MS
     * notificationDefaults, LED_ON_MS notificationFlags, NOTIFICATION_ID ledColor and
     * IS_VISIBLE_ON_FULL_SCREEN persistent; fromCursor reads the same pairs, so each value returns
     * to the field it came from.
     */
    private ContentValues toContentValues(MiniAppRecord miniAppRecord) {
        ContentValues cv = new ContentValues();
        cv.put(MiniAppColumn.APP_ID.name(), miniAppRecord.miniApp.appId);
        cv.put(MiniAppColumn.CLASS_NAME.name(), miniAppRecord.miniApp.activityClassName);
        cv.put(MiniAppColumn.ICON.name(), miniAppRecord.miniApp.icon);
        cv.put(MiniAppColumn.BUBBLE_BACKGROUND_COLOR.name(), miniAppRecord.miniApp.bubbleBackgroundColor);
        if (miniAppRecord.miniApp.contentExtras != null) {
            // The extras Bundle is written into a Parcel and its marshalled bytes are stored in
            // the APP_DATA blob; fromCursor unmarshalls them with the same Parcel API.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            Parcel parcel = Parcel.obtain();
            miniAppRecord.miniApp.contentExtras.writeToParcel(parcel, 0);
            try {
                data.write(parcel.marshall());
                parcel.recycle();
            } catch (IOException e) {
                ErrorLogger.reportCrash(context, e);
                // A failure here aborts the whole conversion, so no row is written for this
                // record.
                throw new ZentaniaException("Error reading mini app data", e);
            }

            cv.put(MiniAppColumn.APP_DATA.name(), data.toByteArray());
        } else {
            cv.putNull(MiniAppColumn.APP_DATA.name());
        }
        // The intent is stored as an intent-scheme URI string, and fromCursor parses it back with
        // the same flag.
        cv.put(MiniAppColumn.CONTENT_INTENT.name(), miniAppRecord.miniApp.contentIntent.toUri(Intent.URI_INTENT_SCHEME));

        cv.put(MiniAppColumn.PACKAGE_NAME.name(), miniAppRecord.miniApp.packageName);
        cv.put(MiniAppColumn.MINI_APP_TYPE.name(), miniAppRecord.miniApp.miniAppType);
        cv.put(MiniAppColumn.NOTIFICATION_BADGE_NUM.name(), miniAppRecord.miniApp.notificationBadgeNumber);
        // toString keeps only the characters of these CharSequences, so any styling is not stored
        // and the fields come back as plain Strings.
        cv.put(MiniAppColumn.CONTENT_TITLE.name(), miniAppRecord.miniApp.contentTitle == null ? null : miniAppRecord.miniApp.contentTitle.toString());
        cv.put(MiniAppColumn.CONTENT_TEXT.name(), miniAppRecord.miniApp.contentText == null ? null : miniAppRecord.miniApp.contentText.toString());
        cv.put(MiniAppColumn.NOTIFICATION_TEXT.name(), miniAppRecord.miniApp.notificationText == null ? null : miniAppRecord.miniApp.notificationText.toString());
        // Dates are stored as epoch milliseconds, and a null date as SQL NULL.
        if (miniAppRecord.miniApp.when != null) {
            cv.put(MiniAppColumn.DATE_WHEN.name(), miniAppRecord.miniApp.when.getTime());
        } else {
            cv.putNull(MiniAppColumn.DATE_WHEN.name());
        }
        cv.put(MiniAppColumn.LED_ARGB.name(), miniAppRecord.miniApp.notificationPriority);
        cv.put(MiniAppColumn.LED_OFF_MS.name(), miniAppRecord.miniApp.notificationDefaults);
        cv.put(MiniAppColumn.LED_ON_MS.name(), miniAppRecord.miniApp.notificationFlags);
        cv.put(MiniAppColumn.SOUND.name(), miniAppRecord.miniApp.sound != null ? miniAppRecord.miniApp.sound.toString() : null);
        // The vibration pattern is stored comma-joined: {0, 100, 200} becomes "0,100,200", and a
        // null pattern stays null.
        cv.put(MiniAppColumn.VIBRATE.name(), joinLongs(miniAppRecord.miniApp.vibratePattern));
        cv.put(MiniAppColumn.NOTIFICATION_ID.name(), miniAppRecord.miniApp.ledColor);
        if (miniAppRecord.dateAdded != null) {
            cv.put(MiniAppColumn.DATE_ADDED.name(), miniAppRecord.dateAdded.getTime());
        } else {
            cv.putNull(MiniAppColumn.DATE_ADDED.name());
        }
        if (miniAppRecord.dateLastNotified != null) {
            cv.put(MiniAppColumn.DATE_LAST_NOTIFIED.name(), miniAppRecord.dateLastNotified.getTime());
        } else {
            cv.putNull(MiniAppColumn.DATE_LAST_NOTIFIED.name());
        }
        // Booleans are stored as 1 or 0, and fromCursor treats any non-zero value as true.
        cv.put(MiniAppColumn.IS_VISIBLE_ON_FULL_SCREEN.name(), miniAppRecord.miniApp.persistent);
        cv.put(MiniAppColumn.IS_DISMISSIBLE.name(), miniAppRecord.miniApp.dismissible);
        // Filters are written only for a non-empty list; a null or empty list leaves both columns
        // NULL, so fromCursor returns a record with no filter list at all.
        if ((miniAppRecord.miniApp.applicationFilterList != null)
                && (miniAppRecord.miniApp.applicationFilterList.packageFilters.size() > 0)) {
            cv.put(MiniAppColumn.FILTER_LIST_TYPE.name(), miniAppRecord.miniApp.applicationFilterList.listType);
            cv.put(MiniAppColumn.FILTERS.name(), joinStrings(miniAppRecord.miniApp.applicationFilterList.packageFilters));
        } else {
            cv.putNull(MiniAppColumn.FILTER_LIST_TYPE.name());
            cv.putNull(MiniAppColumn.FILTERS.name());
        }
        return cv;
    }

    /**
     * Builds a record from the cursor's current row, reading every column by columnIndex, so the
     * cursor must carry all columns in enum order. The stored type picks which mini app class to
     * create before the shared fields are filled in, and an unrecognised type is reported through
     * ErrorLogger.
     */
    private MiniAppRecord fromCursor(Cursor cursor) {
        MiniAppRecord app = new MiniAppRecord();
        try {
            int miniAppType = cursor.getInt(MiniAppColumn.MINI_APP_TYPE.columnIndex);
            switch (miniAppType) {
            case 1:
                app.miniApp = new ZentaniaPopOutMiniApp();

                break;
            case 4:
                app.miniApp = new ZentaniaFilteredMiniApp();
                break;
            case 2:
                app.miniApp = new ZentaniaNotificationMiniApp();
                break;
            case 3:
                app.miniApp = new ZentaniaPersistentMiniApp();
                break;
            case 6:
                app.miniApp = new ZentaniaHomeMiniApp();
                break;
            default:
                ErrorLogger.report(context, new RuntimeException("imat - type: " + miniAppType));
                break;
            }

            app.miniApp.miniAppType = miniAppType;
            app.miniApp.appId = cursor.getLong(MiniAppColumn.APP_ID.columnIndex);
            app.appId = cursor.getLong(MiniAppColumn.APP_ID.columnIndex);
            app.miniApp.activityClassName = cursor.getString(MiniAppColumn.CLASS_NAME.columnIndex);
            app.miniApp.icon = cursor.getBlob(MiniAppColumn.ICON.columnIndex);
            app.miniApp.bubbleBackgroundColor = cursor.getInt(MiniAppColumn.BUBBLE_BACKGROUND_COLOR.columnIndex);
            if (cursor.getBlob(MiniAppColumn.APP_DATA.columnIndex) != null) {
                Parcel parcel = Parcel.obtain();
                byte[] data = cursor.getBlob(MiniAppColumn.APP_DATA.columnIndex);
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so it is reset to 0
                // before readBundle; the context's class loader lets readBundle resolve app
                // classes stored inside the Bundle.
                parcel.setDataPosition(0);
                app.miniApp.contentExtras = parcel.readBundle(context.getClassLoader());
                parcel.recycle();
            }

            try {
                String intentString = cursor.getString(MiniAppColumn.CONTENT_INTENT.columnIndex);
                app.miniApp.contentIntent = Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);
                // Intent.parseUri starts from a VIEW action, so an intent saved without an action
                // would come back as VIEW; when the stored URI has no ";action=" part, the action
                // is cleared to restore the saved state.
                if (!intentString.contains(";action=")) {
                    app.miniApp.contentIntent.setAction(null);
                }
            }
            catch (URISyntaxException e) {
                throw new ZentaniaException("Error reading content intent from db", e);
            }

            app.miniApp.packageName = cursor.getString(MiniAppColumn.PACKAGE_NAME.columnIndex);

            app.miniApp.notificationBadgeNumber = cursor.getInt(MiniAppColumn.NOTIFICATION_BADGE_NUM.columnIndex);
            app.miniApp.contentTitle = cursor.getString(MiniAppColumn.CONTENT_TITLE.columnIndex);
            app.miniApp.contentText = cursor.getString(MiniAppColumn.CONTENT_TEXT.columnIndex);
            app.miniApp.notificationText = cursor.getString(MiniAppColumn.NOTIFICATION_TEXT.columnIndex);
            // getLong returns 0 for NULL, so 0 is treated as no date; unlike DATE_ADDED below, a
            // stored time of exactly 0 ms also comes back as null.
            long when = cursor.getLong(MiniAppColumn.DATE_WHEN.columnIndex);
            if (when != 0) {
                app.miniApp.when = new Date(when);
            }
            app.miniApp.notificationPriority = cursor.getInt(MiniAppColumn.LED_ARGB.columnIndex);
            app.miniApp.notificationDefaults = cursor.getInt(MiniAppColumn.LED_OFF_MS.columnIndex);
            app.miniApp.notificationFlags = cursor.getInt(MiniAppColumn.LED_ON_MS.columnIndex);
            if (cursor.getString(MiniAppColumn.SOUND.columnIndex) != null) {
                app.miniApp.sound = Uri.parse(cursor.getString(MiniAppColumn.SOUND.columnIndex));
            }
            // Splits the comma-joined pattern back into longs; NULL gives a null pattern.
            app.miniApp.vibratePattern = splitLongs(cursor.getString(MiniAppColumn.VIBRATE.columnIndex));
            app.miniApp.ledColor = cursor.getInt(MiniAppColumn.NOTIFICATION_ID.columnIndex);
            // isNull tells SQL NULL apart from a stored value, so an epoch time of 0 still yields
            // a Date here.
            if (!cursor.isNull(MiniAppColumn.DATE_ADDED.columnIndex)) {
                app.dateAdded = new Date(cursor.getLong(MiniAppColumn.DATE_ADDED.columnIndex));
            }
            if (!cursor.isNull(MiniAppColumn.DATE_LAST_NOTIFIED.columnIndex)) {
                app.dateLastNotified = new Date(cursor.getLong(MiniAppColumn.DATE_LAST_NOTIFIED.columnIndex));
            }
            app.miniApp.persistent = cursor.getInt(MiniAppColumn.IS_VISIBLE_ON_FULL_SCREEN.columnIndex) == 0 ? false
                    : true;
            app.miniApp.dismissible = cursor.getInt(MiniAppColumn.IS_DISMISSIBLE.columnIndex) == 0 ? false : true;
            // A non-NULL FILTERS value means a filter list was saved; its stored type picks the
            // class, and any type outside 1 to 4 falls back to the base ApplicationFilterList.
            if (cursor.getString(MiniAppColumn.FILTERS.columnIndex) != null) {
                int listType = cursor.getInt(MiniAppColumn.FILTER_LIST_TYPE.columnIndex);
                switch (listType) {
                case ApplicationFilterList.FilterListType.TYPE_WHITE_LIST:
                    app.miniApp.applicationFilterList = new ZentaniaApplicationFilterList.WhiteList();
                    break;
                case ApplicationFilterList.FilterListType.TYPE_BLACK_LIST:
                    app.miniApp.applicationFilterList = new ZentaniaApplicationFilterList.BlackList();
                    break;
                case ApplicationFilterList.FilterListType.TYPE_CUSTOM:
                    app.miniApp.applicationFilterList = new AllowAllFilterList();
                    break;
                case ApplicationFilterList.FilterListType.TYPE_DEFAULT:
                    app.miniApp.applicationFilterList = new DenyAllFilterList();
                    break;
                default:
                    app.miniApp.applicationFilterList = new ApplicationFilterList();
                    break;
                }
                // Type and filters from the row are set on whichever class was chosen; for example
                // "com.a,com.b" becomes a two-item list.
                app.miniApp.applicationFilterList.listType = listType;
                app.miniApp.applicationFilterList.packageFilters = splitStrings(cursor.getString(MiniAppColumn.FILTERS.columnIndex));
            }
        }
        catch (IllegalStateException e) {
            // Only IllegalStateException is reported and wrapped here; any other exception from
            // the reads passes through unchanged.
            ErrorLogger.report(context, e);
            throw new ZentaniaException("Error reading mini app from db", e);
        }
        return app;
    }
    /**
     *  Turn and array of longs [1,2,3] to a comma separated String "1,2,3"
     * @param array - array of long values
     * @return comma separated values
     */
    private String joinLongs(long[] array) {
        // Returns null for a null array and an empty string for an empty one.
        String joinedStrings = null;
        if (array != null) {
            joinedStrings = "";
            for (int i = 0; i < array.length; i++) {
                joinedStrings += array[i];
                if (i < array.length - 1) {
                    joinedStrings += ",";
                }
            }
        }
        return joinedStrings;
    }

    /**
     * Joins like joinLongs: ["com.a", "com.b"] becomes "com.a,com.b", an empty list gives "" and
     * null gives null.
     */
    private String joinStrings(ArrayList<String> strings) {
        String joinedStrings = null;
        if (strings != null) {
            joinedStrings = "";
            for (int i = 0; i < strings.size(); i++) {
                joinedStrings += strings.get(i);
                if (i < strings.size() - 1) {
                    joinedStrings += ",";
                }
            }
        }
        return joinedStrings;
    }

    /**
     * Inverse of joinLongs: "0,100,200" gives {0, 100, 200} and null gives null; any piece that
     * isn't a valid long makes Long.parseLong throw NumberFormatException.
     */
    long[] splitLongs(String stringedArray) {
        long[] array = null;
        if (stringedArray != null) {
            String[] strings = stringedArray.split(",");
            array = new long[strings.length];
            for (int i = 0; i < strings.length; i++) {
                array[i] = Long.parseLong(strings[i]);
            }
        }
        return array;
    }

    /**
     * Inverse of joinStrings; String.split drops trailing empty pieces, so "a,b," gives [a, b].
     * The result is a new ArrayList, so callers can add to it.
     */
    ArrayList<String> splitStrings(String toSplit) {
        ArrayList<String> toReturn = null;
        if (toSplit != null) {
            toReturn = new ArrayList<String>(Arrays.asList(toSplit.split(",")));
        }
        return toReturn;
    }

    /**
     * Log helpers that pass this class's fixed tag and the caller's message code to Logger.
     */
    void logInfo(String where) {
        Logger.info("<345>", where);
    }

    static void logWarning(String where) {
        Logger.warn("<345>", where);
    }

    static void logError(String where, Throwable error) {
        Logger.error("<345>", where, error);
    }

}
