package com.zentania.sdk;

/**
 * A filter list whose mini-app also follows the user value (bookmarks and the provider) that RunningAppsManager watches.
 */
class ZentaniaAppFilter extends ApplicationFilterList {
    private static final long serialVersionUID = 1L;
}
