/*
 * Declares nothing; every instance is equivalent to every other.
 */
package com.zalridex.videodownloaderinstagram.Events;

public class SetupStoriesFileListEvent {
}
