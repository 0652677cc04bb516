/*
 * Hosts the four bottom tabs (home, second-hand, message list, mine) as fragments kept in one
 * list. It switches between them by hiding and showing them inside R.id.fragment and restyles the
 * tab icons and labels from the current position. On start, init builds the fragments and
 * registers a chat connection listener. It then either asks the server for the latest app version
 * or, when launched with the conflict extra, shows a blocking dialog that leads back to the splash
 * screen. The version reply is stored by onNetResult, and onNetComplete then offers an update
 * dialog that downloads the APK on a background thread and opens the installer only when its
 * signatures match this app.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.MIRIVO.sph.bean.UpdateBean;
import com.MIRIVO.sph.fragment.HomeFragment;
import com.MIRIVO.sph.fragment.MessageFragment;
import com.MIRIVO.sph.fragment.MessageListFragment;
import com.MIRIVO.sph.fragment.MineFragment;
import com.MIRIVO.sph.fragment.SecondHandFragment;
import com.MIRIVO.sph.listener.IOnClickListener;
import com.MIRIVO.sph.listener.IRedPointListener;
import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.CommonUtils;
import com.MIRIVO.sph.util.FileUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.SPHDialog;
import com.MIRIVO.sph.widget.UpdateDialog;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click handler for the four tab layouts, red-point listener for the message list
 * fragment, network callback for the version request, and login/logout callback for the mine
 * fragment.
 */
