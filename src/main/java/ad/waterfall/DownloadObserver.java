/*
 * Turns each change notification into one message for the handler by looking up the
 * DownloadManager row for the id set with setDownloadId. Passing the same handler to super makes
 * onChange run on its thread, the thread that also receives the message.
 */
package ad.waterfall;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

/**
 * Watches one DownloadManager download and sends its state to the handler on each change: what is
 * the DownloadManager status, arg1 the bytes so far and arg2 the total bytes (-1 while unknown).
 */
public class DownloadObserver extends ContentObserver {
    private final Context context;
    private final Handler handler;
    /**
     * Stays 0 until setDownloadId is called, and until then the query filters on id 0.
     */
    private int downloadId;

    public DownloadObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onChange(boolean selfChange) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
            // No message is sent when the row is missing, for example after the download was
            // removed.
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int soFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                handler.sendMessage(Message.obtain(handler, status, soFar, total));
            }
        } catch (Exception e) {
            Logger.e("DownloadObserver", "query failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
