/*
 * Builds the personal-center screen. onCreateView inflates the layout, findView caches its
 * widgets, and init wires the rows and buttons to this fragment and shows the installed version
 * name. onClick routes each tap: most rows check the stored login state and either open their
 * screen or send the user to LoginActivity, logging an analytics login event that names the source
 * row. onResume and onHiddenChanged repaint the login text, logout button and avatar from saved
 * preferences. The version row can download a newer package on a background thread and installs it
 * only when its package name and signatures match this app's, and login or logout changes are
 * reported to an optional IOnClickListener.
 */
package com.MIRIVO.sph.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.LoginActivity;
import com.MIRIVO.sph.MainActivity;
import com.MIRIVO.sph.MaintainOrderListActivity;
import com.MIRIVO.sph.MyCoupon;
import com.MIRIVO.sph.MyReleaseAct;
import com.MIRIVO.sph.Myearm;
import com.MIRIVO.sph.R;
import com.MIRIVO.sph.SphApplication;
import com.MIRIVO.sph.WebViewAct;
import com.MIRIVO.sph.WebViewClientAct;
import com.MIRIVO.sph.bean.UpdateBean;
import com.MIRIVO.sph.hx.activity.ChatActivity;
import com.MIRIVO.sph.hx.controller.HXSDKHelper;
import com.MIRIVO.sph.listener.IOnClickListener;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.CircleImageView;
import com.MIRIVO.sph.widget.SPHDialog;
import com.MIRIVO.sph.widget.UpdateDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 个人中心页
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; every findViewById in findView reads from it, so it must
     * be set before findView runs.
     */
    private View view;

    private RelativeLayout topBgLayout;/* 头背景 */
    private TextView loginBtn;/* 登录 */
    private LinearLayout order_service;/* 我的养护订单 */
    private LinearLayout order_second;/* 我的二手订单 */
    private LinearLayout my_release;/* 我的发布 */
    private LinearLayout my_coupon;/* 我的优惠券 */
    private LinearLayout my_earm;/* 我的收入 */
    private LinearLayout about_us;/* 关于我们 */
    private LinearLayout service_online;/* 在线客服 */
    private LinearLayout service_phone;/* 服务电话 */
    private LinearLayout users_feedback;/* 用户反馈 */
    private LinearLayout version_info;/* 版本信息 */
    private LinearLayout service_qq;/* 客服QQ群 */
    private ImageView setBtn;/* 设置 */
    private CircleImageView headImgIv;/* 头像显示 */

    private Button logout;/* 退出登录 */

    private SPHDialog dialog;/* 电话对话框 */
    private SPHDialog exitDialog;/* 退出登录对话框 */
    /**
     * Optional callback told about login and logout. It stays null until setIOnclickListener is
     * called, and each use checks for null first.
     */
    private IOnClickListener mOnClickListener;
    /**
     * Update marker on the version row. It is made visible when that row is tapped while an update
     * is flagged, and hidden on a tap when none is.
     */
    private ImageView updateImg;
    /**
     * Installed version name, or "1.0" when the package lookup fails. It is shown on the version
     * row and appended to the version-info page query.
     */
    private String curVerName;
    private TextView VersionName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.mine_fragment, container, false);
        // init sets listeners on the fields that findView fills, so this order matters; reversed,
        // init would dereference null widgets.
        findView();
        init();
        return view;
    }

    /**
     * 获取页面元素
     */
    public void findView() {
        topBgLayout = (RelativeLayout) view.findViewById(R.id.mine_fragment_topBgLayout);
        loginBtn = (TextView) view.findViewById(R.id.mine_fragment_loginBtn);
        order_service = (LinearLayout) view.findViewById(R.id.mine_fragment_item1);
        order_second = (LinearLayout) view.findViewById(R.id.mine_fragment_item2);
        my_release = (LinearLayout) view.findViewById(R.id.mine_fragment_item3);
        my_coupon = (LinearLayout) view.findViewById(R.id.mine_fragment_item4);
        my_earm = (LinearLayout) view.findViewById(R.id.mine_fragment_item5);
        about_us = (LinearLayout) view.findViewById(R.id.mine_fragment_item6);
        service_online = (LinearLayout) view.findViewById(R.id.mine_fragment_item7);
        service_phone = (LinearLayout) view.findViewById(R.id.mine_fragment_item8);
        users_feedback = (LinearLayout) view.findViewById(R.id.mine_fragment_item9);
        version_info = (LinearLayout) view.findViewById(R.id.mine_fragment_item10);
        logout = (Button) view.findViewById(R.id.mine_fragment_logout);
        setBtn = (ImageView) view.findViewById(R.id.mine_fragment_set);
        headImgIv = (CircleImageView) view.findViewById(R.id.mine_fragment_photo);
        updateImg = (ImageView) view.findViewById(R.id.mine_fragment_update);
        VersionName = (TextView) view.findViewById(R.id.mine_fragment_version_name);
        service_qq = (LinearLayout) view.findViewById(R.id.mine_fragment_item11);
    }

    /**
     * 简单的初始化
     */
    public void init() {
        topBgLayout.setOnClickListener(this);
        order_service.setOnClickListener(this);
        order_second.setOnClickListener(this);
        my_release.setOnClickListener(this);
        my_coupon.setOnClickListener(this);
        my_earm.setOnClickListener(this);
        about_us.setOnClickListener(this);
        service_online.setOnClickListener(this);
        service_phone.setOnClickListener(this);
        users_feedback.setOnClickListener(this);
        version_info.setOnClickListener(this);
        logout.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        service_qq.setOnClickListener(this);


        // Looks up this app's own package with flags 0, which is enough to read versionName.
        PackageManager manager = SphApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    SphApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed lookup leaves info null, so the fallback keeps the version label and URL from
        // showing "null".
        curVerName = (info == null ? "1.0" : info.versionName);

        VersionName.setText("版本信息V" + curVerName);
    }

    @Override
    public void onClick(View v) {
        // Most branches use the static MainActivity instance for intents or transitions, so taps
        // are ignored while it is null.
        if (MainActivity.INSTANCE == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.mine_fragment_topBgLayout:
                // A header tap opens login only for logged-out users; when logged in, the tap does
                // nothing.
                if (PreferenceUtils.isLogin(getActivity())) {
                    return;
                }
                // Two events are sent: one for the header itself and a shared login event whose
                // from value names the source. The guarded rows below follow the same pattern.
                MobclickAgent.onEvent(getActivity(), "mine_login");
                HashMap<String, String> map = new HashMap<>();
                map.put("from", "mine_login");
                MobclickAgent.onEvent(getActivity(), "login", map);
                Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
                startActivity(loginIntent);
                MainActivity.INSTANCE.overridePendingTransition(
                    R.anim.activity_open_in_anim, android.R.anim.fade_out);
                break;
            case R.id.mine_fragment_item1:
                MobclickAgent.onEvent(getActivity(), "maintain_order");
                if (PreferenceUtils.isLogin(MainActivity.INSTANCE)) {
                    // Ordertype 1 here and 0 on the next row make the same list activity show the
                    // two order kinds.
                    startActivity(new Intent(MainActivity.INSTANCE, MaintainOrderListActivity.class).putExtra("Ordertype", 1));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    // Logged out: records which row asked for login, then opens LoginActivity with
                    // the login transition instead of the target screen.
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "maintain_order");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    startActivity(new Intent(MainActivity.INSTANCE, LoginActivity.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_item2:
                MobclickAgent.onEvent(getActivity(), "secondhand_order");
                if (PreferenceUtils.isLogin(MainActivity.INSTANCE)) {
                    startActivity(new Intent(MainActivity.INSTANCE, MaintainOrderListActivity.class).putExtra("Ordertype", 0));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "secondhand_order");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    startActivity(new Intent(MainActivity.INSTANCE, LoginActivity.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_item3:
                MobclickAgent.onEvent(getActivity(), "my_release");
                if (PreferenceUtils.isLogin(MainActivity.INSTANCE)) {
                    startActivity(new Intent(MainActivity.INSTANCE, MyReleaseAct.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "my_release");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    startActivity(new Intent(MainActivity.INSTANCE, LoginActivity.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_item4:
                MobclickAgent.onEvent(getActivity(), "my_coupon");
                if (PreferenceUtils.isLogin(MainActivity.INSTANCE)) {
                    // Passes from = 0 to MyCoupon; what that value selects is decided inside that
                    // activity.
                    startActivity(new Intent(MainActivity.INSTANCE, MyCoupon.class).putExtra("from", 0));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "my_coupon");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    startActivity(new Intent(MainActivity.INSTANCE, LoginActivity.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_item5:
                MobclickAgent.onEvent(getActivity(), "my_earm");
                if (PreferenceUtils.isLogin(MainActivity.INSTANCE)) {
                    startActivity(new Intent(MainActivity.INSTANCE, Myearm.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                } else {
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "my_earm");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    startActivity(new Intent(MainActivity.INSTANCE, LoginActivity.class));
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }
                break;
            case R.id.mine_fragment_item6:
                MobclickAgent.onEvent(getActivity(), "about_us");
                // Opens a fixed page in the in-app web view with no login check. This branch uses
                // getActivity rather than the static instance for the transition.
                Intent aboutIntent = new Intent(getActivity(), WebViewAct.class);
                aboutIntent.putExtra("key_title", "关于我们");
                aboutIntent.putExtra("key_url", "http://www.shop.example/YHPage/About.html");
                startActivity(aboutIntent);
                getActivity().overridePendingTransition(
                        R.anim.activity_start_int_anim,
                        R.anim.activity_start_out_anim);
                break;
            case R.id.mine_fragment_item7:
                MobclickAgent.onEvent(getActivity(), "service_online");
                // Chat requires login. The chat target id passed below is the same number the
                // phone row dials.
                if(PreferenceUtils.isLogin(getActivity())){
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "MineFragment");
                    MobclickAgent.onEvent(getActivity(), "chat_online", map1);
                    Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                    chatIntent.putExtra("userId", "400-000-0000");
                    startActivity(chatIntent);
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                }else{
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("from", "service_online");
                    MobclickAgent.onEvent(getActivity(), "login", map1);
                    Intent loginIntent1 = new Intent(MainActivity.INSTANCE,LoginActivity.class);
                    startActivity(loginIntent1);
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_open_in_anim, android.R.anim.fade_out);
                }

                break;
            case R.id.mine_fragment_item8:
                // A new two-button dialog is built on every tap and replaces the field, so
                // onDestroy dismisses only the latest one. The first listener cancels and the
                // second places the call.
                dialog = new SPHDialog(MainActivity.INSTANCE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.hide();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getActivity(), "call_hot_line");
                        // ACTION_CALL dials directly rather than opening the dialer, and the
                        // platform requires the call-phone permission for it.
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:400-000-0000"));
                        dialog.hide();
                        startActivity(phoneIntent);
                        MainActivity.INSTANCE.overridePendingTransition(
                                R.anim.activity_start_int_anim,
                                R.anim.activity_start_out_anim);
                    }
                });
                dialog.setMessage("拨打官方客服电话400-000-0000");
                dialog.setBtnCount(2);
                dialog.setleftBtnText("取消");
                dialog.setrightBtnText("拨打");
                dialog.show();
                break;
            case R.id.mine_fragment_item11:

                // The group page opens in WebViewClientAct rather than WebViewAct, with no login
                // check.
                Intent intent = new Intent(MainActivity.INSTANCE, WebViewClientAct.class);
                intent.putExtra("key_title", "官方QQ群");
                intent.putExtra("key_url", "http://www.shop.example/YHPage/Group.html");
                startActivity(intent);

                MainActivity.INSTANCE.overridePendingTransition(
                        R.anim.activity_start_int_anim,
                        R.anim.activity_start_out_anim);
                break;
            case R.id.mine_fragment_item10:
                // When an update is flagged, the update dialog replaces the version page;
                // otherwise the version page opens.
                if (PreferenceUtils.isNeedToUpdate(MainActivity.INSTANCE)) {
                    updateImg.setVisibility(View.VISIBLE);
                    // Splits on a literal pipe (escaped because split takes a regex) and uses the
                    // first three parts as the hints; for "a|b|c" the hints are a, b and c.
                    String[] Desc = MainActivity.INSTANCE.UpdateDescription.split("\\|");
                    UpdateBean bean = new UpdateBean();
                    bean.setHint1(Desc[0]);
                    bean.setHint2(Desc[1]);
                    bean.setHint3(Desc[2]);
                    // A local dialog, separate from the phone dialog field of the same name.
                    final UpdateDialog dialog = new UpdateDialog(MainActivity.INSTANCE, bean);
                    dialog.show();
                    dialog.update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MobclickAgent.onEvent(MainActivity.INSTANCE, "update_right_now");
                            SToast.showToast("程序正在后台下载", MainActivity.INSTANCE);
                            // The download runs off the main thread because the platform forbids
                            // network I/O there. The dialog closes right after the thread starts,
                            // without waiting for the download.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    URL downloadUrl;
                                    try {
                                        downloadUrl = new URL(MainActivity.INSTANCE.DownloadURL);
                                        URLConnection downloadConn = downloadUrl.openConnection();
                                        InputStream is = downloadConn.getInputStream();
                                        // When FileUtils returns no directory, nothing is saved or
                                        // installed.
                                        String dirName = FileUtils.getDir("download");
                                        if (dirName != null) {
                                            // The millisecond timestamp in the name keeps each
                                            // download from overwriting an earlier one.
                                            File apkFile = new File(dirName, "NEW" + System.currentTimeMillis() + ".apk");
                                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(apkFile));
                                            byte[] buf = new byte[8192];
                                            int len = 0;
                                            // Copies in 8 KB chunks until read returns -1 at end
                                            // of stream, writing only the len bytes actually read
                                            // each time.
                                            while ((len = is.read(buf)) != -1) {
                                                bos.write(buf, 0, len);
                                            }
                                            // Flushing and closing before the check ensures the
                                            // package manager parses the complete file.
                                            bos.flush();
                                            bos.close();
                                            is.close();
                                            // An archive that fails the package or signature check
                                            // is deleted instead of being offered for install.
                                            if (isSignedLikeThisApp(apkFile)) {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                // NEW_TASK is needed because this intent can be
                                                // started after the fragment's activity has gone,
                                                // from a background thread, so the application
                                                // starts it.
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // A file Uri with the package-archive MIME type asks
                                                // the system installer to open it.
                                                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                                                SphApplication.getInstance().startActivity(i);
                                            } else {
                                                apkFile.delete();
                                            }
                                        }
                                    } catch (MalformedURLException e) {
                                        // Failures are only logged; the user has already seen the
                                        // background-download toast and gets no further message.
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            dialog.dismiss();
                        }
                    });
                    // Counts each display of the update dialog, separately from the update-now tap
                    // counted inside the listener.
                    MobclickAgent.onEvent(MainActivity.INSTANCE, "update_dialog");
                } else {
                    updateImg.setVisibility(View.GONE);
                    MobclickAgent.onEvent(getActivity(), "version_info");
                    if (MainActivity.INSTANCE == null) {
                        return;
                    }
                    Intent verIntent = new Intent(MainActivity.INSTANCE, WebViewAct.class);
                    verIntent.putExtra("key_title", "版本信息");
                    // Appends the installed version name as the VersionName query value, for
                    // example VersionName=1.0 when the lookup failed.
                    verIntent.putExtra("key_url", "http://www.shop.example/About/AppVersion?DeviceType=Android&VersionName=" + curVerName);
                    startActivity(verIntent);
                    MainActivity.INSTANCE.overridePendingTransition(
                            R.anim.activity_start_int_anim,
                            R.anim.activity_start_out_anim);
                }
                break;
            case R.id.mine_fragment_logout:
                MobclickAgent.onEvent(getActivity(), "logout");
                // The first listener only closes the dialog; the second performs the logout.
                exitDialog = new SPHDialog(MainActivity.INSTANCE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.hide();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.hide();
                        // Broadcasts the logout action for any registered receivers, then clears
                        // stored user data and the app session.
                        Intent logoutCastIntent = new Intent("com.MIRIVO.sph.action_logout");
                        getActivity().sendBroadcast(logoutCastIntent);

                        PreferenceUtils.clearUserData(getActivity());
                        SphApplication.getInstance().logout(null);
                        // Repaints this screen in place, because onResume does not run again while
                        // the fragment stays visible.
                        logout.setVisibility(View.GONE);
                        loginBtn.setText("点击登录");
                        handleHeadImgIv();
                        // Resets the chat SDK notifier after logout.
                        HXSDKHelper.getInstance().getNotifier().reset();
                        if (mOnClickListener != null) {
                            // Passes a null view with the tag "logout" so the listener can tell
                            // this event from the "login" one.
                            mOnClickListener.onClick(null, "logout");
                        }
                    }
                });
                exitDialog.setMessage("是否确定退出登录");
                exitDialog.setBtnCount(2);
                exitDialog.setleftBtnText("取消");
                exitDialog.setrightBtnText("确认退出");
                exitDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!PreferenceUtils.isLogin(getActivity())) {
            logout.setVisibility(View.GONE);
            loginBtn.setText("点击登录");
            handleHeadImgIv();
        } else {
            logout.setVisibility(View.VISIBLE);
            loginBtn.setText(PreferenceUtils.getNickName(getActivity()));
            handleHeadImgIv();
            if (mOnClickListener != null) {
                mOnClickListener.onClick(null, "login");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same repaint as onHiddenChanged, but without notifying the listener, so returning
        // from LoginActivity shows the nickname and avatar.
        if (!PreferenceUtils.isLogin(getActivity())) {
            logout.setVisibility(View.GONE);
            loginBtn.setText("点击登录");
            handleHeadImgIv();
        } else {
            logout.setVisibility(View.VISIBLE);
            loginBtn.setText(PreferenceUtils.getNickName(getActivity()));
            handleHeadImgIv();
        }
        // The page name must match the one passed to onPageEnd in onPause so the analytics library
        // can pair the two calls.
        MobclickAgent.onPageStart("我的页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的页面");
    }

    /**
     * 头像处理
     */
    private void handleHeadImgIv() {
        // Reads the stored avatar URL and loads it through the universal image loader; a null or
        // empty URL falls back to the default icon.
        if (PreferenceUtils.getHeadImgUrl(getActivity()) != null
                && !PreferenceUtils.getHeadImgUrl(getActivity()).equals("")) {
            ImageLoader.getInstance().displayImage(PreferenceUtils.getHeadImgUrl(getActivity()), headImgIv);
        } else {
            headImgIv.setImageResource(R.drawable.default_profile_icon);
        }
    }

    /**
     * 校验下载的安装包与当前应用包名及签名一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        // Returns true only when the archive parses, carries at least one signature, has this
        // app's package name, and has the same signature set as the installed app.
        PackageManager pm = SphApplication.getInstance().getPackageManager();
        String packageName = SphApplication.getInstance().getPackageName();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            // The signatures are compared as HashSets, so their order and any duplicates do not
            // affect the result.
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the phone and logout dialogs if they were ever created, so their windows do
        // not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * Stores the callback that receives the "login" and "logout" notices; passing null turns the
     * notices off.
     */
    public void setIOnclickListener(IOnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

}
