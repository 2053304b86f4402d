package com.tonicartos.widget.stickygridheaders;

import android.widget.ListAdapter;

/**
 * StickyHeadersListAdapter extends {@link android.widget.ListAdapter} with
 * the header information of its items.
 */
public interface StickyHeadersListAdapter extends ListAdapter {

    /**
     * Check if the item id correspond to a header item.
     *
     * @param id the item id to be checked
     * @return true if the id is a header id, false otherwise
     */
    boolean isHeader(int id);

    /**
     * Get the id of the header item corresponding to the passed item id. If the passed id correspond to a header item, return the same value.
     *
     * @param id the item id for which the header id will be returned
     * @return a header item id
     */
    long getHeaderId(int id);
}
