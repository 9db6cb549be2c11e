package com.gs.apputil.util;

/**
 * EventBus event: the tag manager container has loaded, or could not be loaded.
 */
public class GTMLoaded {
}
