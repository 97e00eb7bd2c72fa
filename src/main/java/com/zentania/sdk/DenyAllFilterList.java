package com.zentania.sdk;

/**
 * Filter list type 4 (default): no application shows the mini-app by itself; it follows the user value.
 */
class DenyAllFilterList extends ZentaniaAppFilter {
    private static final long serialVersionUID = 1L;

    DenyAllFilterList() {
        listType = FilterListType.TYPE_DEFAULT;
    }
}
