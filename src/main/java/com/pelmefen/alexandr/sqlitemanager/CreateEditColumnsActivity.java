/*
 * Takes the table name, its columns and, when editing, the positions of the columns to edit from
 * the intent. It builds one form row per edited column, or a single empty row to add a column, and
 * turns the rows into SQL when saved. Adding gives one ALTER TABLE ADD COLUMN. Editing writes out
 * every column of the table, taking the edited ones from the form through their place in
 * editColumns. It then creates a temp table, copies the rows into it, drops the old table and
 * renames the temp one. The rows list keeps the form rows in editColumns order, and both save and
 * the saved instance state rely on that.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmefen.alexandr.sqlitemanager.models.ColumnInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a column to a table, or edits the chosen columns of one, and returns the statements that do
 * it as the activity result under the "query" extra. Editing rebuilds the table with the changed
 * columns and copies its rows over, as deleting columns does.
 */
public class CreateEditColumnsActivity extends AppCompatActivity {

    private String tableName;
    /**
     * The table's columns in table order; every position in editColumns indexes into this list.
     */
    private ArrayList<ColumnInfo> columns;
    /**
     * The positions of the columns to edit, or null to add a column.
     */
    private ArrayList<Integer> editColumns;
    /**
     * Form rows in the order they were added: row k edits the column at editColumns.get(k), and in
     * add mode the only row is at index 0.
     */
    private final List<View> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_edit_columns);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        tableName = intent.getStringExtra("table_name");
        columns = intent.getParcelableArrayListExtra("columns");
        // When edit_columns is given, columns must hold every position it lists, since each one is
        // looked up with get.
        editColumns = intent.getIntegerArrayListExtra("edit_columns");

        if (editColumns == null) {
            // Add mode: one empty row whose spinner keeps the layout's own type choices.
            addRow(null);
        } else {
            for (int position : editColumns) {
                addRow(columns.get(position));
            }
        }
    }

    private void addRow(ColumnInfo column) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_edit_table, null);
        // A null column leaves the row as the layout gives it, which is the add case.
        if (column != null) {
            ((EditText) row.findViewById(R.id.item_edit_table_name)).setText(column.getName());
            ((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).setChecked(column.isNotNull());
            ((CheckBox) row.findViewById(R.id.item_edit_table_primary_key)).setChecked(column.isPrimaryKey());
            ((EditText) row.findViewById(R.id.item_edit_table_default)).setText(column.getDefaultValue());
            selectType((Spinner) row.findViewById(R.id.item_edit_table_type), column.getType());
        }
        // The row joins rows before it is shown, so its index matches its place in editColumns.
        rows.add(row);
        ((LinearLayout) findViewById(R.id.activity_create_edit_columns_parent)).addView(row);
    }

    /**
     * Selects the column's type, adding it to the choices when they lack it.
     */
    private void selectType(Spinner spinner, String type) {
        // A mutable copy of the type names, since the list from Arrays.asList can't grow and an
        // unknown type may need adding.
        List<String> types = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.column_types)));
        for (int i = 0; i < types.size(); i++) {
            // The match ignores case: a column typed in lower case selects the entry that differs
            // from it only in case.
            if (types.get(i).equalsIgnoreCase(type)) {
                spinner.setSelection(i);
                return;
            }
        }
        // An unknown type, e.g. "VARCHAR(20)", becomes the last choice and is selected, so saving
        // writes it back unchanged.
        types.add(type);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types));
        spinner.setSelection(types.size() - 1);
    }

    private void save() {
        String table = QueryUtils.quoteIdentifier(tableName);
        String query;
        if (editColumns == null) {
            // Add mode reads only the first row and writes its key inline, as this statement has
            // no table-level key list.
            query = "ALTER TABLE " + table + " ADD COLUMN " + columnDefinition(rowColumn(rows.get(0)), true) + ";";
        } else {
            // The rebuilt table's name: table "users" gives `temp_users` until the final rename.
            String temp = QueryUtils.quoteIdentifier("temp_" + tableName);
            String definitions = "";
            String newNames = "";
            String oldNames = "";
            // The key is written as a table constraint, so that it may span several columns. SQLite
            // allows AUTOINCREMENT only on a lone INTEGER key, so only such a key keeps it.
            String primaryKey = "";
            boolean autoIncrement = false;
            for (int i = 0; i < columns.size(); i++) {
                // indexOf gives the form row for column i, or -1 when the column isn't edited and
                // is copied as it was. With editColumns [2, 0], column 0 comes from row 1, column
                // 1 stays unchanged, and column 2 comes from row 0.
                int edited = editColumns.indexOf(i);
                ColumnInfo column = edited < 0 ? columns.get(i) : rowColumn(rows.get(edited));
                // The last column gets no separator, so each list ends without a trailing comma.
                String separator = i < columns.size() - 1 ? ", " : "";
                definitions += columnDefinition(column, false) + separator;
                newNames += QueryUtils.quoteIdentifier(column.getName()) + separator;
                // newNames and oldNames line up by position, so INSERT ... SELECT copies each old
                // column into its possibly renamed one: renaming "age" to "years" gives (`years`)
                // SELECT `age`.
                oldNames += QueryUtils.quoteIdentifier(columns.get(i).getName()) + separator;
                if (column.isPrimaryKey()) {
                    // Trace with key columns a INTEGER then b: after a, autoIncrement is true; at
                    // b the key list is no longer empty, so it becomes false.
                    autoIncrement = primaryKey.isEmpty() && column.getType().equalsIgnoreCase("INTEGER");
                    primaryKey += (primaryKey.isEmpty() ? "" : ", ") + QueryUtils.quoteIdentifier(column.getName());
                }
            }
            if (!primaryKey.isEmpty()) {
                // A lone INTEGER key "id" adds ", PRIMARY KEY (`id` AUTOINCREMENT)"; a key of a
                // and b adds ", PRIMARY KEY (`a`, `b`)".
                definitions += ", PRIMARY KEY (" + primaryKey + (autoIncrement ? " AUTOINCREMENT" : "") + ")";
            }
            // Four statements joined by ";\n": the old table is dropped only after its rows are
            // copied into the temp table, and the rename then gives the temp table the old name.
            query = "CREATE TABLE " + temp + " (" + definitions + ");\n"
                    + "INSERT INTO " + temp + " (" + newNames + ") SELECT " + oldNames + " FROM " + table + ";\n"
                    + "DROP TABLE " + table + ";\n"
                    + "ALTER TABLE " + temp + " RENAME TO " + table + ";";
        }
        // The SQL goes back to the caller under "query"; this activity runs none of it.
        Intent data = new Intent();
        data.putExtra("query", query);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The column that a row of the form gives. A default of the "text" type is quoted, as
     * CreateTableActivity does, unless it is already a quoted literal.
     */
    private ColumnInfo rowColumn(View row) {
        // The spinner's selected entry, which may be the extra type that selectType added.
        String type = (String) ((Spinner) row.findViewById(R.id.item_edit_table_type)).getSelectedItem();
        String defaultValue = text(row, R.id.item_edit_table_default);
        // A default already wrapped in single quotes, like 'abc', counts as a literal; a lone "'"
        // of length 1 doesn't.
        boolean quoted = defaultValue.length() > 1 && defaultValue.startsWith("'") && defaultValue.endsWith("'");
        if (!defaultValue.isEmpty() && !quoted && type.equalsIgnoreCase("text")) {
            // O'Brien on a text column becomes 'O''Brien'. Other types keep the default as typed,
            // e.g. 0 or CURRENT_TIMESTAMP.
            defaultValue = "'" + defaultValue.replace("'", "''") + "'";
        }
        return new ColumnInfo(text(row, R.id.item_edit_table_name), type,
                ((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).isChecked(),
                ((CheckBox) row.findViewById(R.id.item_edit_table_primary_key)).isChecked(), defaultValue);
    }

    /**
     * The column's definition, with its key only when asked: a rebuilt table takes its key as a
     * table constraint.
     */
    private static String columnDefinition(ColumnInfo column, boolean withKey) {
        // The type is written as given, without quoting, so "VARCHAR(20)" stays valid SQL.
        String definition = QueryUtils.quoteIdentifier(column.getName()) + " " + column.getType();
        if (withKey && column.isPrimaryKey()) definition += " PRIMARY KEY AUTOINCREMENT";
        if (column.isNotNull()) definition += " NOT NULL";
        // An empty default means none, so no DEFAULT clause is written.
        if (!column.getDefaultValue().isEmpty()) definition += " DEFAULT " + column.getDefaultValue();
        return definition;
    }

    /**
     * The rows share their views' ids, so each row's values are saved by its position.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Five strings per row, in this order: name, default, type position, not null, primary
        // key. onRestoreInstanceState reads them back at 5*i to 5*i+4.
        ArrayList<String> values = new ArrayList<>();
        for (View row : rows) {
            values.add(text(row, R.id.item_edit_table_name));
            values.add(text(row, R.id.item_edit_table_default));
            // The position is saved instead of the text; it stays valid because onCreate rebuilds
            // the same choices, with any extra type, before the restore.
            values.add(Integer.toString(((Spinner) row.findViewById(R.id.item_edit_table_type)).getSelectedItemPosition()));
            values.add(Boolean.toString(((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).isChecked()));
            values.add(Boolean.toString(((CheckBox) row.findViewById(R.id.item_edit_table_primary_key)).isChecked()));
        }
        outState.putStringArrayList("rows", values);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<String> values = savedInstanceState.getStringArrayList("rows");
        // onCreate has already rebuilt the rows from the same intent, so rows.size() matches the
        // saved count and only their values are overwritten.
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            ((EditText) row.findViewById(R.id.item_edit_table_name)).setText(values.get(5 * i));
            ((EditText) row.findViewById(R.id.item_edit_table_default)).setText(values.get(5 * i + 1));
            ((Spinner) row.findViewById(R.id.item_edit_table_type)).setSelection(Integer.parseInt(values.get(5 * i + 2)));
            ((CheckBox) row.findViewById(R.id.item_edit_table_not_null)).setChecked(Boolean.parseBoolean(values.get(5 * i + 3)));
            ((CheckBox) row.findViewById(R.id.item_edit_table_primary_key)).setChecked(Boolean.parseBoolean(values.get(5 * i + 4)));
        }
    }

    private static String text(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_create_edit_columns, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves with RESULT_CANCELED and no "query" extra.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.activity_create_edit_columns_save) {
            // Saving sets the result and finishes, so the menu item needs nothing more.
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
