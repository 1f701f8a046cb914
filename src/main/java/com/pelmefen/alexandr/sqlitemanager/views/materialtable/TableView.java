/*
 * Lays out a table from a BaseTableAdapter inside a horizontal scroll view. A vertical
 * LinearLayout holds a header row filled directly from adapter row 0 and a ListView whose items
 * are adapter rows 1 onward. fillRow builds or reuses one LinearLayout of cells for any row, sizes
 * each cell and wires its click to the shared listener. setAdapter must be called before rows are
 * shown; a change the adapter notifies refills the header and makes the list rebind.
 */
package com.pelmefen.alexandr.sqlitemanager.views.materialtable;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelmefen.alexandr.sqlitemanager.views.materialtable.adapters.BaseTableAdapter;

/**
 * Shows a BaseTableAdapter: the header row stays on top while the rows scroll below it, and both
 * scroll sideways together. Each cell has the adapter's column width and row height, and a tap on
 * one is reported with its row and column.
 */
public class TableView extends HorizontalScrollView {

    public interface OnCellClickListener {
        void onCellClick(int row, int column);
    }

    private final LinearLayout header;
    private final ListView rows;
    private final LinearLayout content;
    private BaseTableAdapter adapter;
    private OnCellClickListener listener;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        rows = new ListView(context);
        content.addView(header);
        // Zero height with weight 1 gives the list all the height left under the header, so the
        // list scrolls vertically while the header stays put.
        content.addView(rows, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // WRAP_CONTENT width lets the content grow wider than the screen, so the scroll view can
        // scroll sideways. setFillViewport stretches it to the viewport when it is narrower.
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseTableAdapter tableAdapter) {
        adapter = tableAdapter;
        final RowAdapter rowAdapter = new RowAdapter();
        // The header is not part of the list, so the observer refills it by hand; otherwise it
        // would keep stale cells.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                fillRow(header, 0);
                rowAdapter.notifyDataSetChanged();
            }
        });
        fillRow(header, 0);
        rows.setAdapter(rowAdapter);
    }

    /**
     * Fills a row layout with the cells of the table row, reusing the cells it holds.
     */
    private void fillRow(LinearLayout rowLayout, final int row) {
        // A row index past the adapter's rows gives zero columns, so an empty adapter leaves the
        // header empty instead of asking for row 0.
        int columns = adapter.getRowCount() > row ? adapter.getColumnCount() : 0;
        int width = 0;
        for (int column = 0; column < columns; column++) {
            // The child at the same index is offered for reuse, which matches the adapter's rule
            // that recycled is a view of the same column.
            View recycled = column < rowLayout.getChildCount() ? rowLayout.getChildAt(column) : null;
            View cell = adapter.getView(row, column, recycled, rowLayout);
            final int cellColumn = column;
            // The listener is read at tap time, so setting it after the adapter still works. Row
            // and column are captured on each fill, so a reused cell reports its current position.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCellClick(row, cellColumn);
                    }
                }
            });
            cell.setLayoutParams(new LinearLayout.LayoutParams(adapter.getColumnWidth(column), adapter.getRowHeight(row)));
            // When the adapter returns a new view instead of the one offered, the old child at
            // that index is replaced, which keeps the children in column order.
            if (cell != recycled) {
                if (recycled != null) {
                    rowLayout.removeViewAt(column);
                }
                rowLayout.addView(cell, column);
            }
            width += adapter.getColumnWidth(column);
        }
        // Drops cells left from a row that had more columns. For example, when the column count
        // falls from 5 to 3, children 3 and 4 are removed.
        while (rowLayout.getChildCount() > columns) {
            rowLayout.removeViewAt(columns);
        }
        // Every row filled sets this again, and a row with no columns sets it to 0.
        content.setMinimumWidth(width);
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row 0 is the header, so the list has one item fewer than the adapter has rows. With
            // 0 rows the clamp keeps the count at 0 instead of -1.
            return Math.max(adapter.getRowCount() - 1, 0);
        }

        @Override
        public Object getItem(int position) {
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout rowLayout = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
            // List position 0 is adapter row 1.
            fillRow(rowLayout, position + 1);
            return rowLayout;
        }
    }
}
