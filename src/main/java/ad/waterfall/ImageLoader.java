package ad.waterfall;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads remote images into views with Glide.
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        // Glide.with ties the request to the lifecycle of the view's context.
        Glide.with(view.getContext()).load(url).into(view);
    }

    /**
     * The drawable shows while loading and when the load fails.
     */
    public static void load(ImageView view, String url, int placeholderRes) {
        Glide.with(view.getContext()).load(url).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * Same as load with a placeholder.
     */
    public static void loadImage(ImageView view, String url, int placeholderRes) {
        load(view, url, placeholderRes);
    }
}
