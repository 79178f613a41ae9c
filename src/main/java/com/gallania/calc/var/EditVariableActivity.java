/*
 * Shows a form for a variable's name, value and description, prefilled from the launching intent's
 * string extras. It returns the trimmed fields as extras "name", "value" and "description" with
 * RESULT_OK once validate accepts them, or RESULT_CANCELED on Cancel. The "isFormula" extra
 * decides whether the value must be a plain number or may be an expression. The value field can
 * also be filled from a variable list started for a result, or from a function picker dialog whose
 * choice is spliced in at the cursor. Results of started activities come back through
 * onActivityResult into doActivityResult.
 */
package com.gallania.calc.var;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dradenia.view.AdsUtils;
import com.dradenia.view.DialogUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.help.LocalizedHelpActivity;
import com.gallania.calc.model.ModelUtils;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.com.R;

import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Lets the user enter or edit a variable (name, value and description) and
 * returns it to the calling activity.
 */
public class EditVariableActivity extends Activity {

    /**
     * Request codes that doActivityResult uses to tell a variable list reply from a return from
     * the functions help screen; they only need to differ from each other.
     */
    private static final int ACTIVITY_SELECT_VARIABLE = 8;
    private static final int ACTIVITY_SHOW_FUNCTIONS_HELP = 1;

    /**
     * The three form fields are looked up in onCreate and read by the OK handler, the function
     * inserter and doActivityResult, so those can only run after onCreate.
     */
    private EditText mVariableName;
    private EditText mVariableValue;
    private EditText mVariableDescription;

