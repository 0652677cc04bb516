/*
 * Exposes one SQLite table of chat contacts through the ContentProvider interface. Query, insert,
 * update and delete go straight to that table whatever URI the caller passes, and each write
 * notifies observers of the one fixed URI. Cursors returned by query watch that same URI, so they
 * learn of every change. The helper creates the table at schema version 1.
 */
package com.MIRIVO.sph.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 聊天对象的昵称和头像，按环信账号(hxid)保存
 */
public class UserProvider extends ContentProvider {

	public static final Uri URI = Uri.parse("content://com.MIRIVO.sph.db.UserProvider/user");

	private static final String TABLE = "user";

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, for example a second
		// row with the same hxid, and that -1 is then the last segment of the returned URI.
		long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(URI, null);
		return Uri.withAppendedPath(URI, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The single MIME type is the directory form, returned for every URI, including the item
		// URIs that insert builds.
		return "vnd.android.cursor.dir/vnd.com.MIRIVO.sph.user";
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, "user.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// hxid is UNIQUE, so each chat account can have at most one row; _id is the row id
			// that insert appends to the returned URI.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, hxid TEXT UNIQUE, nickname TEXT, imgurl TEXT, userid TEXT)");
		}

		/**
		 * Left empty; with the version fixed at 1 it is not reached, and raising the version would
		 * keep the old table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
