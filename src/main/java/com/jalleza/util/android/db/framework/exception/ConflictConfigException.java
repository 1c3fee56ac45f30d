/*
 * Checked exception with an optional message and no state of its own.
 */
package com.jalleza.util.android.db.framework.exception;

public class ConflictConfigException extends Exception {

    public ConflictConfigException(){
        super();
    }

    public ConflictConfigException(String msg){
        super(msg);
    }
}
