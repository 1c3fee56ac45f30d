/*
 * Implements every SwipeListViewListener callback as a no-op, so a subclass overrides only the
 * ones it needs. The one exception is onChangeSwipeMode, which returns -1 for every position.
 */
package com.jalleza.util.android.widget.swipelistview;

/**
 * A SwipeListViewListener that does nothing; override only the callbacks you need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

    /**
     * Like every callback here, returns at once and keeps no state, so overriders need not call
     * super.
     */
    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosed(int position, boolean fromRight) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onStartOpen(int position, int action, boolean right) {
    }

    @Override
    public void onStartClose(int position, boolean right) {
    }

    @Override
    public void onClickFrontView(int position) {
    }

    @Override
    public void onClickBackView(int position) {
    }

    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    @Override
    public void onFirstListItem() {
    }

    @Override
    public void onLastListItem() {
    }

    @Override
    public void onChoiceStarted() {
    }

    @Override
    public void onChoiceEnded() {
    }

    @Override
    public void onChoiceChanged(int position, boolean selected) {
    }

    /**
     * @return -1: keep the list's own swipe mode
     */
    @Override
    public int onChangeSwipeMode(int position) {
        // Returned for every position, so this listener gives no row a mode of its own.
        return -1;
    }
}
