/*
 * Single-method callback that receives a variable list of arguments.
 */
package com.jalleza.util.android.widget.interfac;

public interface OnEntrustListener {

    abstract void onEntrust(Object... args);

}
