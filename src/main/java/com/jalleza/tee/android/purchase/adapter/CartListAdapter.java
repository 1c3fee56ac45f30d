/*
 * Binds cart records to list rows, reusing each row's view holder, and forwards taps on a row's
 * minus, plus and delete controls to the hosting context when that context implements
 * OnEntrustListener. Each holder builds its three click listeners once and stores each one as its
 * button's tag. getView then only refreshes the row position inside those listeners, so a recycled
 * row reports the record it currently shows.
 */
package com.jalleza.tee.android.purchase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.CartRecord;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.ClickListener;
import com.jalleza.util.android.widget.base.VHolder;
import com.jalleza.util.android.widget.interfac.OnEntrustListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartListAdapter extends BaseAdapter<CartRecord> {

    /**
     * Operation code sent as the first element of each entrust call, telling the host which
     * control was tapped.
     */
    public enum OPT {
        ADD_COUNT, SUB_COUNT, DELETE
    }

    /**
     * Stays null when the context does not implement OnEntrustListener; the row listeners check
     * it, so taps are then ignored.
     */
    private OnEntrustListener entrustListener = null;

    public CartListAdapter(Context context, List<CartRecord> records) {
        super(context, records);
        if (context instanceof OnEntrustListener) {
            entrustListener = (OnEntrustListener) context;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated and given a holder only when there is no view to recycle;
        // otherwise the holder kept in the tag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_cart_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        CartRecord record = getItem(position);
        TeeUtils.showWorkTee(holder.teeImg, record.getTeeIdentity());

        ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(record.getWorkPic()), holder.worksImg);

        holder.teeNameTv.setText(record.getTeeName());
        // Prefixes the currency sign and a space, so a price of 59 displays as "¥ 59".
        holder.teePriceTv.setText("\u00a5 " + record.getTeePrice());
        holder.teeSizeTv.setText("" + record.getTeeSize());
        // The count and then the three listener positions are refreshed on every bind; recycled
        // rows keep their listeners, so without the position update a tap would act on the record
        // this view showed before.
        holder.countTv.setText(record.getTeeCount() + "");

        ((ClickListener) holder.subBtn.getTag()).setPosition(position);
        ((ClickListener) holder.addBtn.getTag()).setPosition(position);
        ((ClickListener) holder.deleteView.getTag()).setPosition(position);

        return convertView;
    }

    class Holder extends VHolder {

        @AutoInject(R.id.show_tee_img)
        ImageView teeImg;
        @AutoInject(R.id.tee_name_tv)
        TextView teeNameTv;
        @AutoInject(R.id.tee_price_tv)
        TextView teePriceTv;
        @AutoInject(R.id.tee_size_tv)
        TextView teeSizeTv;
        @AutoInject(R.id.show_work_img)
        ImageView worksImg;
        @AutoInject(R.id.sub_count_btn)
        View subBtn;
        @AutoInject(R.id.add_count_btn)
        View addBtn;
        @AutoInject(R.id.tee_count_tv)
        TextView countTv;
        @AutoInject(R.id.delete_btn)
        View deleteView;

        public Holder(View v) {
            // The annotated views must already be bound when super(v) returns, because the
            // listener setup below calls methods on them.
            super(v);
            ClickListener subListener = new ClickListener() {

                @Override
                public void onClick(View v) {
                    if (entrustListener != null) {
                        // The array is passed as the varargs array itself, so the host receives
                        // three arguments: the operation, the position and the record at that
                        // position.
                        entrustListener.onEntrust(new Object[] { OPT.SUB_COUNT, getPosition(), getItem(getPosition()) });
                    }
                }
            };
            subBtn.setOnClickListener(subListener);
            // The tag keeps the listener reachable from getView, which casts it back to
            // ClickListener to update its position.
            subBtn.setTag(subListener);

            ClickListener addListener = new ClickListener() {

                @Override
                public void onClick(View v) {
                    if (entrustListener != null) {
                        entrustListener.onEntrust(new Object[] { OPT.ADD_COUNT, getPosition(), getItem(getPosition()) });
                    }
                }
            };
            addBtn.setOnClickListener(addListener);
            addBtn.setTag(addListener);

            ClickListener deleteListener = new ClickListener() {

                @Override
                public void onClick(View v) {
                    if (entrustListener != null) {
                        entrustListener.onEntrust(new Object[] { OPT.DELETE, getPosition(), getItem(getPosition()) });
                    }
                }
            };
            deleteView.setOnClickListener(deleteListener);
            deleteView.setTag(deleteListener);
        }
    }

}
