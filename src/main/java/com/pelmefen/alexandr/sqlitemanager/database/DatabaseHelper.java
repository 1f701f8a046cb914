/*
 * Keeps the app's own SQLite store: saved database references (name and URI string), a fixed list
 * of SQL keywords, functions and type names, and the table and column names of the last scanned
 * user database. One shared instance is built by init and returned by getInstance. Its constructor
 * opens the store at once, so table creation or upgrade runs there. searchWords serves
 * autocompletion by prefix-matching the keyword table first, then the user word table that
 * refreshUserWords fills from a database the caller passes in.
 */
package com.pelmefen.alexandr.sqlitemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelmefen.alexandr.sqlitemanager.QueryUtils;
import com.pelmefen.alexandr.sqlitemanager.models.Reference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Null until init runs. Calling init again replaces the shared helper.
     */
    private static DatabaseHelper instance;
    /**
     * The helper's own writable handle, used by every instance method. It is assigned only after
     * getWritableDatabase returns, which is why onUpgrade sets it itself.
     */
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        // Store name "database", version 3. On an existing store with a lower number, onUpgrade
        // runs with the old number.
        super(context, "database", null, 3);
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE databases(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "name text not null,"
                + "path text not null"
                + ");");

        db.execSQL("CREATE TABLE words(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "word text not null"
                + ");");

        db.execSQL("CREATE TABLE user_words(_id integer PRIMARY KEY AUTOINCREMENT,"
                + "word text not null"
                + ");");

        // Seeding writes through the db argument because the field is not yet assigned while
        // onCreate runs.
        insertKeywords(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The field is still null while the constructor's getWritableDatabase is running, so it is
        // pointed at the db being upgraded; getDatabases and removeDatabase below depend on it.
        database = db;
        // The steps add up: a version 1 store runs both blocks, a version 2 store only the second.
        if (oldVersion < 2) {
            List<Reference> references = getDatabases();
            for (Reference reference : references) {
                ContentValues cv = new ContentValues();
                cv.put("path", "file://" + reference.getUri().toString());
                db.update("databases", cv, "_id=?", new String[]{Integer.toString(reference.getId())});
            }
        }
        // Deletes every saved reference, so the list is empty after the upgrade.
        if (oldVersion < 3) {
            List<Reference> references = getDatabases();
            for (Reference reference : references) {
                removeDatabase(reference);
            }
        }
    }

    /**
     * Rebuilds each URI from its stored string. An empty table gives an empty list, because
     * isAfterLast is already true after moveToFirst.
     */
    public ArrayList<Reference> getDatabases() {

        ArrayList<Reference> databases = new ArrayList<>();

        Cursor c = database.query("databases", null, null, null, null, null, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {

            int id = c.getInt(c.getColumnIndex("_id"));
            String name = c.getString(c.getColumnIndex("name"));
            String path = c.getString(c.getColumnIndex("path"));

            databases.add(new Reference(id, name, Uri.parse(path)));

            c.moveToNext();
        }
        c.close();
        return databases;
    }

    /**
     * Matches on exact URI string equality, so the same location written two ways counts as two
     * entries. Returns false without inserting on a match. The new row's id comes from the store,
     * not from the argument.
     */
    public boolean addDatabase(Reference database) {
        Cursor c = this.database.query(
                "databases",
                null,
                "path=?",
                new String[]{ database.getUri().toString() },
                null,
                null,
                null
        );

        if (c.getCount() > 0) {
            c.close();
            return false;
        }

        c.close();

        ContentValues cv = new ContentValues();
        cv.put("name", database.getTitle());
        cv.put("path", database.getUri().toString());

        this.database.insert("databases", null, cv);
        return true;
    }

    /**
     * Only the id is used, so it must come from a row read by getDatabases. An id with no matching
     * row deletes nothing.
     */
    public void removeDatabase(Reference database) {
        this.database.delete("databases", "_id=?", new String[]{Integer.toString(database.getId())});
    }

    public void renameDatabase(Reference database, String title) {

        ContentValues cv = new ContentValues();
        cv.put("name", title);

        this.database.update("databases", cv, "_id=?", new String[]{Integer.toString(database.getId())});
    }

    /**
     * The parameter is the user's database, not the helper's store. Names are stored wrapped in
     * backticks: table users with columns id and name yields "`users`", "`id`", "`name`". The old
     * words are cleared before the transaction begins.
     */
    public void refreshUserWords(SQLiteDatabase database) {

        this.database.delete("user_words", null, null);

        List<String> tables = new ArrayList<>();
        List<String> columns = new ArrayList<>();

        Cursor c = database.rawQuery(QueryUtils.getTablesQuery(), null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                String tableName = c.getString(c.getColumnIndex("name"));
                tables.add(tableName);

                c.moveToNext();
            }
        }
        c.close();

        for (String table : tables) {
            // LIMIT 0 fetches no rows but still reports the column names. A column shared by
            // several tables is added once per table.
            Cursor cursor = database.rawQuery(
                    "SELECT * FROM " + QueryUtils.quoteIdentifier(table) + " LIMIT 0",
                    null);
            columns.addAll(Arrays.asList(cursor.getColumnNames()));
            cursor.close();
        }

        // If any insert throws, endTransaction runs without setTransactionSuccessful, and the
        // inserts roll back.
        this.database.beginTransaction();

        try {
            for (String tableName : tables) {
                ContentValues cv = new ContentValues();
                cv.put("word", "`" + tableName + "`");

                this.database.insert("user_words", null, cv);
            }
            for (String columnName : columns) {
                ContentValues cv = new ContentValues();
                cv.put("word", "`" + columnName + "`");
                this.database.insert("user_words", null, cv);
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public List<String> searchWords(String word) {

        List<String> answer = new ArrayList<>();

        // In LIKE, an underscore matches any single character, so each one is escaped with '!'.
        // The ESCAPE clause is added only when needed: "user_id" becomes "user!_id%".
        boolean containsUnderScore = word.contains("_");
        String suggestion = word.replace("_", "!_");

        String query = "word LIKE ?";

        if (containsUnderScore) {
            query += " ESCAPE '!'";
        }

        // Prefix match. SQLite's LIKE ignores ASCII case, so "sel" finds "SELECT". A word seeded
        // twice is listed once.
        Cursor c = database.query(true, "words", new String[]{"word"}, query, new String[]{suggestion + "%"}, null, null, null, null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {

                String s = c.getString(c.getColumnIndex("word"));
                answer.add(s);

                c.moveToNext();
            }
        }

        c.close();

        // User words begin with a backtick, so the second pattern lets a bare prefix match: "na"
        // also tries "`na%", which finds "`name`". DISTINCT folds names seen in several tables.
        // Each ESCAPE applies only to the LIKE before it.
        String sql = "SELECT DISTINCT word FROM user_words WHERE word LIKE ?";
        if (containsUnderScore) {
            sql += " ESCAPE '!'";
        }
        sql += " OR word LIKE ?";
        if (containsUnderScore) {
            sql += " ESCAPE '!'";
        }

        c = database.rawQuery(sql, new String[]{suggestion + "%", "`" + suggestion + "%"});

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                String s = c.getString(c.getColumnIndex("word"));
                answer.add(s);
                c.moveToNext();
            }
        }

        c.close();

        return answer;
    }


    /**
     * Must run before getInstance is used, which returns null until then.
     */
    public static void init(Context context) {
        instance = new DatabaseHelper(context);
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    private void insertKeywords(SQLiteDatabase db) {

        String[] keywords = keywords();

        db.beginTransaction();
        for (String s : keywords) {
            // Each word is placed inside double quotes in the statement text, so an entry must not
            // contain a double quote itself.
            String sql = "INSERT INTO words (word) VALUES (\"" + s + "\");";
            db.execSQL(sql);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds a new array on each call. "SELECT *" is a two-word entry offered as a single
     * suggestion.
     */
    private String[] keywords() {
        String[] keywords = new String[]{
                "ACTION",
                "ADD",
                "AFTER",
                "ALL",
                "ALTER",
                "ANALYZE",
                "AND",
                "AS",
                "ASC",
                "AUTOINCREMENT",

                "BEFORE",
                "BEGIN",
                "BETWEEN",
                "BY",

                "CASCADE",
                "CASE",
                "CAST",
                "CHECK",
                "COLLATE",
                "COLUMN",
                "COMMIT",
                "CONSTRAINT",
                "CREATE",
                "CROSS",
                "CURRENT_DATE",
                "CURRENT_TIME",
                "CURRENT_TIMESTAMP",

                "DATABASE",
                "DEFAULT",
                "DELETE",
                "DESC",
                "DISTINCT",
                "DROP",

                "EACH",
                "ELSE",
                "END",
                "ESCAPE",
                "EXCEPT",
                "EXISTS",
                "EXPLAIN",

                "FOR",
                "FOREIGN",
                "FROM",
                "FULL",

                "GROUP",

                "HAVING",


                "IF",
                "IGNORE",
                "IN",
                "INDEX",
                "INNER",
                "INSERT",
                "INTERSECT",
                "INTO",
                "IS",
                "ISNULL",

                "JOIN",

                "KEY",

                "LEFT",
                "LIKE",
                "LIMIT",

                "MATCH",

                "NATURAL",
                "NO",
                "NOT",
                "NULL",

                "OFFSET",
                "ON",
                "OR",
                "ORDER",
                "OUTER",

                "PRAGMA",
                "PRIMARY",

                "QUERY",

                "REFERENCES",
                "REGEXP",
                "RELEASE",
                "RENAME",
                "REPLACE",
                "RESTRICT",
                "RIGHT",
                "ROLLBACK",
                "ROW",

                "SAVEPOINT",
                "SELECT",
                "SELECT *",
                "SET",


                "TABLE",
                "TEMP",
                "TEMPORARY",
                "THEN",
                "TO",
                "TRANSACTION",
                "TRIGGER",

                "UNION",
                "UNIQUE",
                "UPDATE",
                "USING",

                "VALUES",
                "VIEW",
                "VIRTUAL",

                "WHEN",
                "WHERE",
                "WITH",
                "ABS",
                "AVG",
                "CHANGES",
                "CHAR",
                "COALESCE",
                "COUNT",
                "DATE",
                "DATETIME",
                "GLOB",
                "GROUP_CONCAT",
                "IFNULL",
                "INSTR",
                "JULIANDAY",
                "HEX",
                "LAST_INSERT_ROWID",
                "LENGTH",
                "LIKELIHOOD",
                "LIKELY",
                "LOAD_EXTENSION",
                "LOWER",
                "LTRIM",
                "MAX",
                "MIN",
                "NULLIF",
                "PRINTF",
                "QUOTE",
                "RANDOM",
                "RANDOMBLOB",
                "ROUND",
                "RTRIM",
                "SOUNDEX",
                "SQLITE_COMPILEOPTION_GET",
                "SQLITE_COMPILEOPTION_USED",
                "SQLITE_SOURCE_ID",
                "SQLITE_VERSION",
                "STRFTIME",
                "SUBSTR",
                "SUM",
                "TIME",
                "TOTAL_CHANGES",
                "TOTAL",
                "TRIM",
                "TYPEOF",
                "UNLIKELY",
                "UNLIKELY",
                "UNICODE",
                "UPPER",
                "ZEROBLOB",

                "NULL",
                "INTEGER",
                "REAL",
                "TEXT",
                "BLOB"
        };
        return keywords;
    }
}
