/*
 * Callback contract that receives an activity's request code, result code and result intent.
 */
package com.zentania.sdk;

import android.content.Intent;

interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
