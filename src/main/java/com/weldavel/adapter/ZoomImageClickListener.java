package com.weldavel.adapter;

/**
 * Interface for callback when clicking on an item
 */
public interface ZoomImageClickListener {
    /**
     * Receives the adapter position of the item that was tapped.
     */
    public void onItemClick(int pos);

}
