/*
 * Shows the actions for the history entry that the app singleton holds as last edited, and closes
 * at once if there is none. Selecting the expression or result returns it under the "txt" extra
 * and finishes. Copy buttons put text on the clipboard and finish, and removal deletes the entry
 * and saves the history. Notes, formula and variable assignment run in sub-activities whose
 * results doActivityResult writes back into the model, saves to disk and shows on the labels.
 * Before launching, the notes and assign actions store the item's index in the singleton so
 * getLastEditedElement finds it again when the result comes back.
 */
package com.gallania.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradenia.view.DialogUtils;
import com.gallania.calc.edit.EditBoardActivity;
import com.gallania.calc.edit.SimpleEditTextActivity;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.calc.utils.StringUtils;
import com.gallania.calc.var.EditVariableActivity;
import com.gallania.com.R;

/**
 * In charge of launching some useful actions after an item of the calculator history is clicked
 */
public class ItemSelectedActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult and matched in doActivityResult.
     */
    private static final int ACTIVITY_EDIT_TEXT_NOTES = 2;
	private static final int ACTIVITY_EDIT_FORMULA = 4;
	private static final int ACTIVITY_ASSIGN_VARIABLE = 6;

	/**
	 * Handed to the error-reporting helper when handling a sub-activity result throws.
	 */
	private Handler mGuiHandler = new Handler();
	/**
	 * These labels are kept as fields so result handling can refresh them after a sub-activity
	 * returns.
	 */
	private TextView mLblFormula;
	private TextView mLblResult;
	private TextView mLblComments;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.history_item_selected_actions);
        CalcMemSingleton app = getApp();
		final CalcModel m = app.getLastEditedElement();
		// finish() does not end this method, so the else branch is what keeps a null model from
		// being used.
		if (m == null) {
        	finish();
        }
		else {
			setTitle(app.getFullTitle());

	        // comments editing
	        mLblComments = (TextView) findViewById(R.id.lbl_comments);
	        if (m.hasDescription()) {
	        	mLblComments.setText(m.getDescription());
	        }
	        else {
	        	// With no description, the label shows a hint and still opens the notes editor
	        	// when tapped.
	        	mLblComments.setText(getString(R.string.hint_enter_description));
	        }
			mLblComments.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					onEditNotes(m);
				}});

			// result output + select/copy buttons
	        mLblResult = (TextView) findViewById(R.id.lbl_result);
	        mLblResult.setText("= " + m.getResultAsString());
	        mLblFormula = (TextView) findViewById(R.id.txt_operands);
	        mLblFormula.setText(m.getExpression());

			ImageButton btnSelectFormula = (ImageButton) findViewById(R.id.btn_select_formula);
			btnSelectFormula.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					// The caller receives the expression as a "txt" extra; the result button sends
					// the formatted result under the same key.
					returnResult("txt", m.getExpression());
				}});

	        ImageButton btnSelectResult = (ImageButton) findViewById(R.id.btn_select_result);
			btnSelectResult.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					returnResult("txt", m.getResultAsString());
				}});

			ImageButton btnCopyFormula = (ImageButton) findViewById(R.id.btn_copy_formula);
			btnCopyFormula.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					copyTextIntoClipboard(m.getExpression());
				}});

			ImageButton btnCopyResult = (ImageButton) findViewById(R.id.btn_copy_result);
			btnCopyResult.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					copyTextIntoClipboard(m.getResultAsString());
				}});

	        ImageButton btnCopyItem = (ImageButton) findViewById(R.id.button_copy_item);
	        btnCopyItem.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(final View v) {
	            	copyTextIntoClipboard(m.toHumanText());
	            }
	        });

	        ImageButton btnEditNote = (ImageButton) findViewById(R.id.button_edit_note);
	        btnEditNote.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(final View v) {
	                onEditNotes(m);
	            }
	        });

	        ImageButton btnClearEntry = (ImageButton) findViewById(R.id.button_clear_entry);
	        btnClearEntry.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(final View v) {
	                onRemoveEntry(m);
	            }
	        });

	        ImageButton btnEditFormula = (ImageButton) findViewById(R.id.btn_edit_formula);
	        btnEditFormula.setOnClickListener(new android.view.View.OnClickListener() {
	            public void onClick(final View v) {
	                onEditFormula(m);
	            }
	        });

			Button btnAssignResult = (Button) findViewById(R.id.btn_assign_result);
			btnAssignResult.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					onAssignVariable(m, false);
				}});

			Button btnAssignFormula = (Button) findViewById(R.id.btn_assign_formula);
			btnAssignFormula.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(final View v) {
					onAssignVariable(m, true);
				}});
		}
    }

	/**
	 * Sends the expression as "value"; the edited expression returns under the same key and is
	 * recomputed in doActivityResult.
	 */
	protected void onEditFormula(CalcModel m) {
		Intent intent = new Intent(this, EditBoardActivity.class);
		intent.putExtra("value", m.getExpression());
		startActivityForResult(intent, ACTIVITY_EDIT_FORMULA);
	}

	protected void onAssignVariable(final CalcModel item, final boolean isFormula) {
		final CalcMemSingleton app = getApp();
		// Stored so that doActivityResult can get the same item back through getLastEditedElement.
		app.setLastEditedElementIndex(app.getController().getElementIndex(item));

		// default value assignment
		String valueToEdit = item.getResultAsString();
		if (isFormula) {
			valueToEdit = item.getExpression();
		}

		// Launching the variables assignment activity
		Intent intent = new Intent(this, EditVariableActivity.class);
		intent.putExtra("name", "");
		intent.putExtra("value", valueToEdit);
		// Passed as the string "true" or "false", not as a boolean extra.
		intent.putExtra("isFormula", String.valueOf(isFormula));
		intent.putExtra("description", item.getDescription());
		startActivityForResult(intent, ACTIVITY_ASSIGN_VARIABLE);
	}

	/**
	 * The entry leaves the history before the save. A save failure is only shown as a toast, and
	 * the activity still finishes with RESULT_OK.
	 */
	protected void onRemoveEntry(CalcModel m) {
		CalcMemSingleton app = getApp();
		CalcController ctrl = app.getController();
		ctrl.getHistory().remove(m);
		try {
			ctrl.storeHistoryToDisk(this, ctrl.getDefaultFileForHistory());
		}
		catch (Exception e) {
			DialogUtils.toastErrorMessage(this, e);
		}
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Blank text copies nothing, leaves the activity open and returns false; otherwise it copies,
	 * sets RESULT_OK and finishes.
	 */
	protected boolean copyTextIntoClipboard(String txt) {
		boolean status = false;
		CalcMemSingleton app = getApp();
		if (StringUtils.isNotBlank(txt)) {
			app.copyTextIntoClipboard(this, txt);
			setResult(Activity.RESULT_OK);
			status = true;
			finish();
		}
		return status;
	}

	/**
	 * Always sets RESULT_OK with the one extra, finishes, and returns true.
	 */
	protected boolean returnResult(String key, String val) {
		Intent i = new Intent();
		i.putExtra(key, val);
		setResult(Activity.RESULT_OK, i);
		finish();
		return true;
	}

	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(getApplication());
	}

    /**
     * Records the item's index before opening the text editor so the returned note can be applied
     * to it.
     */
    public void onEditNotes(final CalcModel item) {
    	CalcMemSingleton app = getApp();
		app.setLastEditedElementIndex(app.getController().getElementIndex(item));
		Intent intent = new Intent(this, SimpleEditTextActivity.class);
		intent.putExtra("txt", item.getDescription());
		startActivityForResult(intent, ACTIVITY_EDIT_TEXT_NOTES);
	}

	/**
	 * Any exception raised while applying a result goes to the error dialog rather than escaping
	 * this callback.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		final CalcMemSingleton app = getApp();
		try {
			doActivityResult(requestCode, resultCode, intent);
		}
		catch (Exception e) {
			ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
		}
	}

	protected void doActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		final CalcMemSingleton app = getApp();
		final CalcController ctrl = app.getController();
		switch (requestCode) {
	    	case ACTIVITY_EDIT_TEXT_NOTES:
	    		// Acts only on RESULT_OK with a non-null intent carrying "txt"; the note is
	    		// trimmed before it is stored and shown.
	    		if ((resultCode == RESULT_OK) && (intent != null) && (intent.getStringExtra("txt") != null)) {
					String newText = intent.getStringExtra("txt").trim();
					CalcModel m = app.getLastEditedElement();
					if (m != null) {
						m.setDescription(newText);
			    		try {
							ctrl.storeHistoryToDisk(this, ctrl.getDefaultFileForHistory());
						}
						catch (Exception e) {
							DialogUtils.toastErrorMessage(this, e);
						}
						mLblComments.setText(newText);
					}
				}
	    		break;

	    	case ACTIVITY_EDIT_FORMULA:
				if ((resultCode == RESULT_OK) && (intent != null) && (intent.getStringExtra("value") != null)) {
					String newExpression = intent.getStringExtra("value").trim();
					if (!StringUtils.isBlank(newExpression)) {
						try {
							// compute runs first, so if the expression fails nothing after it
							// runs: history is not saved and the labels keep their old text.
							String newDisplayedText = ctrl.compute(newExpression, app.getPrefNumberOfDecimals(), app.getDecimalSymbol(), app.isThousandsSeparator(), app.getThousandsSeparator(), null);
							String lastResult = app.modifyHistorySequence();
							ctrl.storeHistoryToDisk(this, ctrl.getDefaultFileForHistory());
							// The value returned by modifyHistorySequence is stored as the single
							// text-box value after the history is saved.
							app.storeSingleTextboxValue(lastResult);

							mLblFormula.setText(newExpression);
							mLblResult.setText(newDisplayedText);
						}
						catch (Exception e) {
							DialogUtils.toastErrorMessage(this, e);
						}
					}
				}
	    		break;

	    	case ACTIVITY_ASSIGN_VARIABLE:
				if ((resultCode == RESULT_OK) && (intent != null) && (intent.getStringExtra("value") != null)) {
					// Only "value" is checked, so the returned intent is expected to carry "name"
					// and "description" too.
					String newName = intent.getStringExtra("name").trim();
					String newValue = intent.getStringExtra("value").trim();
					String newDescription = intent.getStringExtra("description").trim();
					CalcModel m = app.getLastEditedElement();
					if (m != null) {
						// The history item records the assignment and the controller adds the
						// variable; both are saved below.
						m.setVarAssignDescription(newName, newValue);
						ctrl.addVariable(newName, newValue, newDescription);

						// Saving both the history and the variables to disk
			    		try {
							// Both saves share one try, so if the history save throws, the
							// variables are not saved.
							ctrl.storeHistoryToDisk(this, ctrl.getDefaultFileForHistory());
							ctrl.storeVariablesToDisk(this, ctrl.getDefaultFileForVariables());
						}
						catch (Exception e) {
							DialogUtils.toastErrorMessage(this, e);
						}

						mLblComments.setText(m.getDescription());
					}
				}
	    		break;

	    	default:
	    		// Unknown request codes are only printed and change nothing.
	    		System.out.println("Unhandled requestCode " + requestCode);
			break;
		}
	}
}
