/*
 * Views that take a size level id and apply a matching text size.
 */
package com.jalleza.util.android.widget.fixtextsize;

public interface ITextSizeChangeView {
    /**
     * 自定义View一定要调用TextView的setTextSize(float),
     * 否则被观察的话不能及时更新
     *
     * @param selectedId
     */
    void setTextSize(int selectedId);
}
