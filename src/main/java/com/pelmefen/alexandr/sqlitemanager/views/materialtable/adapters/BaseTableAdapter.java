/*
 * Abstract source of cells for TableView. Subclasses give the row and column counts, per-column
 * widths, per-row heights and a view per cell. They call notifyDataSetChanged after their data
 * changes, so observers registered through registerDataSetObserver refill the table.
 */
package com.pelmefen.alexandr.sqlitemanager.views.materialtable.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The cells of a table for TableView. Row 0 is the header.
 */
public abstract class BaseTableAdapter {

    /**
     * Holds the observers; notifyChanged calls onChanged on each one registered.
     */
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getRowCount();

    public abstract int getColumnCount();

    public abstract int getViewTypeCount();

    public abstract int getItemViewType(int row, int column);

    public abstract int getColumnWidth(int column);

    public abstract int getRowHeight(int row);

    /**
     * The view of a cell; recycled is an earlier view of the same column to reuse, or null.
     */
    public abstract View getView(int row, int column, View recycled, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
