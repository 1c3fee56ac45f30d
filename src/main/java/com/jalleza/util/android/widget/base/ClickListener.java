/*
 * An OnClickListener base that carries an int position: callers store the row's position with
 * setPosition, and onClick reads it back with getPosition.
 */
package com.jalleza.util.android.widget.base;

import android.view.View;

/**
 * A click listener that remembers the adapter position of the row it belongs to.
 * Declares nothing else, so subclasses inside adapters still reach the adapter's members.
 */
public abstract class ClickListener implements View.OnClickListener {
    /**
     * Zero until setPosition is called.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
