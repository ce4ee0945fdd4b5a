package com.smarteist.autoimageslider.IndicatorView.draw.controller;

/**
 * Stand-in for the smarteist autoimageslider library (com.smarteist.autoimageslider): holds the
 * listener for taps on a SliderView's indicator dots.
 */
public class DrawController {

    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
