/*
 * Supplies a paged drag-and-drop grid with its page, row and column counts and the view for each
 * item, and receives the grid's item swaps, moves to neighbouring pages and deletions.
 */
package com.pribevo.app.view.ui;

import android.view.View;

public interface PagedDragDropGridAdapter {

	
	public static final int AUTOMATIC = -1;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;

	public int deleteDropZoneLocation();

	public void deleteItem(int page, int position);
	
	public void printLayout();

	public int pageCount();

	public int rowCount();

	public int columnCount();

	public int itemCountInPage(int page);

	public boolean showRemoveDropZone();

	public void moveItemToPreviousPage(int page, int position);

	public void moveItemToNextPage(int page, int position);

	public void swapItems(int page, int itemFrom, int itemTo);

	public View view(int page, int position);
}
