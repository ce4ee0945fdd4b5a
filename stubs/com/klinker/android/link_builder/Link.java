/*
 * Only plain text is matched with this stub's Link, while the library's Link can also match a
 * pattern and take a long-click listener.
 */
package com.klinker.android.link_builder;

/**
 * Stand-in for the klinker link_builder library (com.klinker.android.link_builder): a piece of
 * text to make clickable, its colours and its listener.
 */
public class Link {

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    private final String text;
    private int textColor;
    private int textColorOfHighlightedLink;
    private float highlightAlpha;
    private OnClickListener clickListener;

    public Link(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColorOfHighlightedLink() {
        return textColorOfHighlightedLink;
    }

    public Link setTextColorOfHighlightedLink(int color) {
        this.textColorOfHighlightedLink = color;
        return this;
    }

    public float getHighlightAlpha() {
        return highlightAlpha;
    }

    public Link setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
        return this;
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
}
