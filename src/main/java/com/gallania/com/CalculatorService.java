/*
 * Runs a one-shot registration sync. Each start launches a worker thread, unless one is still
 * alive, that asks the server whether this install's serial number is registered. The answer is
 * written to the stored flag only when it differs from the current value. The service then stops
 * itself, whether the check ran, was skipped for a special user or an offline device, or failed
 * with an I/O error.
 */
package com.gallania.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/*
 * Background service that syncs the stored registration state with the server.
 */
public class CalculatorService extends Service {

    private static final String SERVICE_TAG = "*** CalculatorService";

    private Thread mMainServiceThread = null;

    private Runnable mDoBackgroundProcessing = new Runnable() {
        @Override
        public void run() {
            backgroundProcessing();
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(SERVICE_TAG, "onCreate method called");
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);

        Log.i(SERVICE_TAG, "onStart method called");

        // Launch only one thread.
        if (mMainServiceThread == null || !mMainServiceThread.isAlive()) {
            mMainServiceThread = new Thread(mDoBackgroundProcessing, SERVICE_TAG);
            mMainServiceThread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(SERVICE_TAG, "onDestroy called");
    }

    protected CalcMemApplication getApp() {
        return (CalcMemApplication) getApplication();
    }

    /**
     * This runs on the worker thread because the server check blocks.
     */
    protected void backgroundProcessing() {

        // Special user cannot be registered.
        if (getApp().isSpecialUser()) {
            // No change.
        // If not connected, no change.
        } else if (!getApp().isConnected()) { // No change.
        } else {
            try {
                boolean registeredUserOnServer = getApp().isRegisteredUserOnServer();
                // The flag is written only when the server answer differs from the stored value,
                // so an unchanged state causes no commit.
                if (registeredUserOnServer == false) {
                    if (getApp().isRegisteredUser()) {
                        getApp().setRegisteredUser(registeredUserOnServer);
                    }
                } else {
                    if (getApp().isRegisteredUser() == false) {
                        getApp().setRegisteredUser(registeredUserOnServer);
                    }
                }
            } catch (IOException e) {
                // A failed check leaves the stored state unchanged.
            }
        }
        // End of this service, whichever branch ran.
        stopSelf();
    }

}
