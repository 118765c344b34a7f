/*
 * Tag handler for HtmlParser that turns font size and del tags into spans on the Editable being
 * built. An open tag records the current output length as a start index. The matching close tag
 * spans from that index to the current length. Both tag kinds push to one shared start stack, so
 * properly nested tags pair up in last-in-first-out order. A parallel stack holds the raw size
 * strings for font tags. handleTag returns true for del and false for every other tag.
 */
package ad.waterfall;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;

import com.liquid.box.BaseApplication;

import java.util.Stack;

import org.xml.sax.Attributes;

public class HtmlSpanHandler implements HtmlParser.TagHandler {
    /**
     * Created lazily on the first font or del open tag.
     */
    private Stack<Integer> spanStartStack;      // save span start index before insert convert span

    private Stack<String> fontSizeStack;        // font-size stack

    @Override
    public boolean handleTag(boolean open, String tag, Editable output, Attributes attrs) {
        if (open) {
            handleOpenTag(tag, output, attrs);
        } else {
            handleCloseTag(tag, output, attrs);
        }
        return isDelTag(tag);
    }

    private void handleOpenTag(String tag, Editable output, Attributes attrs) {
        if (tag.equalsIgnoreCase("font")) {
            pushFontSize(output, attrs);
        } else if (tag.equalsIgnoreCase("del")) {
            pushStrikeStart(output);
        }
    }

    private void handleCloseTag(String tag, Editable output, Attributes attrs) {
        if (tag.equalsIgnoreCase("font")) {
            popFontSize(output);
        } else if (tag.equalsIgnoreCase("del")) {
            applyStrike(output);
        }
    }

    private void pushFontSize(Editable output, Attributes attrs) {
        if (spanStartStack == null) spanStartStack = new Stack<>();
        // The start index is the output length at the open tag, so the span covers exactly the
        // text appended before the close tag.
        spanStartStack.push(output.length());
        if (fontSizeStack == null) fontSizeStack = new Stack<>();
        fontSizeStack.push(HtmlParser.getAttributeValue(attrs, "size"));
    }

    private void popFontSize(Editable output) {
        if (!fontSizeStack.empty()) {
            String f = fontSizeStack.pop();
            // pop the start index even when the size cannot be parsed, so the stacks stay paired
            int start = spanStartStack.pop();
            try {
                // Size is read as dp and converted to pixels, so size="14" becomes an
                // AbsoluteSizeSpan of dpToPx(14). A non-numeric size throws and is caught, and no
                // span is added.
                int fontSize = Integer.parseInt(f);
                output.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(BaseApplication.getContext(),fontSize)),
                        start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pushStrikeStart(Editable output) {
        if (spanStartStack == null) spanStartStack = new Stack<>();
        spanStartStack.push(output.length());
    }

    private void applyStrike(Editable output) {
        // This pops the shared start stack, which works for nested font and del tags as long as
        // they close in reverse order of opening.
        output.setSpan(new StrikethroughSpan(), spanStartStack.pop(), output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private boolean isDelTag(String tag) {
        return tag.equalsIgnoreCase("del");
    }
}
