/*
 * Base for the list adapters. A subclass supplies lines() for one item, and getView writes those
 * strings into the fixed row views in order. Any row view left over is hidden, so one layout
 * serves items of two to four lines.
 */
package info.obrovan.directopinion.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.obrovan.directopinion.R;

import java.util.List;

/**
 * Shows each item of a list in one list_row: a bold first line, then up to three more.
 */
abstract class RowAdapter<T> extends BaseAdapter {

    /**
     * Order matters: lines()[0] goes to row_title, [1] to row_line1 and so on, so at most four
     * strings are shown.
     */
    private static final int[] LINES = {R.id.row_title, R.id.row_line1, R.id.row_line2, R.id.row_line3};
    private final LayoutInflater inflater;
    private final List<T> items;

    RowAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The lines that show the item, first the title.
     */
    abstract String[] lines(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position alone, so ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's texts and visibilities, which is why the
        // loop below sets every line, shown or not.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_row, parent, false);
        String[] lines = lines(getItem(position));
        for (int i = 0; i < LINES.length; i++) {
            TextView line = (TextView) row.findViewById(LINES[i]);
            line.setText(i < lines.length ? lines[i] : null);
            // Example: a three-string item shows title, line1 and line2 and sets line3 to GONE
            // with null text, so it takes no space.
            line.setVisibility(i < lines.length ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
