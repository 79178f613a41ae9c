/*
 * Generic single-line text editor driven by intent extras: "txt" gives the starting text, "hint"
 * the hint and "label" the caption. On OK it returns the trimmed text as the "txt" extra with
 * RESULT_OK. Cancel returns RESULT_CANCELED. The keyboard is shown on create and hidden on OK, on
 * cancel and in onPause.
 */
package com.gallania.calc.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

import org.apache.commons.lang.StringUtils;

/**
 * Generic edit text dialog
 */
public class SimpleEditTextActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_text);
	    AdsUtils.addAdsToView(this, R.id.root_layout);
	    
	    CalcMemSingleton app = getApp();
	    setTitle(app.getFullTitle());
	
	    // The hint is applied only when non-blank; otherwise the layout's own hint stays.
	    String hint = getIntent().getStringExtra("hint");
	    
	    // Show initial input value
	    String inputText = getIntent().getStringExtra("txt");
	    
	    final EditText input = (EditText) findViewById(R.id.txt_notes); 
	    input.setText(inputText);
	    // Calls length() on the "txt" extra, so the launching intent has to supply it.
	    input.setSelection(inputText.length());
	    if (StringUtils.isNotBlank(hint)) {
	    	input.setHint(hint);
	    }
	    
	    String labelText = getIntent().getStringExtra("label");
	    final TextView label = (TextView) findViewById(R.id.description); 
	    // The caption is the "label" extra if non-blank, else an arrow before the input text (e.g.
	    // "abc" shows "→ abc"); if both are blank, the caption is hidden.
	    if (StringUtils.isNotBlank(labelText)) {
	    	label.setText(labelText);
	    }
	    else if (StringUtils.isNotBlank(inputText)) {
	    	label.setText("\u2192 " + inputText);
	    }
	    else {
	    	label.setVisibility(View.GONE);
	    }
	    
	    Button btnOk = (Button) findViewById(R.id.button_ok);
	    btnOk.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                
                String value = input.getText().toString().trim();
                // Trimmed, so surrounding spaces never reach the caller.
                returnResult("txt", value);
            }
	    });
	    
	    ImageButton btnClear = (ImageButton) findViewById(R.id.button_clear);
	    btnClear.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
                // Clears the field but keeps the activity open and focused for new input.
                input.setText(StringUtils.EMPTY);
	    	    input.requestFocus();
	        }
	    });
	    
	    Button btnCancel = (Button) findViewById(R.id.button_cancel);
	    btnCancel.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                
	            setResult(RESULT_CANCELED);
	            finish();
	        }
	    });
	
	    input.requestFocus();
	    
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override 
    protected void onPause() { 
        super.onPause(); 
        
        // Hides the keyboard whenever the activity leaves the foreground, whatever the reason.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    } 
	
	/**
	 * Finishes with RESULT_OK and one extra; it always returns true.
	 */
	protected boolean returnResult(String key, String val) {
	    Intent i = new Intent();
	    i.putExtra(key, val);
	    setResult(RESULT_OK, i);
	    finish();
	    return true;
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}
}
