/*
 * Lists the database's tables in a ListView and lets the user open, create, edit or drop them.
 * loadTables reads the names with QueryUtils.getTablesQuery into mTables, which TablesAdapter
 * renders. Tapping a row runs a preview query through DatabaseActivity.runQuery. Multi-select uses
 * the ListView's modal choice mode, whose listener fits the menu and title to the checked count.
 * Edit opens a TableStructureFragment for the single checked table, and delete asks for
 * confirmation before running DROP TABLE statements.
 */
package com.pelmefen.alexandr.sqlitemanager.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.CreateTableActivity;
import com.pelmefen.alexandr.sqlitemanager.DatabaseActivity;
import com.pelmefen.alexandr.sqlitemanager.QueryUtils;
import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.models.TableName;

import java.util.ArrayList;
import java.util.List;

public class TablesFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Shared by the adapter, item clicks and loadTables; loadTables clears and refills it each
     * time.
     */
    private ArrayList<TableName> mTables = new ArrayList<>();
    private TextView emptyText;
    private TablesAdapter adapter;
    /**
     * Set by the listener's onCreateActionMode and cleared on destroy; the drop dialog uses it to
     * end the mode after running.
     */
    private ActionMode actionMode;
    private ListView listView;

    /**
     * No arguments are stored, so the bundle stays empty.
     */
    public static TablesFragment newInstance() {
        Bundle args = new Bundle();
        TablesFragment fragment = new TablesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tables, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton addTable = (FloatingActionButton) view.findViewById(R.id.addTable);
        addTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateTableActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        adapter = new TablesAdapter();
        emptyText = (TextView) view.findViewById(R.id.emptyListText);

        listView = (ListView) view.findViewById(R.id.tablesList);
        listView.setAdapter(adapter);
        // In modal multiple-choice mode, a long press starts an action mode and checks the item,
        // and the ListView keeps the checked positions that getCheckedTables reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new TablesMultiChoiceListener());
        listView.setOnItemClickListener(this);

        // Runs after the adapter is attached, so notifyDataSetChanged reaches the list.
        loadTables();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mTables directly, the same list the adapter shows.
        TableName table = mTables.get(position);
        openTable(table);
    }

    private void loadTables() {
        mTables.clear();

        SQLiteDatabase db = ((DatabaseActivity) getActivity()).getDatabase();

        // With no database, the list stays empty and the empty-text view is shown.
        if (db != null) {
            Cursor c = db.rawQuery(QueryUtils.getTablesQuery(), null);

            // moveToFirst is false for an empty result; otherwise each row's "name" column becomes
            // one TableName.
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    String tableName = c.getString(c.getColumnIndex("name"));
                    TableName table = new TableName(tableName);
                    mTables.add(table);
                    c.moveToNext();
                }
            }

            c.close();
        }

        // The adapter is refreshed first, then the empty text is shown only for zero tables.
        adapter.notifyDataSetChanged();
        if (mTables.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void openTable(TableName table) {
        String query = QueryUtils.buildPreviewQuery(table.getName());
        ((DatabaseActivity) getActivity()).runQuery(query);
    }

    private class TablesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTables.size();
        }

        @Override
        public Object getItem(int position) {
            return getTable(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TableName getTable(int position) {
            return mTables.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // View recycling: a holder is created once per inflated view and kept in its tag, so
            // reused views skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_table, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_table_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(getTable(position).getName());

            return convertView;
        }
    }

    private class ViewHolder {
        TextView titleView;
    }

    public class TablesMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // A count of zero ends the mode; invalidate then reruns onPrepareActionMode to update
            // the menu.
            int checkedCount = listView.getCheckedItemCount();
            if (checkedCount == 0) {
                mode.finish();
            } else {
                updateTitle(mode, checkedCount);
            }

            mode.invalidate();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.fragment_home_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int checkedCount = listView.getCheckedItemCount();
            boolean onlyOneItemChecked = checkedCount == 1;
            // For example, with three tables all checked, "select all" is hidden; edit shows only
            // with exactly one checked.
            boolean allItemsChecked = (checkedCount == listView.getCount());
            menu.findItem(R.id.menu_home_select_all).setVisible(!allItemsChecked);
            menu.findItem(R.id.menu_home_edit).setVisible(onlyOneItemChecked);
            updateTitle(mode, checkedCount);
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_home_delete:
                    // Delete does not finish the mode here; the dialog's OK finishes it after
                    // running, so cancelling keeps the selection.
                    dropSelectedTables();
                    break;
                case R.id.menu_home_edit:
                    editSelectedTable();
                    mode.finish();
                    break;
                case R.id.menu_home_select_all:
                    // Each setItemChecked call updates the checked count that onPrepareActionMode
                    // reads.
                    selectAll();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

        private void updateTitle(ActionMode mode, int count) {
            String s = getResources().getQuantityString(R.plurals.title_selected, count, count);
            mode.setTitle(s);
        }

        private void selectAll() {
            for (int i = 0; i < listView.getCount(); i++) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private List<TableName> getCheckedTables() {
        List<TableName> checkedTables = new ArrayList<>();
        // The array can hold positions with a false value, so valueAt filters to those still
        // checked.
        SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItems.size(); i++) {
            int position = checkedItems.keyAt(i);
            if (checkedItems.valueAt(i)) {
                TableName table = (TableName) listView.getItemAtPosition(position);
                checkedTables.add(table);
            }
        }

        return checkedTables;
    }

    private void editSelectedTable() {
        List<TableName> checkedTables = getCheckedTables();
        // Takes the first checked table; the edit item is visible only when exactly one is
        // checked.
        TableName table = checkedTables.get(0);
        TableStructureFragment f = TableStructureFragment.newInstance(table.getName());
        ((DatabaseActivity)getActivity()).getFragments().addFragment(f);
    }

    private void dropSelectedTables() {
        List<TableName> checkedTables = getCheckedTables();
        String sql = "";
        for (TableName table : checkedTables) {
            // Each name goes through QueryUtils.quoteIdentifier, one statement per line; for
            // example, tables a and b give two DROP TABLE lines.
            sql = sql + "DROP TABLE " + QueryUtils.quoteIdentifier(table.getName()) + ";\n";
        }

        final String finalSql = sql;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("Execute this query?")
                .setMessage(sql)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((DatabaseActivity) getActivity()).runQuery(finalSql);
                        // The mode may already have ended, so it is finished only when still set.
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                })
                .setNegativeButton("cancel", null)
                .create()
                .show();
    }
}
