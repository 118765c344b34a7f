/*
 * Starts file downloads through the system DownloadManager and keeps in-memory maps from URL to
 * download id and from task title to saved path. startDownload asks queryDownloadStatus whether
 * the URL's earlier download is still running, then builds a request named after the URL. It
 * either enqueues that request at once or, when the file exists but FileUtils reports it not
 * usable, lets the user choose between downloading again and opening the downloads list. After
 * each enqueue with a Handler, registerObserver swaps the single shared observer for one given the
 * new id. Any exception falls back to opening the URL in a browser.
 */
package ad.waterfall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 文件下载工具
 */
public class DownloadHelper {

    public static String settingsName = "dy_ad_sdk_setting";
    public static String downloadIdKey = "download_id";
    public static String downloadUrlIdKey = "download_url_id";

    /**
     * The one observer currently registered; registerObserver unregisters it before replacing it,
     * so only the latest download id is handed to an observer.
     */
    public static DownloadObserver observer;

    //文件下载保存路径
    public static HashMap<String, String> downloadPaths = new HashMap<>();
    /**
     * Maps a URL to its latest DownloadManager id, narrowed from long to int when stored; entries
     * are overwritten on each new enqueue of the same URL and are never removed.
     */
    public static HashMap<String, Integer> downloadIds = new HashMap<>();

    /**
     * 开启下载任务
     *
     * @param activity  上下文
     * @param url       下载文件地址
     * @param taskTitle 任务标题
     */
    public static void startDownload(Activity activity, String url, String taskTitle, Handler handler) {
        try {
            //1. 判断当前url是否正在下载，如果是，弹出提示
            if (downloadIds.containsKey(url)) {
                // Only STATUS_RUNNING blocks a new request; a pending, paused, failed or finished
                // download, or -1 for an unknown id, falls through and is started again.
                int downloadId = downloadIds.get(url);
                int downloadStatus = queryDownloadStatus(activity, downloadId);
                if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                    ToastUtils2.show(activity, "当前任务正在下载，请在通知栏查看");
                    return;
                }
            }

            //2. 开始下载，并开启监听任务
            final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            //创建下载任务,url就是下载链接
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String fileName = "" + System.currentTimeMillis();
            try {
                // Takes the text after the last '/', so 'files/app.apk' gives 'app.apk'; with no
                // '/' lastIndexOf returns -1 and the whole URL is used, and a trailing '/' yields
                // an empty name.
                fileName = url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String savePath = DownloadPathUtils.getDownloadDir(activity) + fileName;

            // An existing file that FileUtils reports usable is neither downloaded again nor
            // announced; only its path is stored under the title.
            if (FileUtils.exists(activity, savePath)) {
                boolean fileDone = FileUtils.isUsable(activity, savePath);
                if (!TextUtils.isEmpty(taskTitle)) {
                    downloadPaths.put(taskTitle, savePath);
                }
                if (!fileDone) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("当前文件已经存在，是否重新下载？");
                    // The request built above is enqueued only when the user taps this button;
                    // dismissing the dialog starts nothing.
                    dialog.setPositiveButton("重新下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.setDestinationUri(Uri.fromFile(new File(savePath)));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.allowScanningByMediaScanner();
                            }
                            long id = downloadManager.enqueue(request);
                            downloadIds.put(url, (int) id);
                            //自动检测是否下载完成
                            if (handler != null) {
                                registerObserver(activity, handler, (int) id);
                            }
                            ToastUtils2.show(activity, "当前任务正在下载中，可在通知栏查看");
                        }
                    });
                    dialog.setNegativeButton("打开该文件", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开下载列表
                            try {
                                // Opens the system downloads list rather than the file itself; a
                                // failure to start it is only logged.
                                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog.show();
                }
            } else {
                request.setDestinationUri(Uri.fromFile(new File(savePath)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                }
                //开始下载任务
                long id = downloadManager.enqueue(request);
                if (!TextUtils.isEmpty(taskTitle)) {
                    downloadPaths.put(taskTitle, savePath);
                }
                downloadIds.put(url, (int) id);
                //自动检测是否下载完成
                if (handler != null) {
                    registerObserver(activity, handler, (int) id);
                }

                ToastUtils2.show(activity, "当前任务正在下载中，可在通知栏查看");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for any failure above, such as a URL that DownloadManager.Request rejects or
            // a missing download service.
            FileUtils.openUrlInBrowser(activity, url);
        }
    }

    /**
     * Returns the COLUMN_STATUS value for one download id, or -1 when no row matches or the query
     * throws; the cursor is closed either way.
     */
    public static int queryDownloadStatus(Context context, int downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            DownloadManager mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            c = mDm.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    public static void registerObserver(Context context, Handler handler, int downloadId) {
        try {
            // Unregistering first keeps at most one observer registered; a failed unregister is
            // logged and the new observer is still registered.
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            observer = new DownloadObserver(context, handler);
            observer.setDownloadId(downloadId);
            // Watches the whole my_downloads URI with descendants, so changes to any download row
            // notify this observer, not only the one with this id.
            context.getContentResolver().registerContentObserver(Uri.parse("content://downloads" + "/my_downloads"), true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
