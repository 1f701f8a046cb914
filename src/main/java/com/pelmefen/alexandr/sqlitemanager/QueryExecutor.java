package com.pelmefen.alexandr.sqlitemanager;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.pelmefen.alexandr.sqlitemanager.database.DatabaseHelper;
import com.pelmefen.alexandr.sqlitemanager.models.ColumnInfo;
import com.pelmefen.alexandr.sqlitemanager.models.QueryResult;
import com.pelmefen.alexandr.sqlitemanager.models.SqlStatement;
import com.pelmefen.alexandr.sqliteparser.SqlParser;
import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.Statement.StatementType;
import com.pelmefen.alexandr.sqliteparser.exceptions.LexerException;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;

import java.util.ArrayList;
import java.util.List;

public class QueryExecutor {

	/**
	 * Shifted on every execute call, including empty input, and copied into the crash report keys.
	 */
	public static String lastQuery;
	public static String previousQuery;

	public static SqlStatement execute(SQLiteDatabase db, String sql) {
		previousQuery = lastQuery;
		lastQuery = sql;
		Crashlytics.setString("PREV_LAST_QUERY", previousQuery);
		Crashlytics.setString("LAST_QUERY", lastQuery);
		// Empty or null text returns an error statement before any transaction begins.
		if (TextUtils.isEmpty(sql)) {
			return new SqlStatement(sql, SQLiteManagerApplication.getInstance().getResources()
					.getString(R.string.query_is_empty));
		}
		SqlStatement sqlStatement;
		// Kept outside the try, so that a failed batch closes the cursors that it opened.
		List<QueryResult> queryResults = new ArrayList<>();
		// Every statement of the batch runs inside this one transaction; finally always ends it,
		// and only setTransactionSuccessful makes that end a commit.
		try {
			db.beginTransaction();
			SqlParser parser = new SqlParser();
			List<Statement> statements = parser.parse(sql);

			Statement.StatementType notSupportedStatement = findUnsupportedStatement(statements);
			if (notSupportedStatement != null) {
				// Thrown before the loop, so no statement of a rejected batch runs.
				throw new StatementNotSupportException(notSupportedStatement);
			}

			for (Statement statement : statements) {
				QueryResult queryResult = statement.getType() == Statement.StatementType.SELECT ||
						statement.getType() == Statement.StatementType.PRAGMA ? executeSelect(db, statement) :
						executeNonSelect(db, statement);
				queryResults.add(queryResult);
			}
			sqlStatement = new SqlStatement(sql, queryResults);
			// Marks success before the finally block's endTransaction, so the batch is committed
			// there.
			db.setTransactionSuccessful();
			// Refreshes DatabaseHelper's user words only after a successful batch that creates,
			// alters or drops a table.
			if (containsSchemaChange(statements)) {
				DatabaseHelper.getInstance().refreshUserWords(db);
			}
		} catch (SQLiteException ex) {
			sqlStatement = new SqlStatement(sql, ex.getLocalizedMessage());
			Crashlytics.logException(ex);
		} catch (ParserException ex) {
			sqlStatement = new SqlStatement(sql, SQLiteManagerApplication.getInstance().getResources()
					.getString(R.string.syntax_error, ex.getToken().toString()));
			Crashlytics.logException(ex);
		} catch (LexerException ex) {
			sqlStatement = new SqlStatement(sql, SQLiteManagerApplication.getInstance().getResources()
					.getString(R.string.lexer_error, ex.getMessage()));
			Crashlytics.logException(ex);
		} catch (StatementNotSupportException ex) {
			sqlStatement = new SqlStatement(sql, ex.getLocalizedMessage());
			Crashlytics.logException(ex);
		} finally {
			// Without the success mark this rolls back every statement of the batch, including
			// ones that had already run.
			db.endTransaction();
		}
		// On error, cursors from SELECTs that ran before the failure are closed. On success they
		// stay open and belong to the caller through the QueryResults.
		if (sqlStatement.hasError()) {
			for (QueryResult queryResult : queryResults) {
				if (queryResult.getCursor() != null) {
					queryResult.getCursor().close();
				}
			}
		}
		return sqlStatement;
	}

