/*
 * An Observer that also accepts ITextSizeChangeView items through addTextChangeItem.
 */
package com.jalleza.util.android.widget.fixtextsize;

import com.jalleza.util.android.widget.customfont.interfac.Observer;

public interface ITextSizeChange extends Observer {

    abstract void addTextChangeItem(ITextSizeChangeView view);

}
