/*
 * Splash screen that prepares the favourites database and, on the first start, requests a launcher
 * shortcut. It then asks the server about a newer app version before moving on to MainActivity.
 * Every step goes through the static mHandler: worker threads post message codes, and
 * handleMessage routes them on the main thread. Code 17 creates the shortcut, 16 runs the version
 * check, UPDATE_APPLICTION shows the update prompt, and GO_TO_MAINACTIVITY or LOAD_FAIL open
 * MainActivity and finish. The volatile isCreate flag lets the loader thread wait until the
 * shortcut broadcast has been sent, and DataBase.isLoad limits the database step to once per
 * process.
 */
package com.jallarex.changshabustrip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jallarex.changshabustrip.R;
import com.jallarex.changshabustrip.data.DataBase;
import com.jallarex.changshabustrip.data.LsBasicData;
import com.jallarex.changshabustrip.data.MyApplication;
import com.jallarex.changshabustrip.utils.HttpUtil;
import com.jallarex.changshabustrip.utils.Tools;
import com.jallarex.changshabustrip.utils.UpdateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends Activity {

    /**
     * version holds the installed versionName, set by checkVersion and later passed to
     * UpdateManager. url is set when message 2 is parsed.
     */
    private String version, url;
    /**
     * Kept in a field so that the buttons of the non-WiFi dialog can dismiss that same dialog.
     */
    private AlertDialog dialog2;
    private ProgressBar progressBar1;
    public static final int GO_TO_MAINACTIVITY = 100;
    public static final int UPDATE_APPLICTION = 101;
    public static final int LOAD_FAIL = 110;
    public static final int LOAD_SUCCESS = 111;
    /**
     * Static and reassigned on every onCreate, so worker threads and dialog callbacks post to the
     * handler of the most recently created WelcomeActivity.
     */
    public static Handler mHandler;
    /**
     * Stays true while the loader thread should keep waiting, and is cleared by createShortcut or
     * onDestroy. It is volatile so the polling worker thread sees the write made on the main
     * thread.
     */
    private volatile boolean isCreate = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // 用户已离开欢迎页，不再处理延时消息
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent();
                switch (msg.what) {
                case GO_TO_MAINACTIVITY:
                    progressBar1.setVisibility(View.GONE);
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                    break;
                // Shown for any non-empty version reply. On confirm the network is checked: 0
                // shows a toast and moves on after 1 s, 2 asks first before downloading over a
                // non-WiFi link, and any other value opens the download dialog at once. The
                // negative button moves on after 1 s.
                case UPDATE_APPLICTION:
                    Bundle bundle = msg.getData();
                    String version_url = bundle.getString("version_url");
                    String annotation = bundle.getString("version_annotation");
                    progressBar1.setVisibility(View.GONE);
                    AlertDialog.Builder ab = new AlertDialog.Builder(WelcomeActivity.this);
                    ab.setMessage("发现新版本，现在更新吗？");
                    ab.setTitle("提示");
                    ab.setCancelable(false);
                    ab.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            int netFlag = Tools.checkNetWorkIsConnect(WelcomeActivity.this);
                            if (netFlag == 0) {
                                Toast.makeText(WelcomeActivity.this, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                                WelcomeActivity.mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY, 1000);
                            } else if (netFlag == 2) {
                                dialog2 = new AlertDialog.Builder(WelcomeActivity.this).setTitle("提示")
                                        .setMessage("当前为非WIFI网络环境，下载更新应用将会消耗大量流量，确定要下载吗？")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog2.dismiss();
                                                HashMap<String, String> mHashMap = new HashMap<String, String>();
                                                mHashMap.put("url", version_url);
                                                mHashMap.put("name", getResources().getString(R.string.down_text));
                                                UpdateManager manager = new UpdateManager(WelcomeActivity.this,
                                                        mHashMap, version);
                                                // This download path posts no GO_TO_MAINACTIVITY, so
                                                // the splash screen stays open behind the download
                                                // dialog.
                                                manager.showDownloadDialog();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog2.dismiss();
                                                WelcomeActivity.mHandler.sendEmptyMessage(GO_TO_MAINACTIVITY);
                                            }
                                        }).create();
                                dialog2.show();
                            } else {
                                HashMap<String, String> mHashMap = new HashMap<String, String>();
                                mHashMap.put("url", version_url);
                                mHashMap.put("name", getResources().getString(R.string.down_text));
                                UpdateManager manager = new UpdateManager(WelcomeActivity.this, mHashMap, version);
                                manager.showDownloadDialog();
                            }
                        }
                    });
                    ab.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WelcomeActivity.mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY, 1000);
                            dialog.dismiss();
                        }
                    });
                    ab.create().show();
                    break;
                case LOAD_FAIL:
                    Toast.makeText(WelcomeActivity.this.getApplicationContext(), "数据加载失败", Toast.LENGTH_SHORT).show();
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                    break;
                // msg.obj is split at its first comma into a version code and a url. For example,
                // "abc,xyz" gives point 3, verCode "abc" and url "xyz". Neither button of this
                // dialog posts GO_TO_MAINACTIVITY.
                case 2:
                    String strResult = msg.obj.toString();
                    int point = strResult.indexOf(",");
                    url = strResult.substring(point + 1, strResult.length());
                    String verCode = strResult.substring(0, point);
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                    builder.setMessage("发现新版本，现在更新吗？");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            int netFlag = Tools.checkNetWorkIsConnect(WelcomeActivity.this);
                            if (netFlag == 0) {
                                Toast.makeText(WelcomeActivity.this, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                            } else {
                                HashMap<String, String> mHashMap = new HashMap<String, String>();
                                mHashMap.put("url", url);
                                mHashMap.put("name", getResources().getString(R.string.down_text));
                                UpdateManager manager = new UpdateManager(WelcomeActivity.this, mHashMap, verCode);
                                manager.showDownloadDialog();
                            }
                        }
                    });
                    builder.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                // Posted by the loader thread on the first start. createShortcut runs here on the
                // main thread, and it releases the thread's wait loop.
                case 17:
                    createShortcut();
                    break;
                case 16:
                    checkVersion();
                    break;
                }
            }
        };
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        // isLoad is set right after the loader thread starts, not when it finishes. A later
        // onCreate in the same process therefore skips loading and only waits 1 s before the
        // version check.
        if (!DataBase.isLoad) {
            LoadDataBase();
            DataBase.isLoad = true;
        } else {
            mHandler.sendEmptyMessageDelayed(16, 1000);
        }
    }

    /**
     * Runs on a worker thread. When StartNum is 1, it copies the favourites database
     * unconditionally, asks for the shortcut and polls isCreate every second until it is cleared.
     * On other starts it copies only when checkFavoriteDataBase returns false. Either way it ends
     * by posting 16 after 1 s to start the version check.
     */
    private void LoadDataBase() {
        progressBar1.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                if (MyApplication.StartNum == 1) {
                    DataBase.copyFavoriteDataBase(WelcomeActivity.this);
                    mHandler.sendEmptyMessage(17);
                    // 等待快捷方式创建完成
                    while (isCreate) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (DataBase.checkFavoriteDataBase() == false) {
                    DataBase.copyFavoriteDataBase(WelcomeActivity.this);
                }
                mHandler.sendEmptyMessageDelayed(16, 1000);
            }
        }.start();
    }

    /**
     * The loader thread reads isCreate once a second. Clearing it here lets that thread leave its
     * wait within about a second and go on to post message 16.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.d("WelcomeActivity", "onDestroy");
        // 不再等待快捷方式，让加载线程结束
        isCreate = false;
    }

    /**
     * Broadcasts the launcher install-shortcut intent with duplicate set to false, the app name,
     * the launcher icon and a MAIN/LAUNCHER intent for this activity. Clearing isCreate afterwards
     * is what lets the LoadDataBase thread continue.
     */
    private void createShortcut() {
        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutintent);
        isCreate = false;
    }

    /**
     * Sends the installed versionName to CHECK_VERSION_URL on a worker thread, or moves on to
     * MainActivity after 1 s when there is no network. Any non-empty reply is treated as an update
     * offer, and the first JSON object's VERSION_URL and VERSION_ANNOTATION are put in the message
     * bundle. An empty reply or any exception leads to MainActivity after 1 s.
     */
    private void checkVersion() {
        progressBar1.setVisibility(View.VISIBLE);
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pi.versionName;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("version", version);
        int netFlag = Tools.checkNetWorkIsConnect(WelcomeActivity.this);
        if (netFlag == 0) {
            Toast.makeText(this, "网络连接失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY, 1000);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // 获取查询结果
                        String result = HttpUtil.post(MainActivity.CHECK_VERSION_URL, params);
                        if (result != null && !"".equals(result)) {
                            // get(0) and the toString calls throw when the list is empty or a key
                            // is missing. The catch below then takes the normal route to
                            // MainActivity.
                            Map<String, Object> m = HttpUtil.getListForJson(result).get(0);
                            Message message = new Message();
                            message.what = UPDATE_APPLICTION;
                            Bundle bundle = new Bundle();
                            bundle.putString("version_url", m.get("VERSION_URL").toString());
                            bundle.putString("version_annotation", m.get("VERSION_ANNOTATION").toString());
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessageDelayed(GO_TO_MAINACTIVITY, 1000);
                    }
                }
            }.start();
        }
    }

    /**
     * Fetches all in-use lines, then all stations, storing each through LsBasicData, and finally
     * posts 16 after 2 s. A null, empty or "Error Response" reply posts LOAD_FAIL, which shows a
     * toast and opens MainActivity. A null parse result or a reply of exactly [{"result":"0"}]
     * returns without posting anything.
     */
    private void LoadBasicData() {
        new Thread() {
            public void run() {
                // 获取访问路径
                String url_line = MainActivity.QUERY_LINEBYLINENAME + "?linename=&isused=1";
                String response_line = HttpUtil.post(url_line, null);
                if (response_line == null || response_line.equals("")
                        || response_line.indexOf("Error Response") != -1) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                    return;
                }
                // 将返回的String转化为List<Map<String,，Object>>形式的对象
                List<Map<String, Object>> list_line = HttpUtil.getListForJson(response_line);
                if (list_line == null || response_line.equals("[{\"result\":\"0\"}]")) {
                    return;
                }
                // Stations are requested only after lines are stored, so a failure on the line
                // request skips the station request.
                LsBasicData.ListForRunLine(list_line);
                // 获取访问路径
                String url_station = MainActivity.QUERY_STATIONBYSTATIONNAME + "?stationname=";
                String response_station = HttpUtil.post(url_station, null);
                if (response_station == null || response_station.equals("")
                        || response_station.indexOf("Error Response") != -1) {
                    mHandler.sendEmptyMessage(LOAD_FAIL);
                    return;
                }
                // 将返回的String转化为List<Map<String,，Object>>形式的对象
                List<Map<String, Object>> list_station = HttpUtil.getListForJson(response_station);
                if (list_station == null || response_station.equals("[{\"result\":\"0\"}]")) {
                    return;
                }
                LsBasicData.ListForStation(list_station);
                mHandler.sendEmptyMessageDelayed(16, 2000);
            };
        }.start();
    }
}