	private static Statement.StatementType findUnsupportedStatement(List<Statement> statements) {
		for (Statement statement : statements) {
			Statement.StatementType type = statement.getType();
			if (StatementType.BEGIN == type
					|| StatementType.ATTACH == type
					|| StatementType.COMMIT == type
					|| StatementType.DETACH == type
					|| StatementType.END == type
					|| StatementType.RELEASE == type
					|| StatementType.ROLLBACK == type
					|| StatementType.SAVEPOINT == type) {
				return type;
			}
		}
		return null;
	}

	private static boolean containsSchemaChange(List<Statement> statements) {
		for (Statement statement : statements) {
			Statement.StatementType type = statement.getType();
			if (StatementType.BEGIN == type
					|| StatementType.ALTER_TABLE == type
					|| StatementType.CREATE_TABLE == type
					|| StatementType.DROP_TABLE == type) {
				return true;
			}
		}
		return false;
	}


	private static QueryResult executeSelect(SQLiteDatabase db, Statement statement) {
		Cursor cursor = db.rawQuery(statement.toString(), null);
		String[] columnNames = cursor.getColumnNames();
		int[] columnWidth;
		if (StatementType.SELECT == statement.getType()) {
			columnWidth = QueryUtils.getColumnWidths(db, statement.toString(), columnNames);
		} else {
			columnWidth = new int[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				columnWidth[i] = columnNames[i].length();
			}
		}

		return new QueryResult(statement, "Success", cursor, columnWidth);
	}

	private static QueryResult executeNonSelect(SQLiteDatabase db, Statement statement) {
		db.execSQL(statement.toString());
		return new QueryResult(statement, "Success");
	}

	public static ArrayList<ColumnInfo> getTableColumns(SQLiteDatabase db, String tableName) {
		ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		String sql = "PRAGMA table_info(`" + tableName + "`);";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			do {
				String columnName = c.getString(c.getColumnIndex("name"));
				String columnType = c.getString(c.getColumnIndex("type"));
				// notnull is 1 for a NOT NULL column and 0 otherwise.
				boolean notNull = (c.getInt(c.getColumnIndex("notnull")) == 1);
				// pk holds the column's 1-based position in the primary key, 0 outside it.
				boolean isPK = (c.getInt(c.getColumnIndex("pk")) > 0);
				String defaultValue = c.getString(c.getColumnIndex("dflt_value"));
				columns.add(new ColumnInfo(columnName, columnType, notNull, isPK, defaultValue));
			} while (c.moveToNext());
		}
		c.close();
		String tableSqlQuery = "SELECT `sql` FROM `sqlite_master` WHERE `type`='table' AND `tbl_name`=" +
				DatabaseUtils.sqlEscapeString(tableName);
		Cursor tableSqlCur = db.rawQuery(tableSqlQuery, null);
		String tableSql = null;
		if (tableSqlCur.moveToFirst()) {
			tableSql = tableSqlCur.getString(tableSqlCur.getColumnIndex("sql"));
		}
		tableSqlCur.close();
		// With no CREATE text in sqlite_master, the columns come back with no UNIQUE flags set.
		if (tableSql == null) {
			return columns;
		}
		// Keeps the text between the first "(" and the last ")". That text is split on commas and
		// then, trimmed, on spaces; the first token, with backticks removed, is taken as the column
		// name.
		tableSql = tableSql.substring(tableSql.indexOf("(") + 1, tableSql.lastIndexOf(")"));
		String[] columnDefinitions = tableSql.split(",");
		// Example: "id INTEGER, `code` TEXT UNIQUE" splits into "id INTEGER" and " `code` TEXT
		// UNIQUE". The second gives name "code" and a UNIQUE token, so column code is marked
		// unique; name and keyword matching ignores case.
		for (String columnDefinition : columnDefinitions) {
			String[] columnData = columnDefinition.trim().split(" ");
			String columnName = columnData[0].replace('`', ' ').trim();
			boolean isSet = false;
			for (ColumnInfo column : columns) {
				if (column.getName().equalsIgnoreCase(columnName)) {
					for (String token : columnData) {
						if (token.equalsIgnoreCase("UNIQUE")) {
							column.setUnique(true);
							isSet = true;
							break;
						}
					}
				}
				// Stops after the first column that was marked.
				if (isSet) {
					break;
				}
			}

		}
		return columns;
	}
}
