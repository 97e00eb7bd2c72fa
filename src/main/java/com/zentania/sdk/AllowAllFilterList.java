package com.zentania.sdk;

/**
 * Filter list type 3 (custom): the mini-app shows whatever application is in front.
 */
class AllowAllFilterList extends ApplicationFilterList {
    private static final long serialVersionUID = 1L;

    AllowAllFilterList() {
        listType = FilterListType.TYPE_CUSTOM;
    }
}
