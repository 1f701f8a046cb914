/*
 * Collects column definitions from a list of editable rows and turns them into a CREATE TABLE
 * statement, which is handed back to the caller as the activity result under the "query" extra.
 * Each row is an inflated item_edit_table view kept in viewArray, and mViewCount tracks how many
 * rows exist. After a restart, onCreate reads the count and inflates that many empty rows.
 * onRestoreInstanceState then refills those rows from the parallel arrays written by
 * onSaveInstanceState. The save menu item runs buildCreateQuery, while the Up button finishes with
 * RESULT_CANCELED.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class CreateTableActivity extends AppCompatActivity {

    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String PRIMARY_KEY_AUTOINCREMENT = "PRIMARY KEY AUTOINCREMENT";
    private static final String NOT_NULL = "NOT NULL";
    private static final String DEFAULT = "DEFAULT";
    private static final String COL_TYPE_TEXT = "text";

    private static final String QUERY_KEY = "query";
    private static final String COL_NAMES_KEY = "names";
    private static final String COL_DEFAULT_VALUE_KEY = "defaults";
    private static final String CHB_NOT_NULL_KEY = "notnull";
    private static final String CHB_PRIMARY_KEY = "primary";
    private static final String SPINNER_TYPE_KEY = "types";
    private static final String VIEW_COUNT_KEY = "mViewCount";

    private TableLayout container;
    private EditText EtTableName;
    /**
     * Starts at three rows and grows by one on each addRow, so it always equals viewArray.size();
     * it is saved so the same number of rows can be rebuilt.
     */
    private int mViewCount = 3;
    /**
     * Rows in display order; position i here matches index i in every array saved and restored
     * below.
     */
    private ArrayList<View> viewArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_table);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The count has to be read before initViews so that enough rows exist when
        // onRestoreInstanceState fills them by index.
        if (savedInstanceState != null)
            mViewCount = savedInstanceState.getInt(VIEW_COUNT_KEY, 3);

        initViews();
    }

    private void initViews() {
        container = (TableLayout) findViewById(R.id.activity_create_table_parent);
        EtTableName = (EditText) findViewById(R.id.activity_create_table_name);
        ((Button) findViewById(R.id.activity_create_table_add))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addRow();
                    }
                });

        viewArray = new ArrayList<>(mViewCount);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view;
        for (int i = 0; i < mViewCount; i++) {
            // Each row is inflated without a parent and then attached to the TableLayout on the
            // next lines.
            view = inflater.inflate(R.layout.item_edit_table, null);
            viewArray.add(view);
            container.addView(view);
        }
    }

    private void addRow(){
        View view = LayoutInflater.from(this).inflate(R.layout.item_edit_table, null);
        viewArray.add(view);
        container.addView(view);
        // keep the row count in step so added rows are recreated after a restart
        mViewCount++;
    }

    private void buildCreateQuery() {
        EditText EtColName, EtDefaultVal;
        CheckBox ChbNotNull, ChbPrimaryKey;
        Spinner spType;

        String tableName = EtTableName.getText().toString();
        // An empty table name stops the build with a toast and leaves the activity open.
        if (tableName.isEmpty()) {
            Toast.makeText(this, "Table name must be not empty", Toast.LENGTH_LONG).show();
            return;
        }
        // The table name and each column name pass through QueryUtils.quoteIdentifier before being
        // concatenated into the statement.
        String query = CREATE_TABLE + QueryUtils.quoteIdentifier(tableName) + " (";

        String columnName, colStrType, colDefaultValue;
        int countPrimary = 0;
        int countCol = 0;
        boolean colChbNotNull, colChbPrimaryKey;
        for (View view : viewArray) {
            EtColName = (EditText) view.findViewById(R.id.item_edit_table_name);
            EtDefaultVal = (EditText) view.findViewById(R.id.item_edit_table_default);
            ChbNotNull = (CheckBox) view.findViewById(R.id.item_edit_table_not_null);
            ChbPrimaryKey = (CheckBox) view.findViewById(R.id.item_edit_table_primary_key);
            spType = (Spinner) view.findViewById(R.id.item_edit_table_type);

            columnName = EtColName.getText().toString();
            colDefaultValue = EtDefaultVal.getText().toString();
            colChbNotNull = ChbNotNull.isChecked();
            colChbPrimaryKey = ChbPrimaryKey.isChecked();
            colStrType = (String) spType.getSelectedItem();

            // A row whose name is empty is skipped as a whole, so its type, checkboxes and default
            // value are ignored and it is not counted.
            if (!columnName.isEmpty()) {
                ++countCol;
                query += (QueryUtils.quoteIdentifier(columnName) + " " + colStrType);

                if (colChbPrimaryKey) {
                    ++countPrimary;
                    query += " " + PRIMARY_KEY_AUTOINCREMENT;
                }
                if (colChbNotNull) {
                    query += " " + NOT_NULL;
                }
                if (!colDefaultValue.isEmpty()) {
                    // The type comparison ignores case; only the text type gets its default
                    // wrapped in quotes.
                    if (colStrType.equalsIgnoreCase(COL_TYPE_TEXT)) {
                        // single quotes inside a text literal are doubled
                        query += " " + DEFAULT + " '" + colDefaultValue.replace("'", "''") + "'";
                    } else {
                        // Defaults for any other type are appended exactly as typed.
                        query += " " + DEFAULT + " " + colDefaultValue;
                    }
                }
                // Every column ends in a comma and newline; the substring below strips the last
                // two characters. For example, a single column "a" of type integer ends in
                // "integer,\n", which becomes "integer);".
                query += ",\n";
            }
        }
        // When no column was added, this instead strips the trailing " (" of the header, but the
        // countCol check below rejects that case before anything is returned.
        query = query.substring(0, query.length() - 2) + ");";
        // Both checks run only after the whole string is built, and each one returns early with a
        // toast and no result, keeping the activity open.
        if (countPrimary > 1) {
            Toast.makeText(this, "primary key must be once", Toast.LENGTH_LONG).show();
            return;
        }
        if (countCol < 1) {
            Toast.makeText(this, "Table must have at least one column", Toast.LENGTH_LONG).show();
            return;
        }
        // An Intent with no target is used only to carry the statement back to whichever activity
        // started this one.
        Intent i = new Intent();
        i.putExtra(QUERY_KEY, query);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // One slot per row, so all five arrays share the row index used by viewArray.
        String[] colNames = new String[viewArray.size()];
        String[] colDefaultValues = new String[viewArray.size()];
        boolean[] colChbNotNull = new boolean[viewArray.size()];
        boolean[] colChbPrimaryKey = new boolean[viewArray.size()];
        int[] colStrTypes = new int[viewArray.size()];

        EditText EtColName, EtDefaultVal;
        CheckBox ChbNotNull, ChbPrimaryKey;
        Spinner spType;

        View view;
        for (int i = 0; i < viewArray.size(); i++) {
            view = viewArray.get(i);

            EtColName = (EditText) view.findViewById(R.id.item_edit_table_name);
            EtDefaultVal = (EditText) view.findViewById(R.id.item_edit_table_default);
            ChbNotNull = (CheckBox) view.findViewById(R.id.item_edit_table_not_null);
            ChbPrimaryKey = (CheckBox) view.findViewById(R.id.item_edit_table_primary_key);
            spType = (Spinner) view.findViewById(R.id.item_edit_table_type);

            colNames[i] = EtColName.getText().toString();
            colDefaultValues[i] = EtDefaultVal.getText().toString();
            colChbPrimaryKey[i] = ChbPrimaryKey.isChecked();
            colChbNotNull[i] = ChbNotNull.isChecked();
            // The spinner's position is stored rather than its item so that it can be restored
            // with setSelection.
            colStrTypes[i] = spType.getSelectedItemPosition();
        }

        outState.putStringArray(COL_NAMES_KEY, colNames);
        outState.putStringArray(COL_DEFAULT_VALUE_KEY, colDefaultValues);
        outState.putBooleanArray(CHB_NOT_NULL_KEY, colChbNotNull);
        outState.putBooleanArray(CHB_PRIMARY_KEY, colChbPrimaryKey);
        outState.putIntArray(SPINNER_TYPE_KEY, colStrTypes);
        // Read back in onCreate to decide how many rows to inflate before restoring them.
        outState.putInt(VIEW_COUNT_KEY, mViewCount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) return;

        String[] colNames = savedInstanceState.getStringArray(COL_NAMES_KEY);
        String[] colDefaultValues = savedInstanceState.getStringArray(COL_DEFAULT_VALUE_KEY);
        boolean[] colChbNotNull = savedInstanceState.getBooleanArray(CHB_NOT_NULL_KEY);
        boolean[] colChbPrimaryKey = savedInstanceState.getBooleanArray(CHB_PRIMARY_KEY);
        int[] colStrTypes = savedInstanceState.getIntArray(SPINNER_TYPE_KEY);


        EditText EtColName, EtDefaultVal;
        CheckBox ChbNotNull, ChbPrimaryKey;
        Spinner spType;

        View view;
        // The loop runs over viewArray, which onCreate rebuilt from the saved count, so its size
        // matches the length of the saved arrays.
        for (int i = 0; i < viewArray.size(); i++) {
            view = viewArray.get(i);

            EtColName = (EditText) view.findViewById(R.id.item_edit_table_name);
            EtDefaultVal = (EditText) view.findViewById(R.id.item_edit_table_default);
            ChbNotNull = (CheckBox) view.findViewById(R.id.item_edit_table_not_null);
            ChbPrimaryKey = (CheckBox) view.findViewById(R.id.item_edit_table_primary_key);
            spType = (Spinner) view.findViewById(R.id.item_edit_table_type);


            // Each array is checked for null separately, so a missing key leaves only that field
            // at its layout default.
            if (colNames != null) EtColName.setText(colNames[i]);
            if (colDefaultValues != null) EtDefaultVal.setText(colDefaultValues[i]);
            if (colChbNotNull != null) ChbNotNull.setChecked(colChbNotNull[i]);
            if (colChbPrimaryKey != null) ChbPrimaryKey.setChecked(colChbPrimaryKey[i]);
            if (colStrTypes != null) spType.setSelection(colStrTypes[i]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_create_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is treated as cancel, returning RESULT_CANCELED instead of navigating to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        if (item.getItemId() == R.id.activity_create_table_save) {
            // Returns true even when validation fails, so the menu event counts as handled whether
            // or not the activity finishes.
            buildCreateQuery();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cancelled result carries no Intent, so the caller receives no query.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
