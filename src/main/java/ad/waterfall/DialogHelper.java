/*
 * Supplies click handlers for a dialog's buttons, and each one dismisses the dialog before doing
 * its own work. The left and right handlers forward to an optional OnDialogClickListener, and the
 * close handler only dismisses. The jump handler reports the click to LiquidAdTracker, then opens
 * the installed app, by a view intent for a non-empty URL or else by its launch intent, or shows a
 * toast when the package is not installed.
 */
package ad.waterfall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.liquid.adx.sdk.entity.AdItem;
import com.liquid.adx.sdk.tracker.LiquidAdTracker;
import com.liquid.adx.sdk.utils.PackageUtils;

public final class DialogHelper {
    /**
     * Callback for the two dialog buttons; the handlers treat a null listener as having no
     * callback.
     */
    public interface OnDialogClickListener {

        void clickLeftBtn();

        void clickRightBtn();
    }

    /**
     * Dismisses the dialog and then calls clickLeftBtn, so the listener runs with the dialog
     * already closed.
     */
    public static final class LeftClick implements View.OnClickListener
    {
        public LeftClick(final Dialog dialog, final DialogHelper.OnDialogClickListener listener)
        {
            this.dialog = dialog;
            this.listener = listener;
        }
        public final void onClick(View view)
        {
            dialog.dismiss();
            if (listener != null)
                listener.clickLeftBtn();
        }
        final Dialog dialog;
        final DialogHelper.OnDialogClickListener listener;
    }

    /**
     * Same as LeftClick but calls clickRightBtn.
     */
    public static final class RightClick implements View.OnClickListener
    {
        public RightClick(final Dialog dialog, final DialogHelper.OnDialogClickListener listener)
        {
            this.dialog = dialog;
            this.listener = listener;
        }
        public final void onClick(View view)
        {
            dialog.dismiss();
            if (listener != null)
                listener.clickRightBtn();
        }
        final Dialog dialog;
        final DialogHelper.OnDialogClickListener listener;
    }

    public static final class CloseClick implements View.OnClickListener
    {
        public CloseClick(final Dialog dialog)
        {
            this.dialog = dialog;
        }
        public final void onClick(View view)
        {
            dialog.dismiss();
        }
        final Dialog dialog;
    }

    /**
     * Handles a jump button for an ad bid. packageName decides whether the target app counts as
     * installed, a non-empty url is opened with a view intent, and textResId is the text shown
     * when the app is missing.
     */
    public static final class JumpClick implements View.OnClickListener
    {
        public JumpClick(final Dialog dialog, final Context context, final String packageName, final AdItem.Bid bid, final String url, final int textResId)
        {
            this.dialog = dialog;
            this.context = context;
            this.packageName = packageName;
            this.bid = bid;
            this.url = url;
            this.textResId = textResId;
        }
        public final void onClick(View view)
        {
            dialog.dismiss();
            boolean installed = PackageUtils.checkAppInstalled(context, packageName);
            // The last argument gives the tracker the install state, 1 when installed and -1 when
            // not; the click is tracked before any intent is built, so it is recorded even when no
            // intent can be started.
            LiquidAdTracker.jump(bid, "", url, 0L, installed ? 1 : -1);
            if (installed)
            {
                Intent intent;
                // An empty url falls back to the package's launch intent; if the package has no
                // launchable activity that is null and the click ends silently.
                if (TextUtils.isEmpty(url))
                {
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent == null)
                    {
                        return;
                    }
                }
                else {
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                }
                intent.putExtra("com.morgoo.droidplugin_Shake_Off", "com.morgoo.droidplugin_The_Shackles");
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                if ((context instanceof Activity))
                {
                    context.startActivity(intent);
                }
                else
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            else
            {
                // When the app is missing, shows a short toast with the given text resource.
                Toast.makeText(context, context.getText(textResId), Toast.LENGTH_SHORT).show();
            }
        }
        final Context context;
        final Dialog dialog;
        final AdItem.Bid bid;
        final String packageName;
        final String url;
        final int textResId;
    }
}
