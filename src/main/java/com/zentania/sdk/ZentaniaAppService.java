package com.zentania.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;

/*
* Service that attaches the mini-app manager to the window manager.
* 
*/
public final class  ZentaniaAppService extends Service {

    private final IBinder binder = new LocalBinder();
    private WindowManager windowManager;
    private MiniAppManager miniAppManager;
    static final int NOTIFICATION_ID  = 2873818;


    // Last known screen orientation
    private int orientation;


    private static boolean started = false;
    private static final Object LOCK = new Object();


    class LocalBinder extends Binder {
        public ZentaniaAppService getService() {
            // Return this service so clients can call its methods
            return ZentaniaAppService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if (!started) {
                super.onCreate();
                started = true;

                logEvent("<55>");
                initWindowAndManager();


            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logEvent("<49>");

        // Sticky: the system restarts the service if it is killed
        return Service.START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    private void initWindowAndManager() {
		/*  Get reference to the WindowManager and init the mini-app manager with it.
		 * 	Also get the initial configuration state for screen orientation.
		 * */

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        miniAppManager = MiniAppManager.getInstance(getApplicationContext());
        miniAppManager.setWindowManager(windowManager);
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation != orientation){
            //orientation has changed, we should handle the processes.
            miniAppManager.onOrientationChanged();
        }

        // set the value
        orientation = newConfig.orientation;
        // handle change appropriately.
        miniAppManager.onConfigurationChanged();
        logEvent("<170>");
    }


    @Override
    public void onDestroy() {
        logEvent("<54>");
        started = false;

        super.onDestroy();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

        miniAppManager.onLowMemory();
    }

    void logEvent(String code){
        Logger.log("<171>", code);
    }

}
