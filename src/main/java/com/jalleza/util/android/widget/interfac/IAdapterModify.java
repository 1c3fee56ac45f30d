package com.jalleza.util.android.widget.interfac;

/**
 * Interface for control listview's element
 *
 */
public interface IAdapterModify {

    /**
     * Empties the adapter's elements.
     */
    abstract void clear();

}
