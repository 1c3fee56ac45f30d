/*
 * Lists the items of a bill, one row per BillDetail, and reuses rows through a Holder kept in the
 * view's tag. Each bind loads the tee preview and the work picture, and shows name, size, count
 * and price as text.
 */
package com.jalleza.tee.android.purchase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.BillDetail;
import com.jalleza.tee.android.net.UrlResolver;
import com.jalleza.tee.android.utils.TeeUtils;
import com.jalleza.util.android.widget.adapter.BaseAdapter;
import com.jalleza.util.android.widget.annotation.AutoInject;
import com.jalleza.util.android.widget.base.VHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class BillInfoAdapter extends BaseAdapter<BillDetail> {
    public BillInfoAdapter(Context context, List<BillDetail> data) {
        super(context, data);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first use the layout is inflated and its holder cached in the tag; a recycled view
        // supplies its holder from that tag.
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_settlement_info_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BillDetail detail = getItem(position);
        // Both images are set on every bind, so a recycled row always shows the current detail's
        // pictures.
        TeeUtils.showWorkTee(holder.teeImg,detail.getTeeIdentity());
        ImageLoader.getInstance().displayImage(UrlResolver.resolveImage(detail.getWorkPic()),holder.workImg);
        holder.teeNameTv.setText(detail.getTeeName());
        holder.teeSizeTv.setText(detail.getTeeSize());
        // Joining with "" passes a String, so a number is shown as text and not taken as a string
        // resource id by setText(int).
        holder.teeCountTv.setText(detail.getTeeCount() + "");
        holder.teePriceTv.setText(detail.getTeePrice() + "");


        return convertView;
    }

    class Holder extends VHolder {

        @AutoInject(R.id.show_tee_img)
        ImageView teeImg;
        @AutoInject(R.id.show_work_img)
        ImageView workImg;

        @AutoInject(R.id.tee_name_tv)
        TextView teeNameTv;
        @AutoInject(R.id.tee_size_tv)
        TextView teeSizeTv;
        @AutoInject(R.id.tee_color_tv)
        TextView teeColorTv;
        @AutoInject(R.id.tee_count_tv)
        TextView teeCountTv;
        @AutoInject(R.id.tee_price_tv)
        TextView teePriceTv;


        public Holder(View parent) {
            super(parent);
        }
    }
}
