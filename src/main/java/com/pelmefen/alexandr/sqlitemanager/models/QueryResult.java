/*
 * Pairs a parsed Statement and its query text with an optional result cursor and per-column
 * widths; the two-argument constructor leaves cursor and widths null. The cursor and widths match
 * the two arguments of TableAdapter.setData.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import android.database.Cursor;

import com.pelmefen.alexandr.sqliteparser.Statement;

public class QueryResult {
    private Statement statement;
    private String query;
    private Cursor cursor;
    private int[] widths;

    public QueryResult(Statement statement, String query) {
        this(statement, query, null, null);
    }

    public QueryResult(Statement statement, String query, Cursor cursor,
                       int[] widths) {
        this.statement = statement;
        this.cursor = cursor;
        this.query = query;
        this.widths = widths;
    }

    public Statement getStatement() {
        return statement;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int[] getWidths() {
        return widths;
    }
}
