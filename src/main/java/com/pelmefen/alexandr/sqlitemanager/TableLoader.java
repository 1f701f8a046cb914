/*
 * load records the query, takes a new load number, rewrites the SQL with the current sort and
 * tells the listeners that the load has begun. QueryExecutor then runs on a background thread that
 * all loaders share. The result comes back through a main-looper Handler; it is kept in table and
 * announced only if no later load or cancelLoad has raised loadCount in the meantime. The sort
 * fields must be set before load, since applySort reads them when the load starts. getQuery
 * returns the text as typed, without the sort.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.pelmefen.alexandr.sqlitemanager.models.SqlStatement;
import com.pelmefen.alexandr.sqliteparser.Lexer;
import com.pelmefen.alexandr.sqliteparser.SqlParser;
import com.pelmefen.alexandr.sqliteparser.Statement;
import com.pelmefen.alexandr.sqliteparser.exceptions.LexerException;
import com.pelmefen.alexandr.sqliteparser.exceptions.ParserException;
import com.pelmefen.alexandr.sqliteparser.expression.OrderingTerm;
import com.pelmefen.alexandr.sqliteparser.statement.clause.OrderBy;
import com.pelmefen.alexandr.sqliteparser.statements.SelectStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queries off the main thread and keeps the last result. Both events reach the listeners on
 * the main thread. Sort order 1 is ascending and 2 descending, by the 0-based sort column; 0 leaves
 * the query as typed.
 */
public class TableLoader {

    public interface LoadListener {
        void onLoadStarted(TableLoader loader);

        void onLoadFinished(TableLoader loader);
    }

    /**
     * Listeners are told in the order they were added.
     */
    private final List<LoadListener> listeners = new ArrayList<>();
    /**
     * Static, so every loader shares one thread and queries run one at a time in the order
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posting to the main looper keeps loadCount, table and the listener list touched only on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SqlStatement table;
    private String query;
    private int sortColumn = 0;
    private int sortOrder = 0;
    /**
     * Counts the loads; a result whose load is no longer the last one is dropped.
     */
    private int loadCount = 0;

    public void addListener(LoadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    public void load(final SQLiteDatabase db, String query) {
        this.query = query;
        // The number is captured for this load. If loads 1 and 2 start in quick succession, result
        // 1 arrives when loadCount is 2 and is dropped.
        final int load = ++loadCount;
        final String sql = applySort(query);
        // Iterating over a copy lets a listener remove itself in its callback.
        for (LoadListener listener : new ArrayList<>(listeners)) {
            listener.onLoadStarted(this);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread while load's caller carries on.
                final SqlStatement result = QueryExecutor.execute(db, sql);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        // Only the current load replaces the kept result; a dropped one leaves the
                        // older result in place.
                        table = result;
                        for (LoadListener listener : new ArrayList<>(listeners)) {
                            listener.onLoadFinished(TableLoader.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gives the last statement, when it is a simple SELECT, the sort as its ORDER BY.
     */
    private String applySort(String query) {
        // Order 0 leaves the text untouched, without parsing it.
        if (sortOrder == 0) {
            return query;
        }
        try {
            List<Statement> statements = new SqlParser().parse(query);
            Statement last = statements.isEmpty() ? null : statements.get(statements.size() - 1);
            // When the last statement isn't a SELECT, or isSimpleSelect rejects it, the query is
            // used as typed.
            if (!(last instanceof SelectStatement) || !((SelectStatement) last).isSimpleSelect()) {
                return query;
            }
            // sortColumn 2 with order 2 gives " 3 DESC ", the third result column, because SQL
            // counts ORDER BY positions from 1.
            String term = " " + (sortColumn + 1) + (sortOrder == 2 ? " DESC " : " ASC ");
            List<OrderingTerm> terms = OrderingTerm.parse(new Lexer(term).tokenize());
            ((SelectStatement) last).setOrderBy(new OrderBy(" ORDER BY ", terms));
            String sql = "";
            // Every statement is joined back from its toString, so statements before the last are
            // kept.
            for (Statement statement : statements) {
                sql += statement.toString();
            }
            return sql;
        } catch (ParserException | LexerException ex) {
            // QueryExecutor reports the error of the query as typed.
            return query;
        }
    }

    public void cancelLoad() {
        // The running query still finishes, but its load number no longer matches, so its result
        // is dropped.
        loadCount++;
    }

    public SqlStatement getTable() {
        return table;
    }

    public String getQuery() {
        return query;
    }

    public void setSortColumn(int sortColumn) {
        this.sortColumn = sortColumn;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
