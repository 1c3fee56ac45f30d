/*
 * Supplies the pager pages for WorkInfoAct, each showing the work's picture over a tee template.
 * The item list may start with null, which stands for the work's own tee and is drawn with
 * showWorkTee without colors. Each page's Holder keeps a color strip and lastPosition, the index
 * of the chosen color, which WorkInfoAct reads back through the view tag to build the purchase
 * identity.
 */
package com.jalleza.tee.android.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.bean.WorkInfo;
import com.jalleza.tee.android.design.adapter.TeeColorsAdapter;
import com.jalleza.tee.android.design.widget.EffectLinearLayout;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BasePagerAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class WorkInfoAdapter extends BasePagerAdapter<TeeInfo>
{
    private WorkInfo mWorkInfo;

    protected WorkInfoAdapter(Context context, WorkInfo work, List<TeeInfo> list)
    {
        super(context, list);
        this.mWorkInfo = work;
    }

    @Override
    protected void show(View v, int position)
    {
        // The work picture is shown on every page; only the tee drawn beneath it changes from page
        // to page.
        TeeInfo info = getItem(position);
        Holder holder = (Holder) v.getTag();
        ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(mWorkInfo.getWorkPic()), holder.workImg);
        if (info == null) {
            TeeUtils.showWorkTee(holder.teeImg, mWorkInfo);
            holder.colorLl.removeAllViews();
        } else {
            ((ItemClickListener) holder.colorLl.getTag()).setPosition(position);
            if (info.getItems() != null && !info.getItems().isEmpty()) {
                TeeUtils.showTee(holder.teeImg, getItem(position), (TeeItem) getItem(position).getItems().get(0), null);
                holder.colorLl.showAdapter(new TeeColorsAdapter(context, getItem(position).getItems()));
                // lastPosition is set only once per holder: page 0 starts on the color matching
                // the work, other pages on the first color. Later the value changes only through
                // color clicks.
                if (holder.lastPosition < 0) {
                    if (position == 0) {
                        holder.lastPosition = getFirstPosition();
                    } else {
                        holder.lastPosition = 0;
                    }
                }
            }
            // Draws the remembered color, replacing the first-color image drawn above when they
            // differ.
            showTeeImage(holder.teeImg, info, holder.lastPosition);
        }
    }

    /**
     * Returns the index of page 0's item whose icon name, without ".png", equals the work's
     * identity, or 0. Example: identity "abc_red" with icons "abc_blue.png" and "abc_red.png"
     * gives 1.
     */
    private int getFirstPosition()
    {
        TeeInfo info = getItem(0);
        if (info != null) {
            for (int i = 0; i < info.getItems().size(); i++) {
                if (mWorkInfo.getTeeIdentity().equals(((TeeItem) info.getItems().get(i)).getIcon().replace(".png", ""))) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    protected View getChildView()
    {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_workinfo_item, null);
        Holder holder = new Holder(v);
        // The holder stored in the tag is how show and WorkInfoAct's getPurchaseIdentity find a
        // page's widgets and chosen color.
        v.setTag(holder);
        return v;
    }

    private void showTeeImage(ImageView view, TeeInfo info, int position)
    {
        // Falls back to the default clothes image when the index is outside the item list or the
        // tee bitmap cannot be loaded.
        if (info.getItems() != null && position < info.getItems().size()) {
            Bitmap bit = TeeUtils.loadTee((TeeItem) info.getItems().get(position));
            if (bit != null) {
                view.setImageBitmap(bit);
                return;
            }
        }
        view.setImageResource(R.drawable.clothes_img);
    }

    class Holder extends VHolder
    {
        /**
         * -1 marks a holder whose color has not been set yet; show replaces it on first display.
         */
        int lastPosition = -1;

        @AutoInject(R.id.color_ll)
        EffectLinearLayout colorLl;

        @AutoInject(R.id.show_work_img)
        ImageView workImg;

        @AutoInject(R.id.show_tee_img)
        ImageView teeImg;

        public Holder(View v)
        {
            super(v);
            // A color click redraws the tee in that color for the page the listener currently
            // points at and records the index as this page's choice.
            ItemClickListener listener = new ItemClickListener()
            {
                @Override
                public void onItemClick(ViewGroup parent, View v, int position, Object object)
                {
                    showTeeImage(teeImg, (TeeInfo) list.get(getPosition()), position);
                    lastPosition = position;
                }
            };
            colorLl.setOnItemClickListener(listener);
            listener.setPosition(0);
            colorLl.setTag(listener);
        }
    }

    abstract class ItemClickListener implements EffectLinearLayout.OnItemClickListener
    {
        private int position;

        protected int getPosition()
        {
            return position;
        }

        protected void setPosition(int position)
        {
            this.position = position;
        }
    }
}
