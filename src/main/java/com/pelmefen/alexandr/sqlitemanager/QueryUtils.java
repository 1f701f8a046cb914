/*
 * Static helpers with no state: the query that lists the user's tables, a SELECT * preview of one
 * table, backtick quoting of identifiers, and a pass over a query's rows that sizes each column
 * for display.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQL that the screens build, and the column widths of a result.
 */
public class QueryUtils {

    /**
     * Rows with a "name" column, one per table of the database, SQLite's own tables left out.
     */
    public static String getTablesQuery() {
        // ESCAPE makes the underscore literal, so only names starting with "sqlite_" are left out:
        // "sqlite_sequence" is dropped, "sqlite1" is kept.
        return "SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'"
                + " ORDER BY name";
    }

    public static String buildPreviewQuery(String table) {
        return "SELECT * FROM " + quoteIdentifier(table) + ";";
    }

    public static String quoteIdentifier(String name) {
        // Backticks inside the name are doubled: a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * One character count per result column: the widest of its name and its values, NULL and
     * BLOB values counted as their labels.
     */
    public static int[] getColumnWidths(SQLiteDatabase db, String sql, String[] columnNames) {
        int[] widths = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Widths start at the header length, so a name is never cut to fit short values.
            widths[i] = columnNames[i].length();
        }
        // The query runs a second time just to measure, reading every row.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < widths.length; i++) {
                int width;
                if (cursor.isNull(i)) {
                    width = "<NULL>".length();
                } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                    width = "<BLOB>".length();
                } else {
                    // Other types are measured by their string form, so 3.5 counts as 3.
                    width = cursor.getString(i).length();
                }
                // Column "id" with values 7 and 1234 gives max(2, 1, 4) = 4.
                widths[i] = Math.max(widths[i], width);
            }
        }
        cursor.close();
        return widths;
    }
}
