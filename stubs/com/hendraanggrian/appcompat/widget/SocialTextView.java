/*
 * Stand-in for the social-view library's text view (not served by any registry here): it shows
 * each #hashtag of its text in the hashtag colour, clickable, and hands the tapped tag, without
 * its '#', to the listener.
 */
package com.hendraanggrian.appcompat.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Spans take the hashtag colour current when text is set, while the listener is read at each tap.
 */
public class SocialTextView extends AppCompatTextView {
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private int hashtagColor;
    private Function2<TextView, String, Unit> hashtagListener;

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hashtagColor = getCurrentTextColor();
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setMentionEnabled(boolean enabled) {
    }

    public void setHashtagColor(int color) {
        hashtagColor = color;
    }

    public void setOnHashtagClickListener(Function2<TextView, String, Unit> listener) {
        hashtagListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = HASHTAG.matcher(text);
        while (matcher.find()) {
            String tag = matcher.group(1);
            spannable.setSpan(new ForegroundColorSpan(hashtagColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (hashtagListener != null)
                        hashtagListener.invoke(SocialTextView.this, tag);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }
}
