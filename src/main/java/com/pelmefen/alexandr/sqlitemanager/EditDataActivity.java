/*
 * Edits one existing table row, or builds a new one, from column descriptions passed in the
 * launching intent; each ColumnOptions gets an inflated row with a text field and a null check
 * box. On save, the rows become an UPDATE of only the changed columns when action is 2, or an
 * INSERT of every column otherwise. The built statement is placed before the query string received
 * in the extras and returned as the "query" extra with RESULT_OK. Leaving through the up button
 * returns RESULT_CANCELED. Field texts and null flags survive recreation through the instance
 * bundle, indexed like the rows.
 */
package com.pelmefen.alexandr.sqlitemanager;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelmefen.alexandr.sqlitemanager.models.ColumnOptions;

import java.util.ArrayList;

public class EditDataActivity extends AppCompatActivity {

	private static final String EXTRAS_QUERY = "extras_query";
	private static final String EXTRAS_CELLS = "extras_cells";
	private static final String EXTRAS_TABLE_NAME = "extras_tableName";
	private static final String EXTRAS_WHERE = "extras_where";

	private static final String KEY_DATA = "data";
	private static final String KEY_NULLS = "nulls";

	/**
	 * Replaced by readExtras; 2 selects UPDATE on save, and any other value, including the 0 that
	 * getInt gives for a missing "action" key, selects INSERT.
	 */
	private int action = 1;
	private String query;
	private ArrayList<ColumnOptions> cells;
	private String tableName;
	private String whereClause;
	/**
	 * Holds one inflated row per entry of cells, at the same index; save, state saving and
	 * restoring all rely on this pairing.
	 */
	private ArrayList<View> rows;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		readExtras();
		populateRows();
	}

	/**
	 * Builds the views from cells, so readExtras must have run first.
	 */
	private void populateRows() {
		LinearLayout parent = (LinearLayout) findViewById(R.id.activity_edit_data_parent);

		rows = new ArrayList<>(cells.size());

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < cells.size(); i++) {
			final ColumnOptions option = cells.get(i);
			// Inflated without a parent and attached to the layout below with addView.
			View row = inflater.inflate(R.layout.item_edit_row, null);

			final TextInputLayout til = (TextInputLayout) row.findViewById(R.id.item_edit_row_edit_layout);
			final EditText et = (EditText) row.findViewById(R.id.item_edit_row_edit);
			final CheckBox cb = (CheckBox) row.findViewById(R.id.item_edit_row_is_null);

			// The hint is the name followed by the upper-cased type, e.g. "age" and "integer"
			// give "age (INTEGER)".
			String hint = option.getName() + " (" + option.getType().toUpperCase() + ")";
			til.setHint(hint);

			// A non-empty getValue() is the starting text of the field.
			if (option.getValue() != null && !option.getValue().isEmpty()) {
				et.setText(option.getValue());
			}

			// Rows of a NOT NULL column get a disabled and hidden null box. A BLOB cell that is
			// null in a column that allows null also disables the box, so that cell cannot leave
			// null here.
			cb.setEnabled(!option.isNotNull());
			if (option.isBlob()) {
				et.setText(R.string.label_cell_blob);
				if (option.isNull() && !option.isNotNull()) {
					cb.setEnabled(false);
				}
			}

			cb.setChecked(option.isNull());
			cb.setVisibility(option.isNotNull() ? View.GONE : View.VISIBLE);
			// The field is editable only while the null box is clear and the cell is not a BLOB;
			// the listener below keeps this in step.
			et.setEnabled(!option.isNull() && !option.isBlob());

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					et.setEnabled(!isChecked && !option.isBlob());
				}
			});
			rows.add(row);
			parent.addView(row);
		}
	}

	/**
	 * The launching intent must carry extras; with none, bundle is null and the first get call
	 * throws.
	 */
	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		action = bundle.getInt("action");
		query = bundle.getString(EXTRAS_QUERY);
		cells = bundle.getParcelableArrayList(EXTRAS_CELLS);
		tableName = bundle.getString(EXTRAS_TABLE_NAME);
		whereClause = bundle.getString(EXTRAS_WHERE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores each row's text and null flag in two parallel arrays in row order.
		int count = rows.size();
		String[] cellData = new String[count];
		boolean[] nulls = new boolean[count];

		for (int i = 0; i < count; i++) {
			View view = rows.get(i);
			EditText et = (EditText) view.findViewById(R.id.item_edit_row_edit);
			CheckBox cb = (CheckBox) view.findViewById(R.id.item_edit_row_is_null);

			cellData[i] = et.getText().toString();
			nulls[i] = cb.isChecked();
		}

		outState.putStringArray(KEY_DATA, cellData);
		outState.putBooleanArray(KEY_NULLS, nulls);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		String[] restoredData = savedInstanceState.getStringArray(KEY_DATA);
		boolean[] restoredNulls = savedInstanceState.getBooleanArray(KEY_NULLS);
		if (restoredData == null) {
			return;
		}
		if (restoredNulls == null) {
			return;
		}

		// The rows were rebuilt by onCreate from the same extras before this runs, so the saved
		// indexes match. Changing a box here also fires its listener, which re-enables or disables
		// the field.
		for (int i = 0; i < rows.size(); i++) {
			EditText et = (EditText) rows.get(i).findViewById(R.id.item_edit_row_edit);
			CheckBox cb = (CheckBox) rows.get(i).findViewById(R.id.item_edit_row_is_null);
			et.setText(restoredData[i]);
			cb.setChecked(restoredNulls[i]);
			// Visibility is reset here as well, so it always follows the column's NOT NULL flag
			// after a restore.
			cb.setVisibility(cells.get(i).isNotNull() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Dispatches on the action extra, and both builders finish the activity.
	 */
	private void save() {
		if (2 == action) {
			buildUpdateQuery();
		} else {
			buildInsertQuery();
		}
	}

	/**
	 * Rebuilds each row as a new ColumnOptions from the widgets and compares it with the original
	 * through ColumnOptions.equals. Only columns that differ enter the SET clause. For example,
	 * changing age from "5" to "6" adds "`age`='6', ".
	 */
	private void buildUpdateQuery() {
		String setClause = "";
		for (int i = 0; i < rows.size(); i++) {
			final ColumnOptions previousOption = cells.get(i);
			View view = rows.get(i);
			EditText et = (EditText) view.findViewById(R.id.item_edit_row_edit);
			CheckBox cb = (CheckBox) view.findViewById(R.id.item_edit_row_is_null);

			// Copies name, type, NOT NULL and BLOB flags, so the comparison below turns on the
			// null flag, value and data.
			ColumnOptions currentOption = new ColumnOptions(previousOption.getName());
			currentOption.setType(previousOption.getType());
			currentOption.setNotNull(previousOption.isNotNull());
			currentOption.setBlob(previousOption.isBlob());

			// A checked null box sets null and no data or value, so the column is written as
			// NULL.
			if (cb.isChecked()) {
				currentOption.setNull(true);
			} else {
				// A BLOB cell keeps its earlier data because its field only shows a placeholder
				// label.
				if (previousOption.isBlob()) {
					currentOption.setData(previousOption.getData());
				} else {
					currentOption.setValue(et.getText().toString());
				}
			}

			// A column that becomes null is written as NULL; any other change is written as its
			// text, quoted and escaped by sqlEscapeString.
			if (!previousOption.equals(currentOption)) {
				if (currentOption.isNull()) {
					setClause += "`" + currentOption.getName() + "`=" + "NULL, ";
				} else {
					setClause += "`" + currentOption.getName() + "`=" + DatabaseUtils
							.sqlEscapeString(currentOption.getValue()) + ", ";
				}
			}
		}

		// With no changed column there is no statement to run, and the caller receives
		// RESULT_CANCELED.
		if (!setClause.isEmpty()) {
			// Drops the trailing ", " left by the last column.
			setClause = setClause.substring(0, setClause.length() - 2);
			// whereClause is inserted exactly as received. For example, this gives "UPDATE `t` SET
			// `age`='6' WHERE rowid=1;\n" followed by the passed query.
			String result = "UPDATE `" + tableName + "` SET " + setClause + " WHERE " + whereClause + ";\n";
			result += query;
			Intent data = new Intent();
			data.putExtra("query", result);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}

		finish();
	}

	/**
	 * Every row contributes a column and a value: NULL when the box is checked, an empty string
	 * literal for a BLOB, and otherwise the escaped field text. For example, it's becomes 'it''s'.
	 */
	private void buildInsertQuery() {
		String columns = "";
		String values = "";
		for (int i = 0; i < rows.size(); i++) {
			ColumnOptions option = cells.get(i);
			View view = rows.get(i);
			EditText et = (EditText) view.findViewById(R.id.item_edit_row_edit);
			CheckBox cb = (CheckBox) view.findViewById(R.id.item_edit_row_is_null);

			columns += "`" + option.getName() + "`";
			if (cb.isChecked()) {
				values += "NULL";
			} else if (option.isBlob()) {
				values += DatabaseUtils.sqlEscapeString("");
			} else {
				values += DatabaseUtils.sqlEscapeString(et.getText().toString());
			}

			// Adds separators only between items, so the last column and value carry none.
			if (i < rows.size() - 1) {
				columns += ", ";
				values += ", ";
			}
		}

		String result = "INSERT INTO `" + tableName + "` (" + columns + ") VALUES (" + values + ");\n" + query;
		Intent data = new Intent();
		data.putExtra("query", result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancel();
			return true;
		} else if (item.getItemId() == R.id.activity_edit_data_save) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Used for the up button: nothing is built and the caller gets RESULT_CANCELED.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
