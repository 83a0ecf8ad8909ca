/*
 * Adds spans to one SpannableString copied from the input. Each setter returns this for chaining,
 * and makeText returns that same object, so later setters still change text already handed out.
 */
package com.ss.union.game.sdk.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtils {

    private final SpannableString text;

    private SpannableStringUtils(CharSequence text) {
        this.text = new SpannableString(text);
    }

    public static SpannableStringUtils create(CharSequence text) {
        return new SpannableStringUtils(text);
    }

    public SpannableStringUtils setTextForegroundColor(int color, int start, int end) {
        // start is inclusive and end exclusive; with EXCLUSIVE_EXCLUSIVE, text inserted at either
        // edge does not take the span.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringUtils setClickable(ClickableSpan span, int start, int end) {
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence makeText() {
        return text;
    }
}
