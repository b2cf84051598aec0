package com.talvolin.elsevier.piyp.view.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that shows a list of sections in a ListView, each section
 * backed by its own adapter and with an optional header.
 *
 */
public abstract class BaseSectionedAdapter extends BaseAdapter {

    /**
     * Headers always use type 0, and item types of all sections start at 1.
     */
    private static int TYPE_SECTION_HEADER = 0;

    /**
     * Positions inside a section: the header, when shown, is at 0, followed by the adapter's
     * items. A header plus 3 items counts 4, and position 2 is item 1.
     */
    public class Section {

        /** The sections caption **/
        private String mmCaption = "";

        /** Optional color value for the section **/
        private int mmBackgroundColor = -1;

        /** The adapter for this subsection **/
        private Adapter mmAdapter;

        /** Flag for hiding empty sections **/
        private boolean mmCollapseEmpty;

        Section(String sectionCaption, Adapter sectionAdapter,
                int sectionBackgroundColor, boolean collapseEmpty) {
            mmCaption = sectionCaption;
            mmAdapter = sectionAdapter;
            mmBackgroundColor = sectionBackgroundColor;
            mmCollapseEmpty = collapseEmpty;
        }

        protected String getCaption() {
            return mmCaption;
        }

        public int getHeaderCount() {
            // A header shows only with a non-null caption. When collapsing, it also requires the
            // adapter to have items.
            return (mmCaption != null && (!mmCollapseEmpty || (mmAdapter != null && mmAdapter
                    .getCount() > 0))) ? 1 : 0;
        }

        public int getViewTypeCount() {
            return mmAdapter != null ? mmAdapter.getViewTypeCount() : 0;
        }

        public Object getItem(int sectionPosition) {
            // At the header position the Section itself is returned as the item.
            return sectionPosition >= getHeaderCount() ? mmAdapter
                    .getItem(sectionPosition - getHeaderCount()) : this;
        }

        public long getItemId(int sectionPosition) {
            // A header's id is its position in the section, which is 0.
            return sectionPosition < getHeaderCount() ? sectionPosition
                    : mmAdapter.getItemId(sectionPosition - getHeaderCount());
        }

        public int getViewType(int typeOffset, int sectionPosition) {
            // Item types are shifted by typeOffset so one section's types never collide with the
            // header type or another section's types.
            return sectionPosition < getHeaderCount() ? TYPE_SECTION_HEADER
                    : mmAdapter.getItemViewType(sectionPosition - getHeaderCount()) + typeOffset;
        }

        public View getView(int sectionPosition, View convertView, ViewGroup parent) {
            return sectionPosition < getHeaderCount() ? getHeaderView(mmCaption, sectionPosition,
                    convertView, parent) : mmAdapter.getView(sectionPosition - getHeaderCount(),
                    convertView, parent);
        }

        public int getSectionCount() {
            int size = 0;
            if (mmAdapter != null) {
                size += mmAdapter.getCount();
            }
            size += getHeaderCount();
            return size;
        }

        public Adapter getAdapter() {
            return mmAdapter;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Sections are shown in the order they were added.
     */
    private List<Section> sectionsList = new ArrayList<Section>();

    /**
     * Adds a section to the blocklist
     *
     * @param sectionAdapter
     *            the adapter with the filed list items
     */
    public void addSection(Adapter sectionAdapter) {
        // A null caption means the section has no header row.
        sectionsList.add(new Section(null, sectionAdapter, -1, false));
    }

    /**
     * Adds a section to the blocklist
     *
     * @param sectionCaption
     *            The sections caption
     * @param sectionAdapter
     *            the adapter with the filed list items
     */
    public void addSection(String sectionCaption, Adapter sectionAdapter) {
        sectionsList.add(new Section(sectionCaption, sectionAdapter, -1, false));
    }

    /**
     * Adds a section
     *
     * @param sectionCaption
     *            the sections caption
     * @param sectionAdapter
     *            the adapter for the section items
     * @param collapseEmpty
     *            If true, section sectionCaption is only shown if the section is not
     *            empty
     */
    public void addSection(String sectionCaption, Adapter sectionAdapter, boolean collapseEmpty) {
        sectionsList.add(new Section(sectionCaption, sectionAdapter, -1, collapseEmpty));
    }

    /**
     * Adds a section
     *
     * @param sectionCaption
     *            the sections caption
     * @param sectionAdapter
     *            the adapter for the section items
     * @param backgroundColor
     *            optional section color
     */
    public void addSection(String sectionCaption, Adapter sectionAdapter, int backgroundColor) {
        sectionsList.add(new Section(sectionCaption, sectionAdapter, backgroundColor, false));
    }

    protected abstract View getHeaderView(String sectionCaption, int index, View convertView,
                                          ViewGroup parent);

    /**
     * Walks the sections, subtracting each one's size. With sizes 4 and 3, position 5 is position
     * 1 of the second section. Past the end it logs and returns null.
     */
    public Object getItem(int position) {
        int pos = position;
        for (Section section : this.sectionsList) {
            int size = section.getSectionCount();
            if (pos < size) {
                return section.getItem(pos);
            }
            pos -= size;
        }
        Log.i("SECTIONADAPTER", "Item Not found: " + pos);
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : this.sectionsList) {
            total += section.getSectionCount();
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // For example, two sections whose adapters each have one type give 3 types: header 0,
        // first section's items 1, second section's items 2.
        int total = 1; // add one which we need for the section titles
        for (Section section : this.sectionsList) {
            total += section.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // typeOffset grows by each earlier section's type count, matching the total from
        // getViewTypeCount.
        int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from here
        int pos = position;
        for (Section section : this.sectionsList) {
            int size = section.getSectionCount();
            if (pos < size) {
                return section.getViewType(typeOffset, pos);
            }
            typeOffset += section.getViewTypeCount();
            pos -= size;
        }
        Log.i("SECTIONADAPTER", "Position Not found: " + pos);
        // A position at or beyond getCount yields -1.
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = position;
        for (Section section : this.sectionsList) {
            int size = section.getSectionCount();
            if (pos < size) {

                return section.getView(pos, convertView, parent);
            }
            pos -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        int pos = position;
        for (Section section : this.sectionsList) {
            int size = section.getSectionCount();
            if (pos < size) {
                return section.getItemId(pos);
            }
            pos -= size;
        }
        // Past the last section, the leftover offset is returned as the id.
        return pos;
    }

    public Object[] getSections() {
        return sectionsList.toArray();
    }

}
