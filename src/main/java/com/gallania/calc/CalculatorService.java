package com.gallania.calc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.gallania.calc.utils.LiHelper;

/**
 * Runs the licence status check once on a worker thread and stops itself when done.
 */
public class CalculatorService extends Service {

	private static final String SERVICE_TAG = "*** CalculatorService";

	private Thread mMainServiceThread = null;

	private Runnable mDoBackgroundProcessing = new Runnable() {
		public void run() {
			backgroundProcessing();
		}};

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    Log.i(SERVICE_TAG, "onCreate method called");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(SERVICE_TAG, "onStart method called");

		// Starting the main background thread if not already started
		if ((mMainServiceThread == null) || !mMainServiceThread.isAlive()) {
			mMainServiceThread = new Thread(mDoBackgroundProcessing, SERVICE_TAG);
			mMainServiceThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(SERVICE_TAG, "onDestroy called");
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}

	/**
	 * Premium and special users stop without any network use. Otherwise the server is asked only
	 * when connected and no recent successful check is recorded.
	 */
	protected void backgroundProcessing() {
		CalcMemSingleton app = getApp();
		if (app.isProVersion() || app.isInAppPremiumPurchased()) {
			//
			// We are the premium version ===> nothing to check
			//
			stopSelf();
		}
		else if (app.isSpecialUser()) {
			stopSelf();
		}
		else if (app.isConnected() && !LiHelper.isRecentSuccessfulLicencedCheck(getApplicationContext())) {
			//
			// We have NOT been checking the status recently
			//
			try {
				// The local flag and the validation time are written only when the server's answer
				// differs from the stored status.
				boolean isRegisteredUserOnServer = app.isRegisteredUserOnServer();
				if (!isRegisteredUserOnServer) {
					//
					// We don't need to recalculate if it was already set to FALSE
					//
					if (app.isRegisteredUser()) {
						//
						// Resetting the status to <not registered>
						//
						app.setRegisteredUser(isRegisteredUserOnServer);
						LiHelper.recordLicenceValidation(getApplicationContext());
					}
				}
				else {
					if (!app.isRegisteredUser()) {
						//
						// Resetting the status to <licensed>
						//
						app.setRegisteredUser(isRegisteredUserOnServer);
						LiHelper.recordLicenceValidation(getApplicationContext());
					}
				}

				//
				// Stopping ourself, we have done our job!
				//
				stopSelf();
			}
			catch (Exception e) {
			}
		}
	}
}
