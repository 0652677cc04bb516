/*
 * Binds a list of SecondHandGoodsBean arrays to list rows, with each row showing up to two goods
 * side by side: element 0 on the left and element 1 on the right. Every row is inflated from one
 * shared layout, which also holds a header section; here that section (item2Layout) is always
 * hidden and the goods section (item3Layout) is always shown. Child views are found once per row
 * and cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups. refresh
 * replaces the list and loadMore appends to it, and both redraw. A click on either half passes
 * that half's bean to the ISecondClickListener.
 */
package com.MIRIVO.sph.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.bean.SecondHandGoodsBean;
import com.MIRIVO.sph.listener.ISecondClickListener;

import java.util.List;

public class SecondBrandGoodsAdapter extends FatherBaseAdapter {
    /**
     * Each element is one row; it may be null, and getCount then reports 0 rows.
     */
    private List<SecondHandGoodsBean[]> data = null;
    /**
     * When this is null, getView attaches no click listeners, so it must be set before rows are
     * bound to take effect.
     */
    private ISecondClickListener secondListener;

    public SecondBrandGoodsAdapter(List<SecondHandGoodsBean[]> data) {
        this.data = data;
    }

    public void setOnSecondClickListener(ISecondClickListener listener) {
        this.secondListener = listener;
    }

    /**
     * Keeps the caller's list itself, not a copy, so a later loadMore adds into that same list.
     */
    public void refresh(List<SecondHandGoodsBean[]> data) {
        this.data = data;
        notifyDataSetChanged();
    }


    /**
     * Appends into the held list, so that list must be mutable; a null argument with a non-null
     * held list makes addAll throw NullPointerException.
     */
    public void loadMore(List<SecondHandGoodsBean[]> data) {
        if (this.data != null) {
            this.data.addAll(data);
        } else
            this.data = data;

        notifyDataSetChanged();

    }

    public int getListSize() {
        return data == null ? 0 : data.size();
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }


    /**
     * No bounds or null check: position must be below getCount and data must be non-null.
     */
    public SecondHandGoodsBean[] getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is the row position, so it does not follow a bean across refresh or loadMore.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row needs its children looked up; a recycled row takes its
        // ViewHolder back from the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = createViewByPosition(inflater, position, parent);

