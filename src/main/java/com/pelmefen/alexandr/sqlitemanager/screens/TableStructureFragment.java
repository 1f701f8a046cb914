/*
 * Shows one table's columns as rows in a TableLayout and lets the user rename the table, add or
 * edit columns in CreateEditColumnsActivity, and delete marked columns. The column list comes from
 * QueryExecutor.getTableColumns when the view is created. Each row's tag is its index into both
 * that list and selectedItems, which records the marked rows. A long click starts an action mode
 * whose callback stores it in actionMode; clicks toggle rows only while that mode exists, and
 * ending the mode clears every mark. Renames and column deletions are built as SQL text and passed
 * to the hosting DatabaseActivity's runQuery.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.CreateEditColumnsActivity;
import com.pelmefen.alexandr.sqlitemanager.DatabaseActivity;
import com.pelmefen.alexandr.sqlitemanager.QueryExecutor;
import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.models.ColumnInfo;

import java.util.ArrayList;

public class TableStructureFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private String tableName;
    TableLayout tableLayout;
    private ArrayList<ColumnInfo> columns;
    /**
     * Non-null only between the callback's onCreateActionMode and onDestroyActionMode;
     * toggleSelection and onSaveInstanceState test it to know whether selection is active.
     */
    private ActionMode actionMode;
    /**
     * One flag per column, indexed like columns and like each row view's tag; it is saved and
     * restored under "selectedItems".
     */
    private boolean[] selectedItems;

    /**
     * The table name travels in the arguments bundle under "mTableName", which onCreate reads
     * back.
     */
    public static TableStructureFragment newInstance(String mTableName) {
        Bundle args = new Bundle();
        args.putString("mTableName", mTableName);
        TableStructureFragment fragment = new TableStructureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is retained across configuration changes, so fields such as tableName
        // persist while onViewCreated rebuilds the rows.
        setRetainInstance(true);
        Bundle args = getArguments();
        tableName = args.getString("mTableName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_table_structure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTableName = (TextView) view.findViewById(R.id.fragment_table_structure_name);
        tableLayout = (TableLayout) view.findViewById(R.id.fragment_table_structure_container);
        // The hosting activity must be a DatabaseActivity, or this cast throws.
        SQLiteDatabase db = ((DatabaseActivity) getActivity()).getDatabase();
        columns = QueryExecutor.getTableColumns(db, tableName);

        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.addColumn);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddColumn();
            }
        });

        ImageView ivEditName = (ImageView) view.findViewById(R.id.fragment_table_structure_edit_name);
        ivEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        // With no column list, the button listeners are still set, but the name and rows stay
        // unfilled.
        if (columns == null) return;

        tvTableName.setText(tableName);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Sized to the freshly loaded columns, then replaced by the saved array on restore; that
        // array is indexed for every column below, so its length must cover the column count.
        selectedItems = new boolean[columns.size()];
        if (savedInstanceState != null) {
            selectedItems = savedInstanceState.getBooleanArray("selectedItems");
        }

        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo column = columns.get(i);
            View v = inflater.inflate(R.layout.item_table_structure, null);
            // The tag is the row's column index, which toggleSelection reads back to flip the
            // matching flag.
            v.setTag(i);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            TextView tvName = (TextView) v.findViewById(R.id.item_table_structure_name);
            TextView tvType = (TextView) v.findViewById(R.id.item_table_structure_type);
            ImageView ivNotNull = (ImageView) v.findViewById(R.id.item_table_structure_notnull);
            ImageView ivPrimary = (ImageView) v.findViewById(R.id.item_table_structure_primary);
            TextView tvDefault = (TextView) v.findViewById(R.id.item_table_structure_default);
            tvName.setText(column.getName());
            tvType.setText(column.getType());
            ivNotNull.setVisibility(column.isNotNull() ? View.VISIBLE : View.INVISIBLE);
            ivPrimary.setVisibility(column.isPrimaryKey() ? View.VISIBLE : View.INVISIBLE);
            tvDefault.setText(column.getDefaultValue());
            // The activated state shows the mark, so restored selections reappear after
            // recreation.
            v.setActivated(selectedItems[i]);

            tableLayout.addView(v);
        }
    }

    private void showRenameDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.view_dialog_edittext, null);
        final EditText editText = (EditText) v.findViewById(R.id.view_dialog_edit_text);
        editText.setHint(R.string.label_table_name);
        // Prefilled with the current name; confirming it unchanged runs nothing, as renameTable
        // returns early.
        editText.setText(tableName);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setTitle(R.string.label_table_name)
                .setView(v)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newTableName = editText.getText().toString();
                        renameTable(newTableName);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create()
                .show();
    }

    private void renameTable(String newTableName) {
        // An empty name or an unchanged name produces no query.
        if (newTableName.isEmpty() || newTableName.equals(tableName)) {
            return;
        }
        // Both names are wrapped in backticks; for example, renaming t to u gives ALTER TABLE `t`
        // RENAME TO `u`;
        String query = "ALTER TABLE `" + tableName + "` RENAME TO `" + newTableName + "`;";
        ((DatabaseActivity) getActivity()).runQuery(query);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only whether a mode was active is saved; onActivityCreated restarts it, and
        // onPrepareActionMode then rebuilds the title from the restored flags.
        outState.putBoolean("actionModeStarted", actionMode != null);
        outState.putBooleanArray("selectedItems", selectedItems);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            boolean actionModeStarted = savedInstanceState.getBoolean("actionModeStarted", false);
            if(actionModeStarted) {
                actionMode = getActivity().startActionMode(new StructureActionModeCallback());
            }
        }
    }

    @Override
    public void onClick(View v) {
        toggleSelection(v);
    }

    @Override
    public boolean onLongClick(View v) {
        if (actionMode == null) {
            // The callback's onCreateActionMode sets actionMode while the mode starts, so the
            // toggle that follows sees a live mode and marks the pressed row.
            getActivity().startActionMode(new StructureActionModeCallback());
            toggleSelection(v);
        }

        // Returning true consumes the long press, so no plain click is delivered for it.
        return true;
    }

    private void toggleSelection(View v) {
        // Outside an action mode, clicking a row does nothing.
        if (actionMode != null) {
            int position = (int) v.getTag();
            selectedItems[position] = !selectedItems[position];
            v.setActivated(selectedItems[position]);
            int selectedCount = getSelectedCount();
            // Unmarking the last row ends the mode; otherwise invalidate reruns
            // onPrepareActionMode so the title shows the new count.
            if(selectedCount == 0) {
                actionMode.finish();
            } else {
                actionMode.invalidate();
            }
        }
    }

    /**
     * Counts the true flags; for example, {true, false, true} gives 2.
     */
    private int getSelectedCount() {
        int count = 0;
        for(boolean selected : selectedItems) {
            if(selected) count++;
        }
        return count;
    }

    private class StructureActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.fragment_table_structure_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int selectedCount = getSelectedCount();
            String s = getResources().getQuantityString(R.plurals.title_selected, selectedCount, selectedCount);
            mode.setTitle(s);
            // Returns false because only the title changes, not the menu items.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.fragment_table_structure_item_delete:
                    deleteSelectedColumns();
                    // Each action reads selectedItems before finish, since onDestroyActionMode
                    // clears every flag.
                    mode.finish();
                    break;
                case R.id.fragment_table_structure_item_edit:
                    openEditColumns();
                    mode.finish();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Child i is treated as the row of column i-1, so the loop starts at 1 and skips the
            // container's first child.
            for (int i = 1; i < tableLayout.getChildCount(); i++) {
                tableLayout.getChildAt(i).setActivated(false);
                selectedItems[i - 1] = false;
            }
        }
    }

    private void openEditColumns() {
        // Collects the marked indices in column order; for example, flags {false, true, true} give
        // [1, 2].
        ArrayList<Integer> idsEditColumns = new ArrayList<>();
        for (int i = 0; i < selectedItems.length; i++) {
            boolean selected = selectedItems[i];
            if (selected) idsEditColumns.add(i);
        }

        Intent intent = new Intent(getActivity(), CreateEditColumnsActivity.class);
        intent.putExtra("table_name", tableName);
        // The full column list is sent, so the indices in "edit_columns" refer into it.
        intent.putExtra("columns", columns);
        intent.putExtra("edit_columns", idsEditColumns);
        startActivityForResult(intent, 0);
    }

    private void openAddColumn() {
        Intent intent = new Intent(getActivity(), CreateEditColumnsActivity.class);
        intent.putExtra("table_name", tableName);
        intent.putExtra("columns", columns);
        // Same extras as editing, but without "edit_columns", and with request code 0.
        startActivityForResult(intent, 0);
    }

    // Rebuilds the table without the selected columns and copies the remaining data over.
    private void deleteSelectedColumns() {

        // Builds three pieces together: the new table's definition, the INSERT column list, and a
        // SELECT of the same columns from the old table.
        String sqlCreateTable = "CREATE TABLE `temp_" + tableName + "` (";
        String sqlInsertInto = "INSERT INTO `temp_" + tableName + "` (";
        String sqlInsertFrom = "SELECT ";

        int columnCount = columns.size();

        // lastKept is the index of the last unmarked column. Only kept columns before it get a
        // trailing ", ", so no separator follows the final kept column even when marked columns
        // come after it.
        int lastKept = -1;
        for (int i = 0; i < columnCount; i++) if (!selectedItems[i]) lastKept = i;
        // The key is written as a table constraint, so that it may span several columns. SQLite
        // allows AUTOINCREMENT only on a lone INTEGER key, so only such a key keeps it.
        String primaryKey = "";
        boolean autoIncrement = false;

        // Example: for id INTEGER key, name TEXT, and age INTEGER with age marked, lastKept is 1,
        // and the definition becomes CREATE TABLE `temp_t` (`id` INTEGER, `name` TEXT, PRIMARY KEY
        // (`id` AUTOINCREMENT));
        for (int i = 0; i < columnCount; i++) {
            if (selectedItems[i]) continue;
            ColumnInfo column = columns.get(i);
            sqlInsertInto = sqlInsertInto + "`" + column.getName() + "`";
            sqlInsertFrom = sqlInsertFrom + "`" + column.getName() + "`";
            sqlCreateTable = sqlCreateTable + "`" + column.getName() + "` " + column.getType();
            if (column.isPrimaryKey()) {
                // A second key column finds primaryKey non-empty and sets the flag back to false.
                autoIncrement = primaryKey.isEmpty() && column.getType().equalsIgnoreCase("INTEGER");
                primaryKey = primaryKey + (primaryKey.isEmpty() ? "`" : ", `") + column.getName() + "`";
            }
            if (column.isNotNull()) sqlCreateTable = sqlCreateTable + " NOT NULL";
            // An empty default means there is none; any other default is written as SQLite gives
            // it, already an SQL expression. getDefaultValue must not return null here.
            if (!column.getDefaultValue().isEmpty())
                sqlCreateTable = sqlCreateTable + " DEFAULT " + column.getDefaultValue();

            if (i < lastKept) {
                sqlCreateTable = sqlCreateTable + ", ";
                sqlInsertInto = sqlInsertInto + ", ";
                sqlInsertFrom = sqlInsertFrom + ", ";
            }
        }

        // The PRIMARY KEY clause is added only when some kept column is a key.
        if (!primaryKey.isEmpty())
            sqlCreateTable = sqlCreateTable + ", PRIMARY KEY (" + primaryKey + (autoIncrement ? " AUTOINCREMENT" : "") + ")";
        sqlCreateTable = sqlCreateTable + ");";
        sqlInsertFrom = sqlInsertFrom + " FROM `" + tableName + "`;";
        // Continuing the example gives INSERT INTO `temp_t` (`id`, `name`) SELECT `id`, `name`
        // FROM `t`;
        sqlInsertInto = sqlInsertInto + ") " + sqlInsertFrom;

        // The statements are joined by newlines in a fixed order: create the copy, copy the rows,
        // drop the old table, then rename the copy. The drop must come before the rename so the
        // copy can take the old name.
        String query = sqlCreateTable + "\n";
        query = query + sqlInsertInto + "\n";
        query = query + "DROP TABLE `" + tableName + "`;\n";
        query = query + "ALTER TABLE `temp_" + tableName + "` RENAME TO `" + tableName + "`;";

        ((DatabaseActivity) getActivity()).runQuery(query);
    }

}
