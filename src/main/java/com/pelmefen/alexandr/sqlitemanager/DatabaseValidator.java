/*
 * Checks whether a content URI holds an SQLite database by copying it to a temporary file and
 * opening that copy read-write. Any exception from the copy or the open yields false.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class DatabaseValidator {

	public static boolean isValidDatabase(Context context, Uri uri) {
		boolean result;
		try {
			File tempFile = ContentUriHelper.copyUriToTempFile(context, uri);
			SQLiteDatabase db = SQLiteDatabase.openDatabase(tempFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.close();
			tempFile.delete();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}


}
