package ad.waterfall;

import android.app.Dialog;
import android.view.View;

public final class DialogHelper$1 implements android.view.View.OnClickListener
{
  public DialogHelper$1(final Dialog dialog, final DialogHelper.OnDialogClickListener listener)
  {
    this.dialog = dialog;
    this.listener = listener;
  }
  public final void onClick(View view)
  {
    // Dismisses first, then reports the left button. With a null listener the click only closes
    // the dialog.
    dialog.dismiss();
    if (listener != null)
      listener.clickLeftBtn();
  }
  final Dialog dialog;
  final DialogHelper.OnDialogClickListener listener;
}
