package com.smarteist.autoimageslider;

/**
 * Stand-in for the smarteist autoimageslider library (com.smarteist.autoimageslider): the page
 * transform that a SliderView stores.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
