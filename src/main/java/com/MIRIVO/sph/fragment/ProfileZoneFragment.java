/*
 * Shows a grid of profile-zone items. onCreateView inflates the layout, and init fills a list with
 * 100 identical sample entries and hands it, with the seller flag, to ProfileZoneAdapter. onResume
 * and onPause bracket an analytics page view.
 */
package com.MIRIVO.sph.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.MIRIVO.sph.R;
import com.MIRIVO.sph.adapter.ProfileZoneAdapter;
import com.MIRIVO.sph.bean.ProfileZoneItemBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家,买家的个人空间
 */
@SuppressLint("ValidFragment")
public class ProfileZoneFragment extends Fragment {

    private GridView goodsGv;

    private ProfileZoneAdapter adapter;

    private List<ProfileZoneItemBean> dataList;

    /**
     * Passed to the adapter. It stays false when the system recreates the fragment through the
     * no-argument constructor, because the flag is not kept in arguments.
     */
    private boolean isSaler = false;

    public ProfileZoneFragment(boolean isSaler) {
        this.isSaler = isSaler;
    }

    /**
     * 系统重建页面时调用
     */
    public ProfileZoneFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_zone_fragment, container, false);
        goodsGv = (GridView) view.findViewById(R.id.profile_zone_fragment_gv);
        init();
        return view;
    }

    private void init() {
        dataList = new ArrayList<>();
        // Adds 100 copies of the same sample item to fill the grid.
        for (int i = 0; i < 100; i++) {
            dataList.add(new ProfileZoneItemBean(R.drawable.default_banner2, "2015-09-06", "Salvatore Ferragamo", "【95新】 ¥4099"));
        }
        adapter = new ProfileZoneAdapter(dataList, isSaler);
        goodsGv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one used in onPause so the analytics library can pair the
        // two calls.
        MobclickAgent.onPageStart("卖家_买家的空间页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("卖家_买家的空间页面");
    }

}