    /**
     * Handed to ErrorUtils.askToSendExceptionToDevelopers when handling an activity result throws.
     */
    private Handler mGuiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_variable);
        AdsUtils.addAdsToView(this, R.id.root_layout);

        mGuiHandler = new Handler();
        final CalcMemSingleton app = getApp();
        setTitle(app.getFullTitle());

        // Boolean.parseBoolean is true only for the text "true" in any case, so a missing extra
        // (null) or any other text means the value must be a number.
        boolean isFormula = Boolean.parseBoolean(this.getIntent().getStringExtra("isFormula")); //$NON-NLS-1$

        mVariableName = (EditText) findViewById(R.id.txt_variable_name);
        // Each field is filled only when its extra holds non-blank text, and the cursor is put
        // after the last character; a null or whitespace-only extra leaves the field empty.
        final String name = this.getIntent().getStringExtra("name"); //$NON-NLS-1$
        if (StringUtils.isNotBlank(name)) {
            mVariableName.setText(name);
            mVariableName.setSelection(name.length());
        }

        mVariableValue = (EditText) findViewById(R.id.txt_variable_value);
        final String value = this.getIntent().getStringExtra("value"); //$NON-NLS-1$
        if (StringUtils.isNotBlank(value)) {
            mVariableValue.setText(value);
            mVariableValue.setSelection(value.length());
        }

        mVariableDescription = (EditText) findViewById(R.id.txt_variable_description);
        final String description = this.getIntent().getStringExtra("description"); //$NON-NLS-1$
        if (StringUtils.isNotBlank(description)) {
            mVariableDescription.setText(description);
            mVariableDescription.setSelection(description.length());
        }

        final Button btnOk = (Button) this.findViewById(R.id.button_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each button hides the soft keyboard that onCreate forced open, before the screen
                // closes or another one opens.
                EditVariableActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // Trimming happens before validation, so surrounding spaces neither fail the
                // patterns nor reach the caller.
                String finalName = mVariableName.getText().toString().trim();
                String finalValue = mVariableValue.getText().toString().trim();
                String finalDescription = mVariableDescription.getText().toString().trim();

                // On failure validate has already shown an error dialog, and the activity stays
                // open so the user can correct the input.
                if (validate(finalName, finalValue, isFormula)) {
                    Intent i = new Intent();
                    i.putExtra("name", finalName); //$NON-NLS-1$
                    i.putExtra("value", finalValue); //$NON-NLS-1$
                    i.putExtra("description", finalDescription); //$NON-NLS-1$
                    EditVariableActivity.this.setResult(Activity.RESULT_OK, i);
                    EditVariableActivity.this.finish();
                }
            }
        });

        final Button btnVariables = (Button) this.findViewById(R.id.button_variables);
        btnVariables.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditVariableActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                pickVariables();
            }
        });

        final Button btnFnt = (Button) this.findViewById(R.id.button_functions);
        btnFnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showFunctions();
            }
        });

        final Button btnCancel = (Button) this.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditVariableActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // will be notified to parent activity as "failure"
                EditVariableActivity.this.setResult(Activity.RESULT_CANCELED);
                EditVariableActivity.this.finish();
            }
        });

        // Tab moves the focus to the next field
        mVariableName.setOnKeyListener(new View.OnKeyListener() {
            // Reacts to any Tab event, down or up, and returns true to consume it so the field
            // does not handle the key itself; every other key returns false and is processed
            // normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retour = false;

                switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                    EditVariableActivity.this.mVariableValue.requestFocus();
                    retour = true;
                    break;
                }

                return retour;
            }
        });

        // Same Tab handling from the value field to the description field; the description field
        // has no listener, so Tab there gets the default handling.
        mVariableValue.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retour = false;

                switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                    EditVariableActivity.this.mVariableDescription.requestFocus();
                    retour = true;
                    break;
                }

                return retour;
            }
        });

        // When the name came prefilled, the cursor starts at the end of the value; otherwise it
        // starts in the name field.
        if (mVariableName.getText().toString().length() > 0) {
            mVariableValue.requestFocus();
            Selection.setSelection(mVariableValue.getEditableText(), mVariableValue.length());
        } else {
            mVariableName.requestFocus();
            Selection.setSelection(this.mVariableName.getEditableText(), this.mVariableName.length());
        }
        // Opens the soft keyboard as the screen appears; the button handlers switch it back to
        // hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Checks in order and stops at the first failure, showing one error dialog: the name must be
     * non-blank and wholly match ModelUtils.PATTERN_FOR_VARIABLE_NAME, the value must be
     * non-blank, and when isFormula is false the value must wholly match
     * ModelUtils.PATTERN_FOR_DOUBLE. Returns true only when every applicable check passes;
     * formulas skip the numeric check.
     */
    protected boolean validate(String name, String value, boolean isFormula) {
        boolean valid = false;

        Matcher matcherName = ModelUtils.PATTERN_FOR_VARIABLE_NAME.matcher(name);
        if (StringUtils.isBlank(name) || !matcherName.matches()) {

            DialogUtils.displayErrorMessage(this, getString(R.string.error_variable_name));

        } else if (StringUtils.isBlank(value)) {

            DialogUtils.displayErrorMessage(this, getString(R.string.hint_enter_value));

        } else {

            if (!isFormula) {
                Matcher matcherValue = ModelUtils.PATTERN_FOR_DOUBLE.matcher(value);
                if (StringUtils.isBlank(value) || !matcherValue.matches()) {
                    DialogUtils.displayErrorMessage(this, getString(R.string.error_variable_value));
                    return valid;
                }
            }

            valid = true;
        }

        return valid;
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());
    }

    /**
     * Opens CalcVariableListActivity for a result; the chosen text arrives in doActivityResult
     * under the extra "txt".
     */
    protected void pickVariables() {
        Intent i = new Intent(this, CalcVariableListActivity.class);
        startActivityForResult(i, ACTIVITY_SELECT_VARIABLE);
    }

    /**
     * Lists the labels from R.array.functions in a single-choice dialog with nothing preselected
     * (-1). The tapped index is looked up in R.array.functions_values, so both arrays must keep
     * the same order and length. Picking an item closes the dialog and inserts the matching value
     * into the value field.
     */
    protected void showFunctions() {
        final CharSequence[] items = getResources().getStringArray(R.array.functions);
        final CharSequence[] itemsValues = getResources().getStringArray(R.array.functions_values);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.functions_math_title);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
            }
        });
        // The Help button starts LocalizedHelpActivity with context "functions"; when it returns,
        // doActivityResult reopens this dialog so the user can still pick a function.
        builder.setPositiveButton(R.string.mnu_help, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(EditVariableActivity.this, LocalizedHelpActivity.class);
                intent.putExtra("help_context", "functions"); //$NON-NLS-1$ //$NON-NLS-2$
                startActivityForResult(intent, ACTIVITY_SHOW_FUNCTIONS_HELP);
            }
        });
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

    /**
     * Replaces the current selection of the value field, or inserts at the cursor when nothing is
     * selected, then puts the cursor right after the new text; min and max allow for a selection
     * made backwards. Example: text "2+3" with "+" selected (offsets 1 and 2) and new content
     * "sin(" gives "2sin(3" with the cursor at 1 + 4 = 5. Blank content changes nothing.
     */
    protected void functionInsertNewContent(String newContent) {
        if (StringUtils.isBlank(newContent)) {
            return;
        }
        String existingText = this.mVariableValue.getText().toString();
        int startOffset = Math.min(this.mVariableValue.getSelectionStart(), this.mVariableValue.getSelectionEnd());
        int endOffset = Math.max(this.mVariableValue.getSelectionStart(), this.mVariableValue.getSelectionEnd());
        this.mVariableValue.setText(existingText.substring(0, startOffset) + newContent + existingText.substring(endOffset));

        int newCaretOffset = startOffset + newContent.length();
        this.mVariableValue.setSelection(newCaretOffset, newCaretOffset);
        this.mVariableValue.requestFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        final CalcMemSingleton app = getApp();
        // Any exception from result handling is caught here and offered to the user as an error
        // report rather than propagating out of the callback.
        try {
            doActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            ErrorUtils.askToSendExceptionToDevelopers(app.getFullTitle(), e, this, mGuiHandler);
        }
    }

    protected void doActivityResult(int requestCode, int resultCode, Intent intent) {
        final CalcMemSingleton app = getApp();

        switch (requestCode) {
        // Returning from the functions help always reopens the function list, whatever the result
        // code.
        case ACTIVITY_SHOW_FUNCTIONS_HELP:
            showFunctions();
            break;
        case ACTIVITY_SELECT_VARIABLE:
            // A cancelled pick, a missing intent or a missing "txt" extra leaves the value
            // untouched.
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getStringExtra("txt") != null) { //$NON-NLS-1$
                String txt = intent.getStringExtra("txt").trim(); //$NON-NLS-1$

                // When ModelUtils.endsWithOperator is true for the current value, the picked text
                // is inserted at the cursor to continue the expression; otherwise it replaces the
                // whole value and the cursor goes after it.
                if (ModelUtils.endsWithOperator(this.mVariableValue.getText().toString())) {
                    this.mVariableValue.getText().insert(this.mVariableValue.getSelectionStart(), txt);
                } else {
                    this.mVariableValue.setText(txt);
                    Selection.setSelection(this.mVariableValue.getEditableText(), txt.length());
                }

                // The resulting value is passed to CalcMemSingleton.storeSingleTextboxValue after
                // either branch.
                app.storeSingleTextboxValue(this.mVariableValue.getText().toString());
            }
            break;

        default:
            System.out.println("Unhandled requestCode " + requestCode); //$NON-NLS-1$
        }
    }
}