public class MainActivity extends SuperMainActivity implements View.OnClickListener,
        IRedPointListener, OnNetResultListener, IOnClickListener {
    private RelativeLayout home, secondHand, msgList, mine;
    private ImageView homeImage, secondImage, msgListImage, mineImage;
    private TextView homeT, secondT, msgListT, mineT;
    private TextView unReadPointTv;
    /**
     * Unread system messages passed in by the launching intent; they are added to the badge only
     * on the first onChangePointState call.
     */
    public int unReadSysMsgCount = 0;
    /**
     * Cleared by the first onChangePointState call, so the system-message count is added to the
     * badge at most once.
     */
    private boolean isFirst = true;

    /**
     * Written by onNetResult and read by onNetComplete, so it carries the outcome of the version
     * request from one callback to the next.
     */
    private boolean success = false;
    /**
     * Latest version code reported by the server, compared in onNetResult with the installed code
     * and in onNetComplete with the code already offered.
     */
    private int VersionCode;

    public String DownloadURL = null;
    public String UpdateDescription = null;

    private FragmentManager fManager;
    private FragmentTransaction fTransaction;

    private List<Fragment> fragments;
    /**
     * Index in fragments of the visible tab; each tab click passes the fragment at this index to
     * SwitchFragment as the one to hide.
     */
    private int position = 0;

    private NetController mNetController;

    private ExitAppUtils exitApp;

    private SPHDialog dialog;

    /**
     * Set in setContentView and onResume and cleared in onDestroy; the connection listener uses it
     * as the Context for its network check.
     */
    public static MainActivity INSTANCE = null;

    private MyConnectionListener connectionListener;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
        INSTANCE = this;
        exitApp = ExitAppUtils.getInstance();
        exitApp.addActivity(this);
        // Created only once, even if setContentView runs again, and its tasks are cancelled in
        // onDestroy.
        if (mNetController == null) {
            mNetController = new NetController();
        }
    }

    @Override
    protected void init() {
        // 初始化极光推送
        JPushInterface.init(getApplicationContext());
        // fManager must exist before either SwitchFragment overload runs below.
        fManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        // Insertion order fixes the tab indices 0 to 3 used by onClick, SwitchFragment's styling
        // switch and logoutRestore.
        fragments.add(new HomeFragment());
        fragments.add(new SecondHandFragment());
        MessageListFragment msgListFrag = new MessageListFragment();
        msgListFrag.setOnRedPointListener(this);
        fragments.add(msgListFrag);
        MineFragment mineFrag = new MineFragment();
        mineFrag.setIOnclickListener(this);
        fragments.add(mineFrag);
        if (fragments != null) {
            // The message list fragment is placed first with replace, then hidden while home is
            // added and shown, so it stays attached behind the home tab from the start.
            SwitchFragment(fragments.get(2));
            SwitchFragment(fragments.get(2), fragments.get(0));
        }

        // These views are assigned in findView, which must have run before init or these calls
        // fail on null.
        home.setOnClickListener(this);
        secondHand.setOnClickListener(this);
        msgList.setOnClickListener(this);
        mine.setOnClickListener(this);
        // Defaults to 0 when the launching intent carries no count.
        unReadSysMsgCount = getIntent().getIntExtra("unReadSysMsgCount", 0);
        // 注册一个监听连接状态的listener
        EMChatManager.getInstance().addConnectionListener(
                connectionListener = new MyConnectionListener());
        EMChat.getInstance().setAppInited();
        // The conflict extra selects between the normal start, which checks for updates, and the
        // dialog shown when the account is in use elsewhere.
        if (!getIntent().getBooleanExtra("conflict", false)) {
            PreferenceUtils.setFistStar(this);
            //判断是否更新
            try {
                // Request flag 0 is passed back to onNetResult and onNetComplete, which do not
                // look at it.
                String param = mNetController.getJsonStr(null, null);
                mNetController.requestNet("ApiConfig/GetAppVersion", param, this, 0);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //显示帐号在其他设备登陆
            dialog = new SPHDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            MainActivity.this,
                            SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The dialog is hidden before the splash activity starts, so it is not left on
                    // screen behind the new task.
                    dialog.hide();
                    startActivity(intent);
                    MainActivity.this
                            .overridePendingTransition(
                                    R.anim.activity_start_int_anim,
                                    R.anim.activity_start_out_anim);
                }
            }, null);
            dialog.setMessage("账号在别处登录，请注意密码安全");
            dialog.setBtnCount(1);
            dialog.setleftBtnText("知道了");
            // Not cancelable, so the only way out is the single button, which always leads to the
            // splash screen.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void findView() {
        home = (RelativeLayout) findViewById(R.id.home);
        secondHand = (RelativeLayout) findViewById(R.id.second_hand);
        msgList = (RelativeLayout) findViewById(R.id.msg);
        mine = (RelativeLayout) findViewById(R.id.mine);

        homeImage = (ImageView) findViewById(R.id.home_image);
        secondImage = (ImageView) findViewById(R.id.second_image);
        msgListImage = (ImageView) findViewById(R.id.life_image);
        mineImage = (ImageView) findViewById(R.id.mine_image);

        unReadPointTv = (TextView) findViewById(R.id.activity_main_unreadPointTv);
        homeT = (TextView) findViewById(R.id.home_t);
        secondT = (TextView) findViewById(R.id.second_t);
        msgListT = (TextView) findViewById(R.id.msg_t);
        mineT = (TextView) findViewById(R.id.mine_t);
    }

    /**
     * 首页4个frame切换
     */
    public void SwitchFragment(Fragment fromF, Fragment toF) {
        System.gc();//垃圾回收
        // Null arguments are ignored, and passing the same fragment twice does nothing, not even
        // restyling the tabs.
        if (fromF == null || toF == null) return;
        if (fromF != toF) {
            fTransaction = fManager.beginTransaction();
            // 第一次显示
            if (!toF.isAdded()) {
                fTransaction.hide(fromF).add(R.id.fragment, toF).show(toF)
                        .commit();
            }
            // from to 都不为null 并且已经被add过
            else if (toF.isAdded()) {
                // hide from - show to
                fTransaction.hide(fromF);
                fTransaction.show(toF);
                fTransaction.commit();
            }
            // Clicking second-hand while on home passes index 0 as from and index 1 as to, so
            // position becomes 1 and case 1 turns that tab black with its highlighted icon while
            // the other three go grey.
            position = fragments.indexOf(toF);
            switch (position) {
                case 0:
                    homeT.setTextColor(getResources().getColor(R.color.black));
                    homeImage.setImageResource(R.drawable.tab_home_h);
                    secondT.setTextColor(getResources().getColor(R.color.i));
                    secondImage.setImageResource(R.drawable.tab_secondary_n);
                    msgListT.setTextColor(getResources().getColor(R.color.i));
                    msgListImage.setImageResource(R.drawable.tab_information_n);
                    mineT.setTextColor(getResources().getColor(R.color.i));
                    mineImage.setImageResource(R.drawable.tab_me_n);
                    break;
                case 1:
                    homeT.setTextColor(getResources().getColor(R.color.i));
                    homeImage.setImageResource(R.drawable.tab_home_n);
                    secondT.setTextColor(getResources().getColor(R.color.black));
                    secondImage.setImageResource(R.drawable.tab_secondary_h);
                    msgListT.setTextColor(getResources().getColor(R.color.i));
                    msgListImage.setImageResource(R.drawable.tab_information_n);
                    mineT.setTextColor(getResources().getColor(R.color.i));
                    mineImage.setImageResource(R.drawable.tab_me_n);
                    break;
                case 2:
                    homeT.setTextColor(getResources().getColor(R.color.i));
                    homeImage.setImageResource(R.drawable.tab_home_n);
                    secondT.setTextColor(getResources().getColor(R.color.i));
                    secondImage.setImageResource(R.drawable.tab_secondary_n);
                    msgListT.setTextColor(getResources().getColor(R.color.black));
                    msgListImage.setImageResource(R.drawable.tab_information_h);
                    mineT.setTextColor(getResources().getColor(R.color.i));
                    mineImage.setImageResource(R.drawable.tab_me_n);
                    break;
                case 3:
                    homeT.setTextColor(getResources().getColor(R.color.i));
                    homeImage.setImageResource(R.drawable.tab_home_n);
                    secondT.setTextColor(getResources().getColor(R.color.i));
                    secondImage.setImageResource(R.drawable.tab_secondary_n);
                    msgListT.setTextColor(getResources().getColor(R.color.i));
                    msgListImage.setImageResource(R.drawable.tab_information_n);
                    mineT.setTextColor(getResources().getColor(R.color.black));
                    mineImage.setImageResource(R.drawable.tab_me_h);
                    break;
            }
        }
    }

    /**
     * Uses replace, which clears whatever R.id.fragment holds; init calls it only once, before any
     * tab fragment has been added.
     */
    public void SwitchFragment(Fragment firstF) {
        if (firstF != null) {
            fTransaction = fManager.beginTransaction();
            fTransaction.replace(R.id.fragment, firstF).commit();
        }
    }

    /**
     * Unhighlights the icon of the current tab and returns to home; from position 3, for instance,
     * the mine icon is reset, the mine fragment hidden, home shown and position forced to 0.
     */
    public void logoutRestore() {
        switch (position) {
            case 0:
                break;
            case 1:
                secondImage.setImageResource(R.drawable.tab_unused_n);
                break;
            case 2:
                msgListImage.setImageResource(R.drawable.tab_information_n);
                break;
            case 3:
                mineImage.setImageResource(R.drawable.tab_me_n);
                break;
        }
        SwitchFragment(fragments.get(position), fragments.get(0));
        // Set again because SwitchFragment returns early without restyling when the current tab is
        // already home.
        homeImage.setImageResource(R.drawable.tab_home_h);
        position = 0;
    }

    @Override
    public void onClick(View v) {
        // Every case hides the fragment at position and shows the chosen one, then logs an
        // analytics event for the tab.
        switch (v.getId()) {
            case R.id.home:
                SwitchFragment(fragments.get(position), fragments.get(0));
                MobclickAgent.onEvent(this, "tab_home");
                break;
            case R.id.second_hand://二手
                SwitchFragment(fragments.get(position), fragments.get(1));
                MobclickAgent.onEvent(this, "tab_secondhand");
                break;
            case R.id.msg://消息
                MobclickAgent.onEvent(this, "tab_news");
                // Without a login the message tab is not shown; the login screen opens instead and
                // position stays unchanged.
                if (!PreferenceUtils.isLogin(this)) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("from", "tab_news");
                    MobclickAgent.onEvent(this, "login", map);
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                    this.overridePendingTransition(R.anim.activity_open_in_anim, android.R.anim.fade_out);
                    break;
                }
                SwitchFragment(fragments.get(position), fragments.get(2));
                break;
            case R.id.mine://我的
                SwitchFragment(fragments.get(position), fragments.get(3));
                MobclickAgent.onEvent(this, "tab_me");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so other code cannot reach this destroyed activity through
        // it.
        if (INSTANCE != null) {
            INSTANCE = null;
        }
        exitApp.delActivity(this);
        // Removes the listener registered in init, so the chat manager stops calling back into
        // this activity after it is destroyed.
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        //释放网络资源
        if (mNetController != null) {
            mNetController.cancelTask();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onChangePointState(boolean isLeft, boolean change2Show, int num) {
        // The text is updated in both branches, so the last count is kept even while the badge is
        // hidden and can be read back by the login callback.
        if (change2Show == true) {
            unReadPointTv.setVisibility(View.VISIBLE);
            unReadPointTv.setText(num + "");
        } else {
            unReadPointTv.setVisibility(View.INVISIBLE);
            unReadPointTv.setText(num + "");
        }
        // On the first call only, system messages are added: with num 3 and unReadSysMsgCount 2
        // the badge shows 5 and is visible even if change2Show was false; later calls show num
        // alone.
        if (isFirst) {
            isFirst = false;
            if (unReadSysMsgCount > 0) {
                unReadPointTv.setVisibility(View.VISIBLE);
                unReadPointTv.setText((num + unReadSysMsgCount) + "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (INSTANCE == null) {
            INSTANCE = this;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onNetResult(String jsonResult, int flag) {
        try {
            JSONObject obj = new JSONObject(jsonResult);
            // checkKey guards each key before it is read, so a missing field skips that step
            // instead of throwing.
            if (CommonUtils.checkKey(obj, "Success")) {
                success = obj.getBoolean("Success");
                if (success && CommonUtils.checkKey(obj, "VersionCode")) {
                    VersionCode = obj.getInt("VersionCode");
                    PackageManager manager = SphApplication.getInstance().getPackageManager();
                    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                    int curVer = info.versionCode;
                    // With server code 12 and installed code 10 the need-to-update flag is set and
                    // the download fields are stored; with 10 or less the flag is cleared and the
                    // fields are left as they were.
                    if (VersionCode > curVer) {
                        PreferenceUtils.setNeedToUpdate(this, true);
                        if (CommonUtils.checkKey(obj, "DownloadURL")) {
                            DownloadURL = obj.getString("DownloadURL");
                            if (CommonUtils.checkKey(obj, "UpdateDescription")) {
                                UpdateDescription = obj.getString("UpdateDescription");
                            }
                        }
                    } else {
                        PreferenceUtils.setNeedToUpdate(this, false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetComplete(int flag) {
        // In this class DownloadURL and UpdateDescription are assigned only when the server
        // version is newer, so both must be present and the URL non-empty before the dialog is
        // offered.
        if (success) {
            if (UpdateDescription != null && DownloadURL != null
					&& !DownloadURL.equals("") && PreferenceUtils.getVersionCode(this) != VersionCode) {
				// Stores the offered version first, so with stored 12 and server 12 the dialog
				// does not appear again, even if the user never installed the update.
				PreferenceUtils.setVersionCode(this, VersionCode);
				// 更新说明以 "|" 分隔为三条提示
				String[] Desc = UpdateDescription.split("\\|");
				UpdateBean bean = new UpdateBean();
				bean.setHint1(Desc[0]);
				bean.setHint2(Desc.length > 1 ? Desc[1] : "");
				bean.setHint3(Desc.length > 2 ? Desc[2] : "");
				final UpdateDialog dialog = new UpdateDialog(this, bean);
				dialog.show();
				dialog.update.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//立即更新
						MobclickAgent.onEvent(MainActivity.this, "update_right_now");
						SToast.showToast("程序正在后台下载", MainActivity.this);
						// The download runs on its own thread because network and file I/O cannot
						// run on the main thread.
						new Thread(new Runnable() {
							@SuppressWarnings("resource")
							@Override
							public void run() {
								try {
									URL downloadUrl = new URL(DownloadURL);
									URLConnection downloadConn = downloadUrl
											.openConnection();
									InputStream is = downloadConn.getInputStream();
									File apkFile;
									// If no download directory is available, nothing is fetched
									// into a file and the installer is never opened.
									String dirName = FileUtils.getDir("download");
									if (dirName != null) {
										// The current time in the name gives each download its own
										// file, so a later download does not overwrite an earlier
										// one.
										apkFile = new File(dirName,
												"NEW"
														+ System.currentTimeMillis() + ".apk");
										BufferedOutputStream bos = new BufferedOutputStream(
												new FileOutputStream(apkFile));
										// Copies the response in 8 KB chunks until read returns -1
										// at end of stream.
										byte[] buf = new byte[8 * 1024];
										int len;
										while ((len = is.read(buf)) != -1) {
											bos.write(buf, 0, len);
										}
										bos.flush();
										bos.close();
										is.close();
										// The installer opens only for an archive that passes the
										// signature check; any other file is deleted and the
										// thread ends.
										if (!isSignedAsThisApp(apkFile)) {
											apkFile.delete();
											return;
										}
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										// A new-task flag is added because the intent starts the
										// installer from a background thread.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(Uri
														.fromFile(apkFile),
												"application/vnd.android.package-archive");
										startActivity(intent);
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).start();

						// The dialog closes right after the thread starts; the download continues
						// in the background.
						dialog.dismiss();
					}
				});
				MobclickAgent.onEvent(this, "update_dialog");
			}
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and carries
     * exactly the same set of signatures as the installed package.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed, names another package or has no signatures is rejected
        // before the installed package is queried.
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing as sets ignores order, so signatures {A, B} installed and {B, A} in the
            // archive match, while {A} against {A, B} does not.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view, String text) {
        // The mine fragment reports "logout" or "login"; any other text is ignored.
        if (text.equals("logout")) {
            unReadPointTv.setVisibility(View.INVISIBLE);
        } else if (text.equals("login")) {
            // The badge text survives while the badge is hidden, so "3" makes it visible again at
            // login, while "0", an empty text or a non-number leave it hidden.
            if (!TextUtils.isEmpty(unReadPointTv.getText().toString())) {
                String countText = unReadPointTv.getText().toString();
                int count;
                try {
                    count = Integer.valueOf(countText);
                    if (count > 0) {
                        unReadPointTv.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    /**
     * Chat connection callbacks that update the message fragment's error bar or ask it to show
     * account dialogs; each does nothing while MessageFragment.INSTANCE is null.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            // Posted to the UI thread because the error bar is a view and views may only be
            // changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MessageFragment.INSTANCE != null) {
                        MessageFragment.INSTANCE.errorItem.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1023: 帐号已被移除; -1014: 帐号在其他设备登录
                    if (error == -1023) {
                        if (MessageFragment.INSTANCE != null) {
                            MessageFragment.INSTANCE.showAccountRemovedDialog();
                        }
                    } else if (error == -1014) {
                        if (MessageFragment.INSTANCE != null) {
                            MessageFragment.INSTANCE.showConflictDialog();
                        }
                    } else {
                        // Any other error code shows the error bar, with text chosen by whether
                        // the device has a network connection at all.
                        if (MessageFragment.INSTANCE != null) {
                            MessageFragment.INSTANCE.errorItem.setVisibility(View.VISIBLE);
                            if (NetUtils.hasNetwork(INSTANCE)) {
                                MessageFragment.INSTANCE.errorText
                                        .setText(getResources()
                                                .getString(
                                                        R.string.Less_than_chat_server_connection));
                            } else {
                                MessageFragment.INSTANCE.errorText
                                        .setText(getResources()
                                                .getString(
                                                        R.string.the_current_network));
                            }
                        }

                    }
                }
            });

        }

    }
}
