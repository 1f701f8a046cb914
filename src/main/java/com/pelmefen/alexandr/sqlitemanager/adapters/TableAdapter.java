/*
 * Presents a database Cursor as a grid: row 0 holds the column names and each later row holds one
 * cursor record. setData takes the new cursor and closes the previous one. It then derives column
 * widths from per-column character counts and fills row heights, which also resets the sort-state
 * and selection arrays. getView dispatches on row type, drawing names and sort arrows for row 0
 * and moving the cursor to the matching record for data rows. Because setData replaces sortStates
 * and selected, setSortStates and setSelected take effect only when called after it.
 */
package com.pelmefen.alexandr.sqlitemanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmefen.alexandr.sqlitemanager.R;
import com.pelmefen.alexandr.sqlitemanager.views.materialtable.adapters.BaseTableAdapter;

import java.util.Arrays;

public class TableAdapter extends BaseTableAdapter {
    private Cursor cursor;
    private int[] minWidths;
    private int[] rowHeights;
    private int minCellWidth;
    private int maxCellWidth;
    private int minCellHeight;
    private int[] sortStates;
    private boolean[] selected;

    private LayoutInflater inflater;

    public TableAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.minCellWidth = context.getResources().getDimensionPixelSize(R.dimen.min_cell_width);
        this.maxCellWidth = context.getResources().getDimensionPixelSize(R.dimen.max_cell_width);
        this.minCellHeight = context.getResources().getDimensionPixelSize(R.dimen.min_cell_height);
    }

    public void setData(Cursor cursor, int[] widths) {
        Cursor old = this.cursor;
        this.cursor = cursor;
        // The old cursor is closed only when it is still open and is not the new one, so passing
        // the current cursor again keeps it usable.
        if (old != null && !old.isClosed() && old != cursor) {
            old.close();
        }

        computeColumnWidths(widths);
        computeRowHeights();
        notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void setSortStates(int[] states) {
        sortStates = states;
    }

    private int getSortState(int column) {
        return sortStates[column];
    }

    public void setSelected(boolean[] checked) {
        this.selected = checked;
    }

    @Override
    public int getRowCount() {
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }

        // For example, a cursor with 5 records gives 6 rows.
        return cursor.getCount() + 1; // A row for each value + header row
    }

    @Override
    public int getColumnCount() {
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }

        return cursor.getColumnCount();
    }

    @Override
    public int getViewTypeCount() {
        return 3; // 0=header, 1=data
    }

    @Override
    public int getItemViewType(int row, int column) {
        switch (row) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public int getColumnWidth(int column) {
        if (minWidths == null || column >= minWidths.length) {
            return minCellWidth;
        }

        return minWidths[column];
    }

    @Override
    public int getRowHeight(int row) {
        if (rowHeights == null) {
            return minCellHeight;
        }

        return rowHeights[row];
    }

    @SuppressLint("SetTextI18n")
    private void computeColumnWidths(int[] widths) {
        // getRowCount is at least 1 whenever the cursor is open, so this returns early only for a
        // missing or closed cursor or one with no columns, leaving the previous arrays in place.
        if (getRowCount() < 1 || getColumnCount() < 1) {
            return;
        }

        minWidths = new int[getColumnCount()];
        sortStates = new int[getColumnCount()];
        // Sized by getRowCount, so index 0 belongs to the header row and getDataView can index it
        // by row directly.
        selected = new boolean[getRowCount()];

        for (int i = 0; i < minWidths.length; i++) {
            TextView view = (TextView) inflater.inflate(R.layout.item_data, null);
            StringBuilder sb = new StringBuilder();
            // Column i is sized as widths[i] copies of a wide letter, so widths holds a character
            // count per column and needs at least getColumnCount entries.
            for (int l = 0; l < widths[i]; l++)
                sb.append('Z');

            view.setText(sb.toString());
            // The up arrow is included while measuring so the width also leaves room for the sort
            // arrow shown in header cells.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the text's natural
            // size.
            view.measure(0, 0);

            int width = Math.min(view.getMeasuredWidth(), maxCellWidth);
            // The width is clamped into [minCellWidth, maxCellWidth]; with limits of 60 and 400, a
            // 500 px measure gives 400 and a 30 px measure gives 60.
            width = Math.max(minCellWidth, width);

            minWidths[i] = width;
        }
    }

    private void computeRowHeights() {
        if (getRowCount() > 0) {
            rowHeights = new int[getRowCount()];
            Arrays.fill(rowHeights, minCellHeight);
        }
    }

    public String getColumnName(int columnIndex) {
        if (cursor == null || cursor.isClosed() || columnIndex >= cursor.getColumnCount()) {
            return null;
        }

        return cursor.getColumnName(columnIndex);
    }

    @Override
    public View getView(int row, int column, View recycled, ViewGroup parent) {
        switch (getItemViewType(row, column)) {
            case 0:
                return getHeaderView(column, recycled, parent);
            case 1:
                return getDataView(row, column, recycled, parent);
            default:
                throw new RuntimeException("wtf?");
        }
    }

    private View getHeaderView(int column, View recyclable, ViewGroup parent) {
        TextView rootView = (TextView) recyclable;

        if (rootView == null) {
            // No recyclable view, inflate a new one
            rootView = (TextView) inflater.inflate(R.layout.item_data_header, parent, false);
        }

        // State 1 shows an up arrow, 2 a down arrow, and any other value none; sortStates is all
        // zeros right after setData.
        switch (getSortState(column)) {
            case 1:
                rootView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up, 0);
                break;
            case 2:
                rootView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                break;
            default:
                rootView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
        rootView.setText(cursor.getColumnName(column));

        return rootView;
    }

    private View getDataView(int row, int column, View recyclable, ViewGroup parent) {
        TextView rootView = (TextView) recyclable;

        if (rootView == null) {
            // No recyclable view, inflate a new one
            rootView = (TextView) inflater.inflate(R.layout.item_data, parent, false);
        }

        // Row 0 is the header, so data row r reads cursor record r - 1.
        cursor.moveToPosition(row - 1);
        String data;
        if (cursor.isNull(column)) {
            data = "<NULL>";
        } else {
            // BLOB columns show a placeholder instead of being read as a string.
            if (cursor.getType(column) == Cursor.FIELD_TYPE_BLOB) {
                data = "<BLOB>";
            } else {
                data = cursor.getString(column);
            }
        }

        rootView.setActivated(selected[row]);
        rootView.setText(data);

        return rootView;
    }
}
