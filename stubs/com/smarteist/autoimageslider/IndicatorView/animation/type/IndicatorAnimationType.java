package com.smarteist.autoimageslider.IndicatorView.animation.type;

/**
 * Stand-in for the smarteist autoimageslider library (com.smarteist.autoimageslider): the
 * indicator animation that a SliderView stores.
 */
public enum IndicatorAnimationType {
    WORM
}
