/*
 * Lets the user edit one expression and return it to the caller as the trimmed "value" extra, or
 * cancel. The initial text comes from the "value" extra. The user can insert a math function
 * picked from a dialog at the caret, or pick a variable from CalcVariableListActivity. Both child
 * screens report back through onActivityResult, which wraps doActivityResult so that any exception
 * is offered to ErrorUtils instead of escaping.
 */
package com.gallania.calc.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.help.LocalizedHelpActivity;
import com.gallania.calc.model.ModelUtils;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.calc.var.CalcVariableListActivity;
import com.gallania.com.R;

import org.apache.commons.lang.StringUtils;

/**
 * Edit text
 */
public class EditBoardActivity extends Activity {
	/**
	 * Request code for the help screen; its return reopens the functions dialog.
	 */
	private static final int ACTIVITY_SHOW_FUNCTIONS_HELP = 1;
	/**
	 * Request code for the variable picker, whose result carries a "txt" extra.
	 */
	private static final int ACTIVITY_SELECT_VARIABLE = 8;
	
	private EditText mVariableValue;
	private Handler mGuiHandler;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_board);
	    AdsUtils.addAdsToView(this, R.id.root_layout);
	    
	    mGuiHandler = new Handler();

	    CalcMemSingleton app = getApp();
	    setTitle(app.getFullTitle());
	
	    mVariableValue = (EditText) findViewById(R.id.txt_variable_value);
	    
	    // Show initial input value
	    String extra = getIntent().getStringExtra("value");
	    // Only non-blank initial text is shown, with the caret placed after its last character.
	    if (StringUtils.isNotBlank(extra)) {
	    	mVariableValue.setText(extra);
	    	mVariableValue.setSelection(extra.length());
	    }
	
	    Button btnOk = (Button) findViewById(R.id.button_ok);
	    btnOk.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
                // The keyboard is hidden before the result is returned and the activity finishes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                
                String value = mVariableValue.getText().toString().trim();
                // The result holds the trimmed text, so "  a+b " comes back as "a+b".
                returnResult("value", value);
            }
	    });
	    
	    Button btnVariables = (Button) findViewById(R.id.button_variables);
	    btnVariables.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                
	            pickVariables();
	        }
	    });
	    
	    Button btnFnt = (Button) findViewById(R.id.button_functions);
	    btnFnt.setOnClickListener(new OnClickListener() {
	        @Override
            public void onClick(View v) {
	            showFunctions();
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
	
	    mVariableValue.requestFocus();
	    
        // Forces the keyboard up so typing can start at once in the focused field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	/**
	 * Always returns true after finishing with RESULT_OK and the single key/value extra.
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

	protected void pickVariables() {
        Intent i = new Intent(this, CalcVariableListActivity.class);
        startActivityForResult(i, ACTIVITY_SELECT_VARIABLE);
	}
	
	
	/**
	 * Add generic mathematical functions, using standard java syntax
	 */
	protected void showFunctions() {
    	// The two arrays are read by the same index: the user sees items[i], and itemsValues[i] is
    	// inserted.
    	CharSequence[] items = getResources().getStringArray(R.array.functions);
    	final CharSequence[] itemsValues = getResources().getStringArray(R.array.functions_values);
    	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.functions_math_title);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
			}
		});

		// Leaves the dialog for the help page; when it returns, doActivityResult opens this dialog
		// again.
		builder.setPositiveButton(R.string.mnu_help, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent intent = new Intent(EditBoardActivity.this, LocalizedHelpActivity.class);
				intent.putExtra("help_context", "functions");
				startActivityForResult(intent, ACTIVITY_SHOW_FUNCTIONS_HELP);
			}
		});
		
		// -1 means no item starts checked; choosing one closes the dialog and inserts the matching
		// value.
		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				String result = itemsValues[item].toString();
				
				functionInsertNewContent(result);
			}
		});
		AlertDialog alert = builder.create();
        
		alert.show();
	}

	protected void functionInsertNewContent(String newContent) {
		// Null or blank content leaves the text and selection unchanged.
		if (StringUtils.isBlank(newContent)) {
			// nothing to add
			return;
		}
		
		String existingText = mVariableValue.getText().toString();
		// Start and end are ordered with min/max because a selection made backwards has start >
		// end.
		int startOffset = Math.min(mVariableValue.getSelectionStart(), mVariableValue.getSelectionEnd());
		int endOffset = Math.max(mVariableValue.getSelectionStart(), mVariableValue.getSelectionEnd());

		// Replaces the selection with the new content, e.g. "2+3" with chars 2..3 selected and
		// "sqrt(" gives "2+sqrt(" and a caret at 7.
		mVariableValue.setText(
				existingText.substring(0, startOffset)
				+ newContent
				+ existingText.substring(endOffset));
		
		int caretOffset = startOffset + newContent.length();
		mVariableValue.setSelection(caretOffset, caretOffset);
		mVariableValue.requestFocus();
	}

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		CalcMemSingleton app = getApp();

		// Any exception while handling the result is passed to ErrorUtils with the GUI handler
		// rather than thrown.
		try {
			doActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
        } 
	}

	protected void doActivityResult(int requestCode, int resultCode, Intent intent) {
		CalcMemSingleton app = getApp();

        switch (requestCode) {
	        // Reopens the functions dialog whatever result code the help screen returns.
	        case ACTIVITY_SHOW_FUNCTIONS_HELP:
	            showFunctions();
	            break;

            case ACTIVITY_SELECT_VARIABLE:
            	// Only a successful pick that carries a non-null "txt" extra changes the text.
            	if (resultCode == RESULT_OK && intent != null && intent.getStringExtra("txt") != null) {
                    String txt = intent.getStringExtra("txt").trim();
                    
                    // If ModelUtils.endsWithOperator accepts the current text, the variable is
                    // inserted at the caret; otherwise it replaces the whole text and the caret
                    // goes to the end.
                    boolean appendText = ModelUtils.endsWithOperator(mVariableValue.getText().toString());
                    if (appendText) {
                    	mVariableValue.getText().insert(mVariableValue.getSelectionStart(), txt);
                    } else {
                		mVariableValue.setText(txt);
                        Selection.setSelection(mVariableValue.getEditableText(), txt.length());
                    }
                    // The resulting text is also stored in the shared app object.
                    app.storeSingleTextboxValue(mVariableValue.getText().toString());
                }
                break;

            default:
                // Unknown request codes are only printed to standard output.
                System.out.println("Unhandled requestCode " + requestCode);
                break;
        }
	}

}
