/*
 * Empty class with only a public no-argument constructor.
 */
package com.zalridex.videodownloaderinstagram;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
