/*
 * Lists second-hand goods two per row below a header row at position 0, which holds three sort
 * radio buttons and a filter button. Every list position after the first is shifted by one, so row
 * n shows data element n-1, and the header and goods rows share one inflated layout whose two
 * sections are shown or hidden per position. sortType decides which two sort buttons have their
 * compound drawables cleared and get click handling. Header clicks go to the adapter's own
 * onClick, which forwards them to an external OnClickListener; clicks on the goods halves pass the
 * bean to an ISecondClickListener.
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

public class SecondHandGoodsAdapter extends FatherBaseAdapter implements OnClickListener {
    /**
     * Element k is shown at list position k+1, and null is treated as an empty list that still has
     * the header.
     */
    private List<SecondHandGoodsBean[]> data = null;
    /**
     * Receives header button clicks through onClick. While it is null at bind time, the header
     * buttons are not wired.
     */
    private OnClickListener onClickListener;
    private ISecondClickListener secondListener;
    /**
     * Values 1, 2 and 3 each select two sort buttons to wire; any other value leaves only
     * screenedBtn wired. The default is always replaced by the constructor.
     */
    private int sortType = 1;

    public SecondHandGoodsAdapter(List<SecondHandGoodsBean[]> data, int sortType) {
        this.data = data;
        this.sortType = sortType;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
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

    /**
     * Counts goods rows only, so it is always one less than getCount.
     */
    public int getListSize() {
        return data == null ? 0 : data.size();
    }

    // one extra row at position 0 holds the sort/filter header
    public int getCount() {
        // A null list still gives 1, so the header is drawn with no goods; 5 elements give 6 rows.
        return data == null ? 1 : data.size() + 1;
    }


    public SecondHandGoodsBean[] getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is the row position, header included, so it does not follow a bean across refresh or
     * loadMore.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Header and goods rows come from the same layout, so a view made for one can be recycled
        // into the other; the switch below therefore sets the section visibility again on every
        // bind.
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


            if (position == 0) {
                holder.item2Layout.setVisibility(View.VISIBLE);
                holder.item3Layout.setVisibility(View.GONE);
            } else {
                holder.item2Layout.setVisibility(View.GONE);
                holder.item3Layout.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is the header and every other position is a goods row.
        switch (position) {
            case 0:
                holder.item2Layout.setVisibility(View.VISIBLE);
                holder.item3Layout.setVisibility(View.GONE);
                // The adapter itself is registered as the listener, so every header click goes
                // through onClick below, which looks up the current external listener at click
                // time.
                if (onClickListener != null) {
                    holder.screenedBtn.setOnClickListener(this);
                    // The button matching sortType is left as it is (1 is newBtn, 2 is
                    // recommendBtn, 3 is popularBtn). For example, sortType 2 clears the drawables
                    // on newBtn and popularBtn and attaches this to both, leaving recommendBtn
                    // alone.
                    if (sortType == 1) {
                        holder.recommendBtn.setCompoundDrawables(null, null, null, null);
                        holder.popularBtn.setCompoundDrawables(null, null, null, null);
                        holder.recommendBtn.setOnClickListener(this);
                        holder.popularBtn.setOnClickListener(this);
                    } else if (sortType == 2) {
                        holder.newBtn.setCompoundDrawables(null, null, null, null);
                        holder.popularBtn.setCompoundDrawables(null, null, null, null);
                        holder.newBtn.setOnClickListener(this);
                        holder.popularBtn.setOnClickListener(this);
                    } else if (sortType == 3) {
                        holder.newBtn.setCompoundDrawables(null, null, null, null);
                        holder.recommendBtn.setCompoundDrawables(null, null, null, null);
                        holder.newBtn.setOnClickListener(this);
                        holder.recommendBtn.setOnClickListener(this);
                    }
                }

                break;

            default:
                holder.item2Layout.setVisibility(View.GONE);
                holder.item3Layout.setVisibility(View.VISIBLE);
                // Subtract one to skip the header: position 3 reads data.get(2).
                final SecondHandGoodsBean[] beans = data.get(position - 1);


                // Reset all optional widgets first, because a recycled view keeps the visibility
                // left by the row it last showed.
                holder.Rlayout.setVisibility(View.INVISIBLE);
                holder.LfastIv.setVisibility(View.INVISIBLE);
                holder.RfastIv.setVisibility(View.INVISIBLE);
                holder.LsoldStateTv.setVisibility(View.INVISIBLE);
                holder.RsoldStateTv.setVisibility(View.INVISIBLE);

                // The tag under home_imageview_tag10 holds the URL last requested for the left
                // image, so the image is reloaded only when it changes. getBrandImgUrl must be
                // non-null because equals is called on it.
                if (holder.LbrandIv.getTag(R.id.home_imageview_tag10) == null || !beans[0].getBrandImgUrl().equals(holder.LbrandIv.getTag(R.id.home_imageview_tag10))) {

                    holder.LbrandIv.setTag(R.id.home_imageview_tag10, beans[0].getBrandImgUrl());
                    imageLoader.displayImage(beans[0].getBrandImgUrl(), holder.LbrandIv, options);
                }
                holder.LqualityTv.setText(beans[0].getQuality());
                holder.LdescTv.setText(beans[0].getGoodsDescs());
                // Adds "¥" only when the price text has none anywhere: "85" becomes "¥85", and
                // "¥85" stays as it is.
                if (beans[0].getGoodsPrices().contains("¥")) {
                    holder.LpriceTv.setText(beans[0].getGoodsPrices());

                } else {
                    holder.LpriceTv.setText("¥" + beans[0].getGoodsPrices());
                }

                // "08" shows LsoldStateTv and "10" shows LfastIv; a null or other value leaves
                // both hidden from the reset.
                if (beans[0].getProductStateID() != null) {
                    if (beans[0].getProductStateID().equals("08")) {
                        holder.LsoldStateTv.setVisibility(View.VISIBLE);
                    } else if (beans[0].getProductStateID().equals("10")) {
                        holder.LfastIv.setVisibility(View.VISIBLE);
                    }
                }
                // The right half is shown only for a two-element array; its image uses the
                // separate tag key home_imageview_tag9.
                if (beans.length >= 2) {
                    holder.Rlayout.setVisibility(View.VISIBLE);
                    if (holder.RbrandIv.getTag(R.id.home_imageview_tag9) == null
                            || !beans[1].getBrandImgUrl().equals(holder.RbrandIv.getTag(R.id.home_imageview_tag9))) {

                        holder.RbrandIv.setTag(R.id.home_imageview_tag9, beans[1].getBrandImgUrl());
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
                        if (beans[1].getProductStateID().equals("08")) {
                            holder.RsoldStateTv.setVisibility(View.VISIBLE);
                        } else if (beans[1].getProductStateID().equals("10")) {
                            holder.RfastIv.setVisibility(View.VISIBLE);
                        }
                    }

                }


                // New listeners are attached on every bind, and each closes over this row's beans,
                // so a recycled view reports the goods it now shows.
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
                break;
        }

        return convertView;
    }

    /**
     * The position is ignored, so the header and goods rows share one layout, as the visibility
     * switching in getView relies on.
     */
    private View createViewByPosition(LayoutInflater inflater, int position, ViewGroup parent) {
        return inflater.inflate(R.layout.secondhand_fragment_child_fragment_item, parent, false);
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * Caches one row's child views for both sections; fields starting with L belong to the left
     * half and fields starting with R to the right half.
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
