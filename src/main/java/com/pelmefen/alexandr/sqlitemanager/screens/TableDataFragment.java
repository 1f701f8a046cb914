/*
 * On view creation, takes the loader from the "TAG_WORKER" SessionFragment and the last result
 * from DatabaseActivity, gives the result's cursor and column widths to the table adapter, and
 * marks the sorted column. When the result's statement is a SELECT that isSimpleSelect accepts,
 * the first FROM table becomes tableName. That shows the add button and lets data row taps open
 * EditDataActivity. A header tap asks DatabaseActivity to run the same query again with a new
 * sort, so nothing is sorted here.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmefen.alexandr.sqlitemanager.DatabaseActivity;
import com.pelmefen.alexandr.sqlitemanager.EditDataActivity;
import com.pelmefen.alexandr.sqlitemanager.QueryExecutor;
import com.pelmefen.alexandr.sqlitemanager.QueryUtils;
import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.TableLoader;
import com.pelmefen.alexandr.sqlitemanager.adapters.TableAdapter;
import com.pelmefen.alexandr.sqlitemanager.models.ColumnInfo;
import com.pelmefen.alexandr.sqlitemanager.models.ColumnOptions;
import com.pelmefen.alexandr.sqlitemanager.models.QueryResult;
import com.pelmefen.alexandr.sqlitemanager.models.SqlStatement;
import com.pelmefen.alexandr.sqlitemanager.views.materialtable.TableView;
import com.pelmefen.alexandr.sqliteparser.statements.SelectStatement;

import java.util.ArrayList;

/**
 * Shows the last result of the query in a grid. A header tap sorts by that column, ascending first;
 * for a one-table SELECT, a row tap edits that row and the add button inserts one.
 */
public class TableDataFragment extends Fragment implements TableView.OnCellClickListener {

    /**
     * Sent to EditDataActivity under "action": 1 inserts a new row, 2 updates the row picked by
     * the where condition.
     */
    private static final int ACTION_INSERT = 1;
    private static final int ACTION_UPDATE = 2;

    /**
     * The result's own cursor; openEditor reads a row's values from it.
     */
    private Cursor cursor;
    private TableLoader loader;
    /**
     * The table of a one-table SELECT, or null when the rows can't be edited.
     */
    private String tableName;

    public static TableDataFragment newInstance() {
        TableDataFragment fragment = new TableDataFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_table_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment tagged "TAG_WORKER" must exist; the loader it holds outlives this fragment,
        // so sort state carries across screens.
        loader = ((SessionFragment) getFragmentManager().findFragmentByTag("TAG_WORKER")).getState();
        // The result is gone when the app was restarted; DatabaseActivity then shows the table list.
        SqlStatement statement = ((DatabaseActivity) getActivity()).getResult();
        // A null statement, or a result with no cursor, leaves the adapter empty and tableName
        // null, which hides the add button.
        QueryResult result = statement == null ? null : statement.getLastRow();

        TableAdapter adapter = new TableAdapter(getActivity());
        if (result != null && result.getCursor() != null) {
            cursor = result.getCursor();
            adapter.setData(cursor, result.getWidths());
            // One state per column, all 0 (unsorted); only the loader's sort column gets its
            // order.
            int[] sortStates = new int[cursor.getColumnCount()];
            // A sort column left from a result with more columns is skipped, so the index stays in
            // range.
            if (loader.getSortColumn() < sortStates.length) {
                sortStates[loader.getSortColumn()] = loader.getSortOrder();
            }
            adapter.setSortStates(sortStates);
            if (result.getStatement() instanceof SelectStatement
                    && ((SelectStatement) result.getStatement()).isSimpleSelect()) {
                // The name of the first FROM expression; this is what EditDataActivity writes to.
                tableName = ((SelectStatement) result.getStatement()).getFrom().getExpressions().get(0).name;
            }
        }
        TableView table = (TableView) view.findViewById(R.id.fragment_table_data_table);
        table.setAdapter(adapter);
        table.setOnCellClickListener(this);

        FloatingActionButton addRow = (FloatingActionButton) view.findViewById(R.id.addRow);
        // Visible only when there is a table to insert into.
        addRow.setVisibility(tableName != null ? View.VISIBLE : View.GONE);
        addRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor(ACTION_INSERT, 0);
            }
        });
    }

    @Override
    public void onCellClick(int row, int column) {
        // Row 0 is the header and data rows start at 1. Tapping the header that is already
        // ascending gives 2 (descending); any other header, or a descending one, gives 1.
        if (row == 0) {
            int order = column == loader.getSortColumn() && loader.getSortOrder() == 1 ? 2 : 1;
            ((DatabaseActivity) getActivity()).runQueryAt(loader.getQuery(), column, order);
        } else if (tableName != null) {
            openEditor(ACTION_UPDATE, row);
        }
    }

    /**
     * Opens EditDataActivity with one cell per column; to update, the cells hold the values of the
     * table row and the condition picks that row by them.
     */
    private void openEditor(int action, int row) {
        // The table's declared columns, used to give each cell its type and NOT NULL flag by name.
        ArrayList<ColumnInfo> columns = QueryExecutor.getTableColumns(
                ((DatabaseActivity) getActivity()).getDatabase(), tableName);
        ArrayList<ColumnOptions> cells = new ArrayList<>();
        // Stays empty for an insert, which needs no condition.
        String where = "";
        if (action == ACTION_UPDATE) {
            // row - 1 because the grid's row 0 is the header.
            cursor.moveToPosition(row - 1);
        }
        // One cell per result column, not per table column, so a SELECT of some columns edits only
        // those.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            ColumnOptions cell = new ColumnOptions(name);
            // A result column that matches no table column, such as an expression, keeps this
            // empty type.
            cell.setType("");
            for (ColumnInfo column : columns) {
                // Names are compared ignoring case, as SQLite does for identifiers.
                if (column.getName().equalsIgnoreCase(name)) {
                    cell.setType(column.getType());
                    cell.setNotNull(column.isNotNull());
                }
            }
            if (action == ACTION_UPDATE) {
                String condition = QueryUtils.quoteIdentifier(name);
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        cell.setNull(true);
                        // NULL needs IS NULL, since "= NULL" is never true in SQL.
                        condition += " IS NULL";
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        cell.setBlob(true);
                        cell.setData(cursor.getBlob(i));
                        // BLOB columns give no condition; the cell carries the bytes instead.
                        condition = null;
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        cell.setValue(cursor.getString(i));
                        // An integer id of 7 gives `id`=7.
                        condition += "=" + cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        cell.setValue(cursor.getString(i));
                        condition += "=" + cursor.getDouble(i);
                        break;
                    default:
                        cell.setValue(cursor.getString(i));
                        // sqlEscapeString wraps the value in quotes and doubles inner quotes:
                        // O'Brien becomes 'O''Brien'.
                        condition += "=" + DatabaseUtils.sqlEscapeString(cursor.getString(i));
                }
                if (condition != null) {
                    where += (where.isEmpty() ? "" : " AND ") + condition;
                }
            }
            cells.add(cell);
        }

        Intent intent = new Intent(getActivity(), EditDataActivity.class);
        intent.putExtra("action", action);
        // The query as typed, without the loader's sort.
        intent.putExtra("extras_query", loader.getQuery());
        intent.putParcelableArrayListExtra("extras_cells", cells);
        intent.putExtra("extras_tableName", tableName);
        intent.putExtra("extras_where", where);
        startActivityForResult(intent, 0);
    }
}
