package ad.waterfall;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Styles parts of a text: given pieces in size, colour and weight, or its numbers in a colour.
 */
public class SpanTextHelper {
    /**
     * An integer, or a decimal with digits on both sides of the point: "3.5" matches whole, while
     * ".5" and "5." match only the 5.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    public static class SpanItem {
        String text;
        int textSize;
        int color;
        boolean bold;

        /**
         * @param textSize in pixels
         */
        public SpanItem(String text, int textSize, int color, boolean bold) {
            this.text = text;
            this.textSize = textSize;
            this.color = color;
            this.bold = bold;
        }
    }

    /**
     * Styles each item where its text first occurs in the whole text, searching on from the end
     * of the item before it; an item that does not occur is skipped.
     */
    public static SpannableStringBuilder buildSpan(Context context, String text, List<SpanItem> items) {
        // The context is not used.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int from = 0;
        for (SpanItem item : items) {
            // An empty text would match at from and add an empty span, so it is skipped.
            if (item.text == null || item.text.isEmpty()) {
                continue;
            }
            int start = text.indexOf(item.text, from);
            // Not found after from: falls back to the first occurrence anywhere, which may lie
            // before the item before it.
            if (start < 0) {
                start = text.indexOf(item.text);
            }
            if (start < 0) {
                continue;
            }
            // E.g. text "答对3题" and item "3": start 2, end 3, and the next item is searched from 3.
            int end = start + item.text.length();
            // AbsoluteSizeSpan with one argument takes pixels. The exclusive flags leave text
            // inserted at either edge unstyled.
            builder.setSpan(new AbsoluteSizeSpan(item.textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(item.color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            from = end;
        }
        return builder;
    }

    public static SpannableStringBuilder buildSpannable(Context context, String text, List<SpanItem> items) {
        return buildSpan(context, text, items);
    }

    /**
     * Colours every number in the text, e.g. the 5 in "再答对5题".
     */
    public static SpannableStringBuilder highlight(String text, int color) {
        // Null text gives an empty result.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Matching over the builder itself works because setting spans never changes its
        // characters.
        Matcher matcher = NUMBER.matcher(builder);
        while (matcher.find()) {
            builder.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Reads the text as HTML, so markup in it (such as a font colour) is shown styled.
     */
    public static CharSequence parse(String text) {
        return Html.fromHtml(text);
    }
}
