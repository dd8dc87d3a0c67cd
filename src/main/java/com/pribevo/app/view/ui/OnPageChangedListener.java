/*
 * Callback given the grid and its new page index after a page change.
 */
package com.pribevo.app.view.ui;

public interface OnPageChangedListener {

	public void onPageChanged(PagedDragDropGrid dragDropGrid, int page);
}
