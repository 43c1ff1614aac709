package com.weldavel.adapter;

/**
 * Interface for callback when clicking on an item
 */
public interface ItemClickListener2 {
    /**
     * Receives the adapter position of the item that was tapped.
     */
    public void onItemClick(int pos);

}
