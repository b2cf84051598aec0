package com.talvolin.elsevier.piyp.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A cursor adapter that inserts a section header before each run of rows
 * sharing the same value in the section field.
 *
 */
public abstract class BaseSectionedCursorAdapter extends CursorAdapter {
    /**
     * Rows must be sorted by the section field. A header starts wherever the value changes, so a
     * value that recurs later gets a second header, and positionForSection keeps the later one.
     */
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private HashMap<Integer, String> sectionForPosition = new HashMap<Integer, String>();
    private HashMap<String, Integer> positionForSection = new HashMap<String, Integer>();
    private ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

    private String sectionFieldName;

    public BaseSectionedCursorAdapter(Context context, Cursor c, String sectionFieldName) {
        super(context, c, true);
        this.sectionFieldName = sectionFieldName;

        // Sections are computed here, and again in notifyDataSetChanged for a swapped or
        // requeried cursor.
        buildSections(c);
    }

    private void buildSections(Cursor c) {
        int count = c.getCount();
        if (count > 0) {

            if (!c.moveToFirst())
                return;

            String lastSection = null;
            int position = 0;
            do {

                String currentSection = c.getString(c.getColumnIndex(sectionFieldName));
                if (lastSection == null || !lastSection.equals(currentSection)) {

                    int sectionsCountBeforeCurrent = sectionPositions.size();
                    // A header's list position is its row index plus the headers before it. Rows
                    // A, A, B put headers at 0 and 3 and row B at 4.
                    int sectionPosition = position + sectionsCountBeforeCurrent;

                    positionForSection.put(currentSection, sectionPosition);
                    sectionForPosition.put(sectionPosition, currentSection);
                    sectionPositions.add(sectionPosition);
                    lastSection = currentSection;

                }

                position++;

            } while (c.moveToNext());

        }
    }

    public int getSectionPosition(String category) {
        Integer position = positionForSection.get(category);
        if (position == null)
            return -1;
        else
            return position;
    }

    @Override
    public int getCount() {
        // Each header adds one list position on top of the cursor rows.
        return super.getCount() + sectionForPosition.size();
    }

    /**
     * A row's item is the cursor at its row; a header's is the cursor at its section's first row.
     */
    @Override
    public Object getItem(int position) {
        return super.getItem(toCursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(toCursorPosition(position));
    }

    private int toCursorPosition(int position) {
        // The headers before a row, or before and at a header, are left out. With headers at
        // [0, 3], position 4 makes binarySearch return -3: 2 headers come before it, giving
        // cursor row 2.
        int index = Collections.binarySearch(sectionPositions, position);
        return position - (index < 0 ? -index - 1 : index);
    }

    @Override
    public void notifyDataSetChanged() {
        sectionForPosition.clear();
        positionForSection.clear();
        sectionPositions.clear();
        buildSections(getCursor());
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (sectionForPosition.containsKey(position)) {
            String sectionName = sectionForPosition.get(position);
            // The header's ordinal, 0 for the first section.
            int index = sectionPositions.indexOf(position);
            return getHeaderView(sectionName, index, convertView, parent);
        } else {

            return super.getView(toCursorPosition(position), convertView, parent);
        }
    }

    protected abstract View getHeaderView(String caption, int index, View convertView,
                                          ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionForPosition.containsKey(position) ? TYPE_SECTION_HEADER : TYPE_ITEM;

    }

}
