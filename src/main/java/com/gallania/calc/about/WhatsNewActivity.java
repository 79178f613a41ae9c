/*
 * Shows the release-notes layout under the app's full title. Its OK button only closes the
 * activity, so it returns no result to the caller.
 */
package com.gallania.calc.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

/**
 * Basic activity that discribes last version news & updates
 */
public class WhatsNewActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_dialog);

		CalcMemSingleton app = getApp();
		setTitle(app.getFullTitle());
		
		Button btnOk = (Button) findViewById(R.id.ok);
		// finish() simply closes the screen; no result is set.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
}
