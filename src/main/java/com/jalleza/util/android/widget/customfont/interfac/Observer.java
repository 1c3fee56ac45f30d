/*
 * Receiving side of the observer contract; update takes a variable list of arguments.
 */
package com.jalleza.util.android.widget.customfont.interfac;

public interface Observer {
    abstract void update(Object... args);
}