            holder = new ViewHolder();
            holder.item2Layout = (RelativeLayout) convertView.findViewById(R.id.secondhand_fragment_child_item2Layout);
            holder.radioGroup = (RadioGroup) convertView.findViewById(R.id.secondhand_fragment_typeSel2Layout);
            holder.newBtn = (RadioButton) convertView.findViewById(R.id.secondhand_fragment_newBtn2);
            holder.recommendBtn = (RadioButton) convertView.findViewById(R.id.secondhand_fragment_recommendBtn2);
            holder.popularBtn = (RadioButton) convertView.findViewById(R.id.secondhand_fragment_popularBtn2);
            holder.screenedBtn = (Button) convertView.findViewById(R.id.secondhand_fragment_screenedBtn2);
            holder.item3Layout = (LinearLayout) convertView.findViewById(R.id.secondhand_fragment_child_item3Layout);
            holder.Llayout = (LinearLayout) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_Llayout);
            holder.LbrandIv = (ImageView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LpicIv);
            holder.LqualityTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LqualityTv);
            holder.LpriceTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LpriceTv);

            holder.LdescTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LdescTv);
            holder.LfastIv = (ImageView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LStateIv);
            holder.LsoldStateTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_LSoldStateIv);

            holder.Rlayout = (LinearLayout) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_Rlayout);
            holder.RbrandIv = (ImageView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RpicIv);

            holder.RqualityTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RqualityTv);
            holder.RpriceTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RpriceTv);

            holder.RdescTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RdescTv);

            holder.RfastIv = (ImageView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RStateIv);
            holder.RsoldStateTv = (TextView) convertView
                    .findViewById(R.id.secondhand_fragment_child_item3_RSoldStateIv);

            holder.item2Layout.setVisibility(View.GONE);
            holder.item3Layout.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again for recycled rows so that every bound row shows the goods section whatever the
        // view last displayed.
        holder.item2Layout.setVisibility(View.GONE);
        holder.item3Layout.setVisibility(View.VISIBLE);
        final SecondHandGoodsBean[] beans = data.get(position);

        // Reset all optional widgets first, because a recycled row keeps the state of the row it
        // last showed. For example, a view that last showed a two-bean row would otherwise keep
        // Rlayout visible for a one-bean row.
        holder.Rlayout.setVisibility(View.INVISIBLE);
        holder.LfastIv.setVisibility(View.INVISIBLE);
        holder.RfastIv.setVisibility(View.INVISIBLE);
        holder.LsoldStateTv.setVisibility(View.INVISIBLE);
        holder.RsoldStateTv.setVisibility(View.INVISIBLE);
        // The tag holds the URL last requested for this ImageView, so the image is reloaded only
        // when the URL changes. getBrandImgUrl must be non-null because equals is called on it.
        if (holder.LbrandIv.getTag(R.id.home_imageview_tag1) == null
                || !beans[0].getBrandImgUrl().equals(holder.LbrandIv.getTag(R.id.home_imageview_tag1))) {

            holder.LbrandIv.setTag(R.id.home_imageview_tag1, beans[0].getBrandImgUrl());
            imageLoader.displayImage(beans[0].getBrandImgUrl(), holder.LbrandIv, options);
        }
        holder.LqualityTv.setText(beans[0].getQuality());
        holder.LdescTv.setText(beans[0].getGoodsDescs());
        // Adds "¥" only when the price text has none anywhere: "120" becomes "¥120", and "¥120"
        // stays as it is.
        if (beans[0].getGoodsPrices().contains("¥")) {
            holder.LpriceTv.setText(beans[0].getGoodsPrices());
        } else {
            holder.LpriceTv.setText("¥" + beans[0].getGoodsPrices());
        }

        // "10" shows LfastIv and "08" shows LsoldStateTv; a null or other value leaves both hidden
        // from the reset above.
        if (beans[0].getProductStateID() != null) {
            if (beans[0].getProductStateID().equals("10")) {
                holder.LfastIv.setVisibility(View.VISIBLE);
            } else if (beans[0].getProductStateID().equals("08")) {
                holder.LsoldStateTv.setVisibility(View.VISIBLE);
            }
        }
        // The right half is shown only when the array has a second element; otherwise it stays
        // INVISIBLE and keeps its space.
        if (beans.length >= 2) {

            holder.Rlayout.setVisibility(View.VISIBLE);
            if (holder.RbrandIv.getTag(R.id.home_imageview_tag1) == null
                    || !beans[1].getBrandImgUrl().equals(holder.RbrandIv.getTag(R.id.home_imageview_tag1))) {

                holder.RbrandIv.setTag(R.id.home_imageview_tag1, beans[1].getBrandImgUrl());
                imageLoader.displayImage(beans[1].getBrandImgUrl(), holder.RbrandIv, options);
            }
            holder.RqualityTv.setText(beans[1].getQuality());
            holder.RdescTv.setText(beans[1].getGoodsDescs());
            if (beans[1].getGoodsPrices().contains("¥")) {
                holder.RpriceTv.setText(beans[1].getGoodsPrices());
            } else {
                holder.RpriceTv.setText("¥" + beans[1].getGoodsPrices());
            }

            if (beans[1].getProductStateID() != null) {
                if (beans[1].getProductStateID().equals("10")) {
                    holder.RfastIv.setVisibility(View.VISIBLE);
                } else if (beans[1].getProductStateID().equals("08")) {
                    holder.RsoldStateTv.setVisibility(View.VISIBLE);
                }
            }

        }


        // New listeners are attached on every bind, and each closes over this position's beans, so
        // a recycled row reports the goods it now shows.
        if (secondListener != null) {
            holder.Llayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    secondListener.onSecondClick(beans[0]);
                }
            });

            holder.Rlayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    secondListener.onSecondClick(beans[1]);
                }
            });

        }
        return convertView;
    }

    /**
     * The position is ignored, so every row uses the same layout and any view can be recycled into
     * any row.
     */
    private View createViewByPosition(LayoutInflater inflater, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.secondhand_fragment_child_fragment_item, parent, false);
    }

    /**
     * Caches one row's child views; fields starting with L belong to the left half and fields
     * starting with R to the right half.
     */
    static class ViewHolder {
        RelativeLayout item2Layout;
        LinearLayout item3Layout;
        RadioGroup radioGroup;
        RadioButton newBtn, recommendBtn, popularBtn;
        Button screenedBtn;
        LinearLayout Llayout;
        LinearLayout Rlayout;
        ImageView LbrandIv;
        TextView LqualityTv;
        TextView LpriceTv;
        TextView LdescTv;
        ImageView LfastIv;
        TextView LsoldStateTv;

        ImageView RbrandIv;
        TextView RqualityTv;
        TextView RpriceTv;
        TextView RdescTv;
        ImageView RfastIv;
        TextView RsoldStateTv;

    }
}
