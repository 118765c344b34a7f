package ad.waterfall;

import android.app.Dialog;
import android.view.View;

public final class DialogHelper$2 implements android.view.View.OnClickListener
{
  public DialogHelper$2(final Dialog dialog, final DialogHelper.OnDialogClickListener listener)
  {
    this.dialog = dialog;
    this.listener = listener;
  }
  public final void onClick(View view)
  {
    // Dismisses first, then reports the right button. With a null listener the click only closes
    // the dialog.
    dialog.dismiss();
    if (listener != null)
      listener.clickRightBtn();
  }
  final Dialog dialog;
  final DialogHelper.OnDialogClickListener listener;
}
