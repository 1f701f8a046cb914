package com.pelmefen.alexandr.sqlitemanager.models;

import java.util.List;

/**
 * Built with either raw SQL or a list of results. hasSql tells which constructor was used.
 */
public class SqlStatement {
    private String name;
    private List<QueryResult> rows;
    private String sql;
    /**
     * Offset and limit both start at 0 until set.
     */
    private int offset = 0;
    private int limit = 0;

    public SqlStatement(String name, String sql) {
        this.name = name;
        this.sql = sql;
    }

    public SqlStatement(String name, List<QueryResult> rows) {
        this.name = name;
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

    public String getSql() {
        return sql;
    }

    public boolean hasSql() {
        return sql != null;
    }

    /**
     * Returns null for a missing or empty list, otherwise the last result.
     */
    public QueryResult getLastRow() {
        if (rows == null || rows.size() <= 0)
            return null;

        return rows.get(rows.size() - 1);
    }
}
