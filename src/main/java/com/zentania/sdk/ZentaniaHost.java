/*
 * Declares a host's app ID lookup, a dialog hook and a started-by-Zentania check.
 */
package com.zentania.sdk;

import android.app.Dialog;

interface ZentaniaHost {

    long getZentaniaAppId();
    void makeDialogZentaniaCompatible(Dialog dialog);
    boolean isStartedByZentania();

}
