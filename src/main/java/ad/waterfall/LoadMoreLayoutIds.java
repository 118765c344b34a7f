/*
 * Holds layout ids for load-more lists: public header, footer and empty ids set per instance, plus
 * private static ids for the loading, load-failed and load-finished layouts.
 */
package ad.waterfall;

import com.liquid.box.R;

/**
 * 类描述 loadmore相关布局id集合
 */
public class LoadMoreLayoutIds {
    public int headerLayoutId;
    public int footerLayoutId;
    public int emptyLayoutId;

    private static int loadingLayoutId = R.layout.auto_loadmore_loading;
    private static int loadFailedLayoutId = R.layout.auto_loadmore_load_failed;
    private static int loadFinishLayoutId = R.layout.auto_loadmore_load_finish;

}
