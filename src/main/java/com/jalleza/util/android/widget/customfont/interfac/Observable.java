/*
 * Contract for a subject that adds and removes observers and pushes updates to them.
 */
package com.jalleza.util.android.widget.customfont.interfac;

public interface Observable {
    abstract void registerObserver(Observer observer);

    abstract void removeObserver(Observer observer);

    abstract void notifyObservers();
}
