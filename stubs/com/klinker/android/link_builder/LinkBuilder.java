package com.klinker.android.link_builder;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the klinker link_builder library (com.klinker.android.link_builder): makes every
 * occurrence of each link's text in a TextView clickable, in the link's colour.
 */
public class LinkBuilder {
    private final TextView textView;
    private final List<Link> links = new ArrayList<>();

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public void build() {
        String text = textView.getText().toString();
        SpannableString spannable = new SpannableString(textView.getText());
        for (final Link link : links) {
            int start = text.indexOf(link.getText());
            while (start >= 0 && link.getText().length() > 0) {
                int end = start + link.getText().length();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (link.getClickListener() != null)
                            link.getClickListener().onClick(link.getText());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(link.getTextColor());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(link.getTextColor()), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(link.getText(), end);
            }
            // The press highlight is the view's, so the last link's colour and alpha hold.
            int highlight = link.getTextColorOfHighlightedLink();
            // A link whose highlight alpha was never set has alpha 0, so here the press highlight
            // is fully transparent, while the library's Link starts from a nonzero default alpha.
            textView.setHighlightColor(Color.argb(Math.round(link.getHighlightAlpha() * 255),
                    Color.red(highlight), Color.green(highlight), Color.blue(highlight)));
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
