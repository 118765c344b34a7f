package ad.waterfall;

import android.app.Dialog;
import android.view.View;

public final class DialogHelper$3 implements android.view.View.OnClickListener
{
  public DialogHelper$3(final Dialog dialog)
  {
    this.dialog = dialog;
  }
  /**
   * Only closes the dialog. No listener is notified.
   */
  public final void onClick(View view)
  {
    dialog.dismiss();
  }
  final Dialog dialog;
}
