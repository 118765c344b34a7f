package ad.waterfall;

public final class DialogHelper {
    /**
     * Button callbacks for a two-button dialog. The click handlers dismiss the dialog before
     * calling them.
     */
    public interface OnDialogClickListener {

        void clickLeftBtn();

        void clickRightBtn();
    }

}
