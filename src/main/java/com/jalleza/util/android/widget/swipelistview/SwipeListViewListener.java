/*
 * Callbacks for a swipeable list: items opening, closing and moving, clicks on front and back
 * views, dismissals, reaching the first or last item, and choice start, end and change.
 * onChangeSwipeMode returns an int for a given position.
 */
package com.jalleza.util.android.widget.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	void onFirstListItem();

	void onLastListItem();

	void onChoiceStarted();

	void onChoiceEnded();

	void onChoiceChanged(int position, boolean selected);

	int onChangeSwipeMode(int position);
}
