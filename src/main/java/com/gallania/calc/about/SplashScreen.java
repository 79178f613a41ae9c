package com.gallania.calc.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

/**
 * Splash screen
 * <p>
 * Perform a basic animation.
 * </p>
 */
public class SplashScreen extends Activity {
	/**
	 * Cleared by the animation ending or by a touch. The waiting thread stops polling as soon as
	 * it reads false.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 1200;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		CalcMemSingleton app = getApp();
		setTitle(app.getFullTitle());
		
		// animation for displaying the SplashScreen
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
		// This overrides the duration in the animation resource so the animation and the wait both
		// last _splashTime.
		animation.setDuration(_splashTime);
		
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation _animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation _animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation _animation) {
				_active = false;
			}
		});

		View v = findViewById(R.id.splash_layout);
		v.startAnimation(animation);

		// Thread for waiting end of splash and transfer to the main activity.
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;

					// The thread polls every 200 ms, so 1200 ms means at most 6 sleeps, and a
					// touch takes effect within 200 ms.
					while (_active && (waited < _splashTime)) {
						sleep(200);
						waited += 200;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Because this is in finally, the about screen opens even when the wait is
					// interrupted.
					finish();
					startActivity(new Intent(SplashScreen.this, AboutActivity.class));
				}
			}
		};

		// Start the waiting thread for the splash.
		splashThread.start();
	}

	/**
	 * Touch event transfer control to the main activity immediately
	 * 
	 * (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		// Every touch is consumed, but only ACTION_DOWN ends the splash.
		return true;
	}
	
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
}
