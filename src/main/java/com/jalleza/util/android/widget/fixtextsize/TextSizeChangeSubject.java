/*
 * Holds one shared text size level (1 small, 2 middle, 3 large; middle at start) and pushes it to
 * registered observers. getInstance creates the single subject on its first call. setCurSize
 * checks the level and notifies only on an actual change. Each observer receives the level as the
 * only argument of update.
 */
package com.jalleza.util.android.widget.fixtextsize;

import com.jalleza.util.android.widget.customfont.interfac.Observable;
import com.jalleza.util.android.widget.customfont.interfac.Observer;

import java.util.ArrayList;
import java.util.List;

public class TextSizeChangeSubject implements Observable {

    private List<Observer> observers = null;
    private static Observable subject = null;

    public static final int MINTEXTSIZE = 1;
    public static final int MIDTEXTSIZE = 2;
    public static final int MAXTEXTSIZE = 3;

    private int curSize = MIDTEXTSIZE;

    private TextSizeChangeSubject() {
        observers = new ArrayList<Observer>();
    }

    public int getCurSize() {
        return curSize;
    }

    /**
     * Throws for any value other than 1, 2 or 3. Setting the current level again does nothing.
     */
    public void setCurSize(int curSize) throws UnSupportParamsException {
        if (curSize != MINTEXTSIZE && curSize != MIDTEXTSIZE && curSize != MAXTEXTSIZE) {
            throw new UnSupportParamsException();
        } else {
            if (this.curSize != curSize) {
                this.curSize = curSize;
                notifyObservers();
            }
        }
    }

    /**
     * Lazily creates the shared subject. Later calls return that one.
     */
    public static Observable getInstance() {
        if (null == subject) {
            subject = new TextSizeChangeSubject();
        }
        return subject;
    }

    @Override
    public void registerObserver(Observer observer) {
        // A new observer gets the current level at once instead of waiting for the next change.
        observers.add(observer);
        observer.update(curSize);
    }

    @Override
    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        // Observers must not register or remove themselves inside update, because changing the
        // ArrayList during this loop makes its iterator throw ConcurrentModificationException.
        for (Observer item : observers) {
            item.update(curSize);
        }
    }

    /**
     * As an inner class, it needs an enclosing TextSizeChangeSubject instance to be created.
     */
    public class UnSupportParamsException extends Exception {

        private static final long serialVersionUID = -6309741448749668059L;

        public UnSupportParamsException() {
            this("UnSupport Parameters!");
        }

        public UnSupportParamsException(String message) {
            super(message);
        }

    }
}
