/*
 * Records one executed query together with either an error message or its QueryResult list, plus
 * offset and limit values that start at 0 and are set separately.
 */
package com.pelmefen.alexandr.sqlitemanager.models;

import java.util.List;

/**
 * Built with either an error message or a list of results. hasError tells which constructor was used.
 */
public class SqlStatement {
    private String query;
    private List<QueryResult> rows;
    private String error;
    private int offset = 0;
    private int limit = 0;

    public SqlStatement(String query, String error) {
        this.query = query;
        this.error = error;
    }

    public SqlStatement(String query, List<QueryResult> rows) {
        this.query = query;
        this.rows = rows;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public List<QueryResult> getRows() {
        return rows;
    }

    public String getError() {
        return error;
    }

    public boolean hasError() {
        // With the list constructor, error stays null and this returns false; with the error
        // constructor, rows stays null.
        return error != null;
    }

    public QueryResult getLastRow() {
        // A null or empty list gives null; otherwise the last result in the list is returned.
        if (rows == null || rows.size() <= 0)
            return null;

        return rows.get(rows.size() - 1);
    }
}
