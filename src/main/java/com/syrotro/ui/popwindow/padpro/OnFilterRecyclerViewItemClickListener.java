package com.syrotro.ui.popwindow.padpro;

/**
 * Told which colour of a filter list was tapped: its position and the list's type.
 */
public interface OnFilterRecyclerViewItemClickListener {
    void OnViewItemClick(int position, int type);
}
