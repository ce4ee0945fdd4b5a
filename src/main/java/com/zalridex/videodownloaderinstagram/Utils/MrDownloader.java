/*
 * Declares an empty class; it has no fields or methods.
 */
package com.zalridex.videodownloaderinstagram.Utils;

public class MrDownloader {
}
