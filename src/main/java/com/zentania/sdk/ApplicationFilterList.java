/*
 * Holds a serializable list of application package names, plus an integer listType that records
 * how the list is applied, using one of the FilterListType codes.
 */
package com.zentania.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

class ApplicationFilterList implements Serializable {
    private static final long serialVersionUID = -6924074784356070269L;

    /**
     * A static list shared by every caller in the package, so a change to it is seen everywhere.
     */
    final static ArrayList<String> DEFAULT_BROWSER_PACKAGES = new ArrayList<String>(Arrays.asList(
            "com.android.chrome","com.android.browser"));

    class FilterListType {
        final static int TYPE_WHITE_LIST = 1;
        final static int TYPE_BLACK_LIST = 2;
        final static int TYPE_CUSTOM = 3;
        final static int TYPE_DEFAULT = 4;
    }


    ArrayList<String> packageFilters;
    int listType;

    ApplicationFilterList() {
        this.packageFilters = new ArrayList<String>();
    }

    /**
     * Copies the package names into a new list rather than sharing the source's list; a null
     * argument leaves packageFilters null and listType 0.
     */
    ApplicationFilterList(ApplicationFilterList filterList) {
        if (filterList != null) {
            this.packageFilters = new ArrayList<String>(filterList.packageFilters);
            this.listType = filterList.listType;
        }
    }

    void addFilter(String applicationPackageName) {
        packageFilters.add(applicationPackageName);
    }

    public void clearFilters() {
        packageFilters.clear();
    }

}
