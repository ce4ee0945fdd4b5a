/*
 * Binding-property ids; _all is id 0, named in DataBinderMapperImpl.
 */
package com.zalridex.videodownloaderinstagram;

public class BR {
    public static final int _all = 0;
}
