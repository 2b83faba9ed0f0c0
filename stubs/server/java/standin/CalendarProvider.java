// Stand-in for the device's calendar provider (CalendarContract): calendars 1 and 2 (the primary
// one), events, reminders, in an in-memory database. AndroidHost installs it, with the calendar
// permissions the device grants, before it launches the app, as a device has its calendar before
// the app starts.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CalendarProvider extends ContentProvider {
    public static SQLiteDatabase db;

    /** Puts the calendar on the device and grants the app its calendar permissions. */
    public static void install() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, visible INTEGER, calendar_access_level INTEGER, isPrimary INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        db.execSQL("INSERT INTO calendars VALUES (1, 1, 700, 0), (2, 1, 700, 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
