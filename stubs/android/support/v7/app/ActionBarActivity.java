/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (served only as an AAR). Like the real class it extends
 * support-v4's FragmentActivity; the SDK calls nothing beyond what FragmentActivity and Activity already do.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
