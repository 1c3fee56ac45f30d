package com.jalleza.util.android.widget.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple Adapter class for controlling view bind and cache view by fixed size queue
 *
 * @param <T> Every Item type in list
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    /** Current Context for control something method, Like inflace views */
    protected Context context;
    /** View cache for viewpager, this cache used by cyclic */
    private List<View> viewList;
    /** DataSource List */
    protected List<T> list;
    /**
     * Item position count of some item need change it's children.
     * When change's count is more than 0 meaning the view in current pager have item position changed.
     * So when {@code getItemPosition} has called we need return {@code PagerAdapter.POSITION_NONE} to remove the origin item.
     *
     * After remove origin item we need create a new one .
     */
    private int changeCount = 0;

    /**
     * Throws for a null list or an out-of-range position, while getCount treats a null list as
     * empty.
     */
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the cached view itself as the page key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = PagerAdapter.POSITION_UNCHANGED;
        if (((View) object).getParent() != null) {
            // Only views still attached count. Each is reported as POSITION_NONE once until the
            // count runs out, so the pager rebuilds those pages through instantiateItem.
            if (changeCount-- > 0) {
                position = PagerAdapter.POSITION_NONE;
            }
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts the cached views currently attached so that many pages get rebuilt.
        this.changeCount = 0;
        for (View view : viewList) {
            changeCount += view.getParent() == null ? 0 : 1;
        }
        // The cache size is the smaller of the list size and 5: 3 items give 3 views, 12 items
        // give 5. The cache only grows and never shrinks.
        int count = 5 >= (list == null ? 0 : list.size()) ? (list == null ? 0 : list.size()) : 5;
        if (viewList.size() < count) {
            for (int i = viewList.size(); i < count; i++) {
                viewList.add(getChildView());
            }
        }
        super.notifyDataSetChanged();
    }

    public BasePagerAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        viewList = new ArrayList<View>();
        // getChildView runs here, before the subclass constructor body, so it must not rely on
        // subclass fields.
        int count = 5 >= (list == null ? 0 : list.size()) ? (list == null ? 0 : list.size()) : 5;
        for (int i = 0; i < count; i++) {
            viewList.add(getChildView());
        }
    }

    protected abstract View getChildView();

    protected abstract void show(View view, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Floored modulo over the cache: with 5 views, position 7 maps to 2 and -3 maps to 2. It
        // needs at least one cached view.
        int pos = ((position % viewList.size()) + viewList.size()) % viewList.size();
        // Cached views are reused across positions, so the view may still be attached elsewhere
        // and must be detached first.
        removeFromContainer(viewList.get(pos));
        ((ViewPager) container).addView(viewList.get(pos), 0);
        // show receives the real data position, not the cache index.
        show(viewList.get(pos), position);
        return viewList.get(pos);
    }

    public View getView(int position) {
        int pos = ((position % viewList.size()) + viewList.size()) % viewList.size();
        return viewList.get(pos);
    }

    private void removeFromContainer(View view) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in the cache for reuse.
        container.removeView((View) object);
    }

}
