/*
 * Drives the calculator's main screen. It builds the layout chosen by orientation and preferences,
 * wires the keypad buttons to onClick and onTouch, and edits the board text at the caret. Pressing
 * equals or the editor action sends the board text to the controller held by the app-wide
 * singleton from getApp(); that controller's history backs the list adapter and is written to its
 * default file after a computation or a note edit. Board text and history go into the instance
 * bundle and come back in onCreate, or are reloaded from disk on a fresh start. Errors are kept in
 * lastException before a dialog shows them.
 */
package com.gallania.calc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.graphbuilder.math.ExpressionParseException;
import com.graphbuilder.math.MESPException;
import com.dradenia.view.DialogUtils;
import com.gallania.calc.about.SplashScreen;
import com.gallania.calc.about.WhatsNewActivity;
import com.gallania.calc.edit.OnEditNotesListener;
import com.gallania.calc.edit.SimpleEditTextActivity;
import com.gallania.calc.help.LocalizedHelpActivity;
import com.gallania.calc.history.CalculationHistoryListActivity;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.CalcModel;
import com.gallania.calc.model.ModelUtils;
import com.gallania.calc.paypal.PayPalActivity;
import com.gallania.calc.pref.CalcPreferences;
import com.gallania.com.R;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Main program activity responsible for all calculation actions
 * 
 */
public class CalcActvity extends ListActivity
        implements OnSharedPreferenceChangeListener, OnEditorActionListener, OnClickListener,
        OnTouchListener, MobclixAdViewListener, OnEditNotesListener, OnHistoryItemSelectedListener {

    /**
     * True right after a computation; the next digit typed then clears the board
     */
    private boolean isJustComputed;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult, so each
     * must stay distinct from the others.
     */
    private static final int ACTIVITY_SHOW_HISTORY = 0;

    private static final int ACTIVITY_EDIT_TEXT_NOTES = 2;

    private static final int ACTIVITY_SELECT_ITEM = 3;

    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes the parse-error text before every later display.
     */
    private static final int DIALOG_ID_ABOUT = 6;

    private static final int DIALOG_ID_EXCEPTION = 5;

    private static final int DIALOG_ID_PARSE_ERROR = 4;

    /**
     * Board holding the expression being typed and the results shown; it is set in
     * prepareCalcMode, which must run before any method that reads it.
     */
    private EditText mBoard;

    /**
     * Delays hooking the ad banner listener by 100 ms after prepareCalcMode has set up the layout.
     */
    final Handler mPrepareGoogleAds = new Handler();

    private Runnable doPrepareGoogleAds = new Runnable() {
        public void run() {
            backgroundPrepareGoogleAds();
        }
    };

    /**
     * Posts the "what's new" screen shortly after the window gains focus, see
     * onWindowFocusChanged.
     */
    final Handler mHandlerShowWhatsNew = new Handler();

    /**
     * Most recent caught error, shared by the dialog code: the parse dialog appends its message
     * and the report button sends its stack trace. It keeps its value until the next failure
     * replaces it.
     */
    private Exception lastException;

    /**
     * Adapter over the controller's history list; prepareCalcMode creates it only when it is still
     * null, so later rebuilds keep this instance.
     */
    private CalcMainModelAdapter mAdapter;

    private Runnable doShowWhatsNew = new Runnable() {
        public void run() {

            Intent anIntent = new Intent(CalcActvity.this.getApplicationContext(),
                    WhatsNewActivity.class);
            // The intent is started from the application context rather than the activity, and
            // Android requires the new-task flag when starting an activity from a non-activity
            // context.
            anIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(anIntent);
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A failure while building the screen or restoring state is kept and reported through the
        // exception dialog instead of ending the activity. Listener registration and the service
        // start below still run.
        try {
            prepareCalcMode(savedInstanceState);
            // Runs after prepareCalcMode so that mBoard exists, and it overrides any board text
            // restored from the bundle.
            retrieveWidgetBoardValue();
            
        } catch (Exception e) {
            lastException = e;
            showDialog(DIALOG_ID_EXCEPTION);
        }

        // register pref listener
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and unregistered in onDestroy, so preference changes stop reaching this
        // activity once it is destroyed.
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        startService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * When the launching intent carries "pref_widget_board", that text replaces the board and the
     * caret moves to its end. Without the extra, the board keeps what loadFromSavedInstance put
     * there.
     */
    private void retrieveWidgetBoardValue() {
        Intent callerIntent = getIntent();
        if (callerIntent.hasExtra("pref_widget_board")) {
            String val = callerIntent.getStringExtra("pref_widget_board");
            mBoard.setText(val);
            Selection.setSelection(mBoard.getEditableText(), val.length());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        super.onWindowFocusChanged(hasWindowFocus);

        // Posts only when the window gains focus while the singleton still asks for the screen;
        // the 100 ms delay lets the focus change finish first.
        if (getApp().isShowWhatsNew() && hasWindowFocus) {
            mHandlerShowWhatsNew.postDelayed(doShowWhatsNew, 100);
        }

    }

    /**
     * Starts CalculatorService; onCreate calls this each time the activity is created.
     */
    protected void startService() {
        Intent intent = new Intent(this, CalculatorService.class);
        startService(intent);
    }

    /**
     * Ids absent from the current layout return null and are skipped, so one id list serves every
     * layout. The click listener performs the action, and the touch listener gives sound or
     * vibration feedback.
     */
    private void attachClickListener(int buttonId) {

        View b = findViewById(buttonId);
        if (b != null) {
            b.setOnClickListener(this);
            b.setOnTouchListener(this);
        }
    }

    /**
     * Compares display width with height; a square display counts as portrait. For example 800
     * wide by 480 high gives landscape.
     */
    protected boolean isLandscapeMode() {

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        final int h = display.getHeight();
        final int w = display.getWidth();
        return w > h;
    }

    /**
     * Shows "M" on the memory button while the controller's memory holds a value and clears the
     * label otherwise; layouts without that button are skipped.
     */
    protected void updateMemIndicator() {

        Button b = (Button) findViewById(R.id.button_mem_content);
        if (b != null) {
            if (getController().getMemory().hasValue()) {
                b.setText("M");
            } else {
                b.setText("");
            }
        }
    }

    /**
     * With a bundle, the board text comes back and the controller's history is replaced by records
     * parsed from the "history" string using the current decimal and separator settings. Without
     * one (first start, or prepareCalcMode(null) after a preference change) the board is cleared
     * and the default files are loaded.
     */
    private void loadFromSavedInstance(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mBoard.setText(savedInstanceState.getString("mBoard"));
            List<CalcModel> history = CalcController.deserializeHistory(savedInstanceState.getString("history"), getApp().getDecimalSymbol(), getApp().isThousandsSeparator(), getApp().getThousandsSeparator());
            getApp().getController().setHistory(history);

        } else {
            mBoard.setText("");
            loadDefaultFiles();
        }
    }

    /**
     * History and variables saved by the screens to their default files come back.
     */
    private void loadDefaultFiles() {

        // Each file is read only when the in-memory collection is empty, so data already held by
        // the singleton is not overwritten. Both loads share one try, so an error on history skips
        // the variables and is shown only as a toast.
        CalcController ctrl = getController();
        try {
            if (ctrl.getHistory().isEmpty() && ctrl.isDefaultFileExists()) {
                ctrl.loadHistoryFromDisk(getApp().getDecimalSymbol(), getApp().isThousandsSeparator(),
                        getApp().getThousandsSeparator(), this, ctrl.getDefaultFileForHistory());
            }
            if (ctrl.getVariables().isEmpty() && ctrl.getDefaultFileForVariables().exists()) {
                ctrl.loadVariablesFromDisk(this, ctrl.getDefaultFileForVariables());
            }
        } catch (Exception e) {
            DialogUtils.toastErrorMessage(this, e);
        }
    }

    /**
     * Calculator state lives in this application-wide singleton, so it outlives the activity
     * across rotations and restarts of this screen.
     */
    protected CalcMemSingleton getApp() {

        return CalcMemSingleton.getInstance(getApplication());
    }

    public CalcController getController() {

        return getApp().getController();
    }

    protected int getNbDecimals() {
        
        // Decimal count from preferences, passed to every compute, percent and memory-add call.
        return getApp().getPrefNumberOfDecimals();
    }

    /**
     * The order of steps matters: the layout comes first because findViewById finds views only
     * after setContentView, and the board is styled before state is loaded into it. A later call
     * rebuilds the whole screen.
     */
    protected void prepareCalcMode(Bundle savedInstanceState) {

        prepareLayout();

        // adapt title bar
        this.setTitle(getApp().getFullTitle());

        // adapt board
        mBoard = (EditText) findViewById(R.id.board);
        // TYPE_NULL keeps the soft keyboard from opening; text reaches the board only through the
        // keypad buttons.
        mBoard.setInputType(InputType.TYPE_NULL);
        mBoard.setOnEditorActionListener(this);
        adaptFontChange();
        adaptNumericPad();
        adaptOperationsPad();
        updateMemIndicator();

        // load state
        loadFromSavedInstance(savedInstanceState);

        // On a rebuild the existing adapter is kept and setListAdapter is not called again.
        if (mAdapter == null) {
            mAdapter = new CalcMainModelAdapter(this, R.layout.history_item_main,
                    getController().getHistory(), getApp(), isLandscapeMode(), this, this);
            setListAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

        // Scrolls the history list to the newest entry.
        selectHistoryLastItem();

        // connect keyboards
        attachClickListener(R.id.button_clear);
        attachClickListener(R.id.button_del);

        attachClickListener(R.id.btn_arrow_left);
        attachClickListener(R.id.btn_arrow_right);

        attachClickListener(R.id.button_mem_content);
        attachClickListener(R.id.button_mem_clear);
        attachClickListener(R.id.button_mem_plus);
        attachClickListener(R.id.button_mem_recall);
        attachClickListener(R.id.button_mem_store);
        attachClickListener(R.id.button_plus_minus);
        attachClickListener(R.id.button_oper_5);

        // Equals is handled directly in onClick; the keypad ids below fall to its default branch.
        attachClickListener(R.id.button_equals);

        // Attach events on keypad
        for (int id : CalcController.TEXT_BUTTONS_SINGLE_MAPPING.keySet()) {
            // Each mapped keypad id inserts its text through buttonClicked.
            attachClickListener(id);
        }

        // set focus on main board
        mBoard.requestFocus();

        // register the ad banner listener (delayed)
        mPrepareGoogleAds.postDelayed(doPrepareGoogleAds, 100);
    }

    /**
     * Picks the portrait or landscape layout name from preferences and adds "_without_ads" when
     * isAdSenseUser() is false, then looks up the layout id in LAYOUTS_MAP. The history list
     * height grows by the preference in dp converted to pixels: a value of 20 on a 1.5 density
     * screen adds 30 pixels. setContentView inflates fresh views, so the increase starts from the
     * layout height each time.
     */
    protected void prepareLayout() {

        final boolean isLandscape = isLandscapeMode();

        // The layout chosen for the orientation, in its version without ads for a user who sees
        // none; the memory and advanced panels follow their preferences.
        String layoutName = isLandscape ? getApp().getLayoutLandscape() : getApp().getLayoutPortrait();
        if (!getApp().isAdSenseUser()) {
            layoutName += "_without_ads";
        }
        // Replaces all views, so every view reference taken before this call belongs to the old
        // layout.
        setContentView(CalcController.LAYOUTS_MAP.get(layoutName));

        showPanel(CalcController.MEM_BUTTONS, getApp().isShowMemFonctions());
        showPanel(CalcController.ADVANCED_FONCTIONS_BUTTONS, getApp().isShowAdvancedFonctions());

        // The history list is made taller by the setting of the orientation, in dp.
        getListView().getLayoutParams().height += Math.round(getApp().getPrefHistoryPanelIncreaseBy(isLandscape)
                * getResources().getDisplayMetrics().density);
    }

    /**
     * GONE removes the views from layout so the other buttons take their space; ids not in the
     * current layout are skipped.
     */
    private void showPanel(int[] viewIds, boolean show) {

        for (int viewId : viewIds) {
            View v = findViewById(viewId);
            if (v != null) {
                v.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater infl = getMenuInflater();
        // The buy item stays in the menu in every case but is enabled only when isAdSenseUser() is
        // true.
        infl.inflate(R.menu.calc_main_menu, menu);
        MenuItem itemMnuBuyIt = menu.findItem(R.id.mnu_buy_it);
        boolean showMnuBuyIt = getApp().isAdSenseUser();
        itemMnuBuyIt.setEnabled(showMnuBuyIt);
        return true;
    }

    /**
     * Returns true for every item, including ids not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.mnu_show_history:
                functionShowHistory();
                break;

            case R.id.mnu_preferences:
                functionShowPreferences();
                break;

            case R.id.mnu_help:
                intent = new Intent(this, LocalizedHelpActivity.class);
                startActivity(intent);
                break;

            case R.id.mnu_about:
                showDialog(DIALOG_ID_ABOUT);
                break;

            case R.id.mnu_buy_it:
                intent = new Intent(this, PayPalActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * showDialog reuses a dialog once built, so the parse-error message is rebuilt here before
     * each display to show the current board and the latest exception.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_ID_PARSE_ERROR:
                // The message is the base text, then " (message)" when the exception has a
                // non-blank message, then the quoted board. For a board "1++" and a message
                // "Unexpected" that gives base (Unexpected): "1++".
                String expr = mBoard.getText().toString();
                String errMsg = getString(R.string.error_msg_parsing);
                if ((lastException != null) && (!StringUtils.isBlank(lastException.getMessage()))) {
                    errMsg += " (" + lastException.getMessage() + ")";
                }
                errMsg += ": \"" + expr + "\"";

                AlertDialog aDialog = (AlertDialog) dialog;
                aDialog.setMessage(errMsg);
                break;

            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Called once per id; unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ID_PARSE_ERROR:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.error);

                String expr = mBoard.getText().toString();
                String errMsg = getString(R.string.error_msg_parsing);
                if ((lastException != null) && (!StringUtils.isBlank(lastException.getMessage()))) {
                    errMsg += " (" + lastException.getMessage() + ")";
                }
                errMsg += ": \"" + expr + "\"";

                builder.setMessage(errMsg);
                builder.setCancelable(true);

                builder.setPositiveButton(R.string.ok,

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                dialog = builder.create();
                break;

            case DIALOG_ID_EXCEPTION:
                builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.error_msg);
                builder.setCancelable(true);

                // The OK button sends a report of the kept exception, see functionSendErrors;
                // cancel only closes the dialog.
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        functionSendErrors(lastException);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                break;

            case DIALOG_ID_ABOUT:

                // A plain Dialog with a custom layout, holding OK, pay and logo views.
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.first_about_dialog);
                dialog.setTitle(getApp().getFullTitle());
                final Dialog dlg = dialog;
                Button b = (Button) dialog.findViewById(R.id.ok);
                b.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // A fixed 35 ms vibration, given whether or not haptic feedback is turned
                        // on.
                        getApp().getVibrator().vibrate(35);
                        dlg.dismiss();
                    }
                });

                Button paynow = (Button) dialog.findViewById(R.id.paynow);
                // The pay button is disabled when isAdSenseUser() is false; its click closes the
                // dialog and opens the payment screen.
                paynow.setEnabled(getApp().isAdSenseUser());
                paynow.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        getApp().getVibrator().vibrate(35);
                        dlg.dismiss();
                        Intent intent = new Intent(CalcActvity.this, PayPalActivity.class);
                        startActivity(intent);
                    }
                });

                final ImageView image = (ImageView) dialog.findViewById(R.id.logo);
                // Tapping the logo plays a 2 second animation; only when it ends does the splash
                // screen open and the dialog close.
                image.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        getApp().getVibrator().vibrate(35);
                        Animation animation = AnimationUtils.loadAnimation(CalcActvity.this,
                                R.anim.animation);
                        animation.setDuration(2000);

                        animation.setAnimationListener(new AnimationListener() {

                            public void onAnimationStart(Animation arg0) {
                            }

                            public void onAnimationRepeat(Animation arg0) {
                            }

                            public void onAnimationEnd(Animation arg0) {
                                Intent intent = new Intent(CalcActvity.this, SplashScreen.class);
                                startActivity(intent);
                                dlg.dismiss();
                            }
                        });
                        image.startAnimation(animation);
                    }
                });

                break;
            default:
                break;
        }
        return dialog;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Matches the request code passed by functionShowHistory. The history screen returns
            // either "result" or, if that is blank, "formula".
            case ACTIVITY_SHOW_HISTORY:
                // The intent is null when the history screen closes without a result; the list is
                // refreshed in both cases.
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    String txt = extras.getString("result");
                    if (StringUtils.isBlank(txt)) {
                        txt = extras.getString("formula");
                    }

                    putOnBoard(txt);
                }
                mAdapter.notifyDataSetChanged();
                break;

            // An entry's note, edited from its row
            case ACTIVITY_EDIT_TEXT_NOTES:
                // The entry is found through the index stored by onEditNotes. It changes only on
                // RESULT_OK with non-null "txt"; the text is trimmed, and history is written at
                // once so the note survives a restart. A write failure only shows a toast and
                // leaves the note in memory.
                CalcModel model = getApp().getLastEditedElement();
                if (resultCode == Activity.RESULT_OK && intent != null && intent.getStringExtra("txt") != null
                        && model != null) {
                    model.setDescription(intent.getStringExtra("txt").trim());
                    try {
                        getController().storeHistoryToDisk(this, getController().getDefaultFileForHistory());
                    } catch (Exception e) {
                        DialogUtils.toastErrorMessage(this, e);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;

            // The entry actions of a row: a formula or result comes back as "txt"
            case ACTIVITY_SELECT_ITEM:
                // The text is placed by putOnBoard, so it is appended at the caret or replaces the
                // board.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    putOnBoard(intent.getStringExtra("txt"));
                }
                mAdapter.notifyDataSetChanged();
                break;

            default:
                // Unknown codes are only printed to standard output.
                System.out.println("Unhandled requestCode " + requestCode);

                break;
        }

    }

    /**
     * Blank text is ignored. When the board ends with an operator the text is inserted at the
     * caret: board "5+" with "3" gives "5+3". Otherwise it replaces the whole board and the caret
     * moves to the end.
     */
    private void putOnBoard(String txt) {

        if (!StringUtils.isBlank(txt)) {
            if (boardEndsWithOperator()) {
                mBoard.getText().insert(mBoard.getSelectionStart(), txt);

            } else {
                mBoard.setText(txt);
                Selection.setSelection(mBoard.getEditableText(), txt.length());
            }
        }
    }

    /**
     * The entry's index is kept in the singleton, not the entry object, so the result handler
     * finds the same entry later. The current note is passed as "txt" for editing.
     */
    public void onEditNotes(CalcModel item) {

        // The index is kept in the singleton; the result finds the same entry through it.
        getApp().setLastEditedElementIndex(getController().getElementIndex(item));
        Intent intent = new Intent(this, SimpleEditTextActivity.class);
        intent.putExtra("txt", item.getDescription());
        startActivityForResult(intent, ACTIVITY_EDIT_TEXT_NOTES);
    }

    public void onMemoryItemSelected(CalcModel m) {

        getApp().setLastEditedElementIndex(getController().getElementIndex(m));
        // No extras are passed; the selected entry is recorded only through the index stored in
        // the singleton.
        startActivityForResult(new Intent(this, ItemSelectedActivity.class), ACTIVITY_SELECT_ITEM);
    }

    protected boolean boardEndsWithOperator() {

        return ModelUtils.endsWithOperator(mBoard.getText().toString());
    }

    protected void functionShowHistory() {

        // Nothing opens when the controller has no previous result.
        if (getController().hasPreviousResult()) {
            Intent intent = new Intent(this, CalculationHistoryListActivity.class);
            startActivityForResult(intent, ACTIVITY_SHOW_HISTORY);
        }
    }

    protected void functionShowPreferences() {

        Intent intent = new Intent(this, CalcPreferences.class);
        startActivity(intent);
    }

    /**
     * With an empty history the selection is left as it is.
     */
    protected void selectHistoryLastItem() {

        if (!getController().getHistory().isEmpty()) {
            setSelection(getController().getHistory().size() - 1);
        }

    }

    /**
     * Duplicate characters are cleaned first, so the computed expression, and the one quoted in
     * any error, is the cleaned text. A blank board does nothing. On success the result replaces
     * the board, the list refreshes and the just-computed flag is set. Parse, evaluator and
     * number-format failures show the parse dialog; any other exception shows the report dialog.
     */
    protected void functionComputeComplexFormula() {

        cleanupBoard();

        String originalExpression = mBoard.getText().toString();
        String aResult;

        if (!StringUtils.isBlank(originalExpression)) {

            try {
                aResult = getController().compute(originalExpression, getNbDecimals(), getApp().getDecimalSymbol(),
                        getApp().isThousandsSeparator(), getApp().getThousandsSeparator(), null);

                mBoard.setText(aResult);
                Selection.setSelection(mBoard.getEditableText(), aResult.length());

                // The adapter wraps the controller's history list, so it is refreshed after the
                // computation and the newest row is selected.
                mAdapter.notifyDataSetChanged();
                selectHistoryLastItem();
                // Makes the next digit key start a new expression instead of appending to the
                // result.
                isJustComputed = true;

                // Stored as the other screens do, so that a fresh start finds the results.
                try {
                    getController().storeHistoryToDisk(this, getController().getDefaultFileForHistory());
                } catch (Exception e) {
                    DialogUtils.toastErrorMessage(this, e);
                }

            } catch (ExpressionParseException e) {
                lastException = e;
                showDialog(DIALOG_ID_PARSE_ERROR);

            } catch (MESPException e) {
                lastException = e;
                showDialog(DIALOG_ID_PARSE_ERROR);

            } catch (NumberFormatException e) {
                // sample: 1-2.5.3+6
                lastException = e;
                showDialog(DIALOG_ID_PARSE_ERROR);

            } catch (Exception e) {
                lastException = e;
                showDialog(DIALOG_ID_EXCEPTION);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Any row opens the history screen; the tapped position is not used.
        functionShowHistory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // The board is looked up again from the current layout before its text is saved.
        mBoard = (EditText) findViewById(R.id.board);
        outState.putString("mBoard", mBoard.getText().toString());
        // Saved under the keys read back in loadFromSavedInstance; the history records are parsed
        // there by CalcController.deserializeHistory with the current separator settings.
        StringBuilder history = new StringBuilder();
        for (CalcModel model : getController().getHistory()) {
            // Each record is followed by '~', so two records give "a~b~" and an empty history
            // gives an empty string.
            history.append(model).append('~');
        }
        outState.putString("history", history.toString());
    }

    /**
     * Computes on a null event, which comes from an editor action, or on any key event other than
     * ACTION_UP, so a key press computes on its down event and not again on release. Always
     * returns true, consuming the event.
     */
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if ((event == null) || (event.getAction() != KeyEvent.ACTION_UP)) {
            functionComputeComplexFormula();
        }
        return true;
    }

    /**
     * Toggles a leading minus on the trimmed text: "-5+3" becomes "5+3" and "5-3" becomes "-5-3",
     * so the sign applies to the first term only. An empty board becomes "-".
     */
    protected void flipSign() {

        isJustComputed = false;
        String expr = mBoard.getText().toString().trim();

        if (expr.startsWith("-")) {
            // replaceFirst removes the first '-', which here is the leading one.
            expr = expr.replaceFirst("-", "");

        } else {
            expr = "-" + expr;
        }

        mBoard.setText(expr);
        Selection.setSelection(mBoard.getEditableText(), expr.length());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public void onClick(View v) {

        // Fixed ids are handled below; any other id is treated as a keypad key and goes to
        // buttonClicked.
        int id = v.getId();
        switch (id) {

            case R.id.button_clear:
                mBoard.setText("");
                break;

            case R.id.button_del:
                deleteChar();
                break;

            case R.id.btn_arrow_left:
                moveCursor(-1);
                break;

            case R.id.btn_arrow_right:
                moveCursor(+1);
                break;

            case R.id.button_mem_clear:
                // Clearing, storing and adding to memory each refresh the "M" indicator and toast
                // the memory content.
                getController().getMemory().clear();
                updateMemIndicator();
                displayCurrentMemoryContent();
                break;

            case R.id.button_mem_recall:
                String memValue = getController().getMemory().recall();
                // The recalled value is inserted at the caret only when the board is non-blank and
                // ends with an operator; otherwise it replaces the board with the caret at the
                // end.
                if (!StringUtils.isBlank(mBoard.getText().toString()) && boardEndsWithOperator()) {
                    mBoard.getText().insert(mBoard.getSelectionStart(), memValue);
                } else {
                    mBoard.setText(memValue);
                    Selection.setSelection(mBoard.getEditableText(), memValue.length());
                }
                break;

            case R.id.button_mem_store:
                // Stores the raw board text, with no parsing here.
                getController().getMemory().store(mBoard.getText().toString());
                updateMemIndicator();
                displayCurrentMemoryContent();
                break;

            case R.id.button_mem_plus:
                getController().getMemory().add(mBoard.getText().toString(), getNbDecimals(),
                        getApp().isThousandsSeparator(), getApp().getThousandsSeparator());
                updateMemIndicator();
                displayCurrentMemoryContent();
                break;

            case R.id.button_mem_content:
                displayCurrentMemoryContent();

                break;
            case R.id.button_oper_5:
                functionApplyPercent();

                break;

            case R.id.button_plus_minus:
                flipSign();
                break;

            case R.id.button_equals:
                functionComputeComplexFormula();
                break;

            default:
                buttonClicked(id);
                break;
        }
    }

    /**
     * The percent operation follows the special-percent preference to choose the controller
     * method. On any failure the expression is validated again to sort the error: if validation
     * passes, the report dialog shows the original exception; if validation throws a parse-type
     * error, the parse dialog shows that one. The board changes only when a result came back.
     */
    public void functionApplyPercent() {

        isJustComputed = false;
        
        String result = null;
        boolean isGrpSep = getApp().isThousandsSeparator();
        String grpSep = getApp().getThousandsSeparator();
        CalcController ctrl = getController();

        // Cleans duplicates first, so the expression read below is the cleaned one.
        cleanupBoard();
        
        String originalExpression = mBoard.getText().toString();

        try {
            
            if (getApp().isSpecialPercentOperationMode()) {
                result = ctrl.applyPercentComplexMode(originalExpression, getNbDecimals(),
                        getApp().getDecimalSymbol(), isGrpSep, grpSep);
                
            } else {
                result = ctrl.applyPercent(originalExpression, getNbDecimals(), getApp().getDecimalSymbol(), isGrpSep, grpSep);
            }
            
        } catch (Exception unhandledEx) {
            
            try {
                
                getController().validateExpression(originalExpression, getNbDecimals(), getApp().getDecimalSymbol(), getApp().isThousandsSeparator(), getApp().getThousandsSeparator());

                // unknown error
                lastException = unhandledEx;
                showDialog(DIALOG_ID_EXCEPTION);
                
            } catch (ExpressionParseException pe) {
                lastException = pe;
                showDialog(DIALOG_ID_PARSE_ERROR);
                
            } catch (MESPException pe) {
                lastException = pe;
                showDialog(DIALOG_ID_PARSE_ERROR);

            } catch (NumberFormatException pe) {
                // sample: 1-2.5.3+6
                lastException = pe;
                showDialog(DIALOG_ID_PARSE_ERROR);

            } catch (Exception unexpectedEx) {
                // totally unexpected
                lastException = unexpectedEx;
                showDialog(DIALOG_ID_EXCEPTION);
            }
        }

        if (result != null) {
            mBoard.setText(result);
            Selection.setSelection(mBoard.getEditableText(), result.length());
        }

    }

    /**
     * Writes the board only when cleaning changed the text, so an unchanged board is not reset.
     */
    private void cleanupBoard()
    {
        String originalExpression = mBoard.getText().toString();
        String cleanedExpression = ModelUtils.cleanupDuplicateChars(originalExpression);
        boolean hasChanged = !(cleanedExpression.equals(originalExpression));
        if (hasChanged) {
            mBoard.setText(cleanedExpression);
        }
    }
    
    private void displayCurrentMemoryContent() {

        String msgTemplate = getString(R.string.memory_content);
        // MessageFormat puts the recalled memory value into the placeholder of the localized
        // template.
        String message = MessageFormat.format(msgTemplate, getController().getMemory().recall());

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the key's text and replaces the current selection with it. Right after a result, a
     * key whose text is all digits clears the board first, while an operator continues from the
     * result: after "12" a "+" gives "12+" but "7" gives "7". StringUtils.isNumeric accepts digits
     * only, so "." appends. Selection example: board "1234" with "23" selected and key "9" gives
     * "194".
     */
    private void buttonClicked(int id) {

        Integer buttonId = new Integer(id);
        String newText = CalcController.TEXT_BUTTONS_SINGLE_MAPPING.get(buttonId);

        // clear board on first button typed if action is just computed
        if (isJustComputed && StringUtils.isNumeric(newText)) {
            mBoard.setText("");
        }

        isJustComputed = false;

        String existingText = mBoard.getText().toString();

        // Offsets are ordered with min and max because a selection can run backwards, start after
        // end.
        int startOffset = Math.min(mBoard.getSelectionStart(), mBoard.getSelectionEnd());
        int endOffset = Math.max(mBoard.getSelectionStart(), mBoard.getSelectionEnd());

        mBoard.setText(existingText.substring(0, startOffset) + newText
                + existingText.substring(endOffset));

        int newCaretOffset;

        // place the caret inside the parentheses of inserted functions
        if (newText.length() > 1 && newText.endsWith(")")) {
            newCaretOffset = startOffset + newText.length() - 1;
        } else {
            newCaretOffset = startOffset + newText.length();
        }

        mBoard.setSelection(newCaretOffset, newCaretOffset);
    }

    /**
     * Deletes the selected range, or otherwise the character before the caret; an empty board or a
     * caret at 0 does nothing. For "123" with the caret at 2 the result is "13" with the caret at
     * 1.
     */
    protected void deleteChar() 
    {

        isJustComputed = false;
        int startOffset = Math.min(mBoard.getSelectionStart(), mBoard.getSelectionEnd());
        int endOffset = Math.max(mBoard.getSelectionStart(), mBoard.getSelectionEnd());
        String existingText = mBoard.getText().toString();

        if (existingText.length() == 0) {
            return;
        }

        if (startOffset != endOffset) {
            mBoard.setText(existingText.substring(0, startOffset)
                    + existingText.substring(endOffset));

        } else {
            if (startOffset == 0) {
                return;
            }
            startOffset -= 1;
            mBoard.setText(existingText.substring(0, startOffset)
                    + existingText.substring(endOffset));
        }
        mBoard.setSelection(startOffset, startOffset);
    }

    /**
     * Moving right starts from the selection end and moving left from its start, so a selection
     * collapses past its edge; the offset is clamped to 0 through the text length. Example: length
     * 3, caret 3, moving right gives 4, clamped to 3.
     */
    protected void moveCursor(int delta) {

        mBoard.requestFocus();
        isJustComputed = false;

        int offset = (delta > 0 ? mBoard.getSelectionEnd() : mBoard.getSelectionStart()) + delta;
        offset = Math.max(Math.min(offset, mBoard.length()), 0);

        mBoard.setSelection(offset);
    }

    /**
     * Hooks this activity as the banner's listener only when the layout has the banner view and it
     * is of that banner type; other layouts are left untouched.
     */
    protected void backgroundPrepareGoogleAds() {

        View bannerView = findViewById(R.id.banner_adview);

        if (bannerView != null) {

            if (bannerView instanceof MobclixMMABannerXLAdView) {
                MobclixMMABannerXLAdView googleAdView = (MobclixMMABannerXLAdView) bannerView;
                googleAdView.addMobclixAdViewListener(this);
            }
        }
    }

    protected void functionSendErrors(Exception unhandledException) {

        // The stack trace is printed into a string; the report body holds the board expression, a
        // blank line, then that trace.
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        unhandledException.printStackTrace(pw);
        pw.flush();
        w.flush();

        String errStack = w.toString();
        try {
            w.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        pw.close();

        StringBuilder details = new StringBuilder();
        details.append("Expression: ");
        details.append(mBoard.getText());
        details.append("\n\n");
        details.append(errStack);

        // Opens a chooser for a send intent addressed to the support mailbox, with the app's full
        // title in the subject.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
            "calc-support@example.com"
        });

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error Report For "
                + getApp().getFullTitle());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Error detail:\n" + "\n"
                + details.toString());
        startActivity(Intent.createChooser(emailIntent, "Error report"));
    }

    /**
     * Keys that change the layout rebuild the whole screen, font keys restyle the board, and pad
     * keys restyle one pad. Unknown keys are ignored. Any exception during the update only shows a
     * toast asking to restart the app.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try {

            if ("pref_digit_font".equals(key) || "pref_digit_font_size".equals(key)) {
                adaptFontChange();

            } else if ("pref_show_memory_functions".equals(key) || "pref_show_advanced_operations".equals(key)
                    || "pref_layout_portrait".equals(key) || "pref_layout_landscape".equals(key)
                    || "pref_history_size_increase".equals(key) || "pref_history_size_increase_landscape".equals(key)) {
                // prepareCalcMode(null) clears the board, so its text is kept before the rebuild
                // and put back afterwards with the caret at the end; history already in memory
                // stays, since default files load only into an empty history.
                String currTxt = mBoard.getText().toString();
                prepareCalcMode(null);
                mBoard.setText(currTxt);
                Selection.setSelection(mBoard.getEditableText(), currTxt.length());

            } else if ("pref_numeric_pad_font_size".equals(key)) {
                adaptNumericPad();

            } else if ("pref_numeric_pad_button_colors".equals(key)) {
                adaptNumericPad();

            } else if ("pref_numeric_pad_foreground_colors".equals(key)) {
                adaptNumericPad();

            } else if ("pref_operations_pad_font_size".equals(key)) {
                adaptOperationsPad();

            } else if ("pref_operations_pad_button_colors".equals(key)) {
                adaptOperationsPad();

            } else if ("pref_operations_pad_foreground_colors".equals(key)) {
                adaptOperationsPad();

            }

        } catch (Exception e) {
            Toast.makeText(this, R.string.pref_must_restart_app, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each numeric key gets the background named by the preference, looked up in
     * BUTTON_DRAWABLE_MAP, and black text when the foreground preference is "black" or white
     * otherwise. Font size comes from the preference, with "28" passed as the fallback, and is
     * applied only in portrait.
     */
    protected void adaptNumericPad() {

        for (int buttonId : CalcController.NUMERIC_PAD_MAP.keySet()) {

            Button b = (Button) findViewById(buttonId);

            if (b != null) {

                // Set button background
                String drawableName = getApp().getNumericPadDrawableBackground();
                Integer bkgrResourceId = CalcController.BUTTON_DRAWABLE_MAP
                        .get(drawableName);
                b.setBackgroundResource(bkgrResourceId.intValue());

                if (!isLandscapeMode()) {
                    b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            getApp().getPreferenceAsFloat("pref_numeric_pad_font_size", "28"));
                }

                if ("black".equals(getApp().getNumericPadForeground())) {
                    b.setTextColor(Color.BLACK);
                } else {
                    b.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Operation buttons get the preferred background; image buttons have no text, so they are
     * skipped for text color. Symbol buttons get the preferred font size, with "28" as the
     * fallback, only in portrait.
     */
    protected void adaptOperationsPad() {

        for (Integer buttonId : CalcController.OPERATIONS_PAD_BUTTONS_IDs) {

            View buttonView = findViewById(buttonId.intValue());

            if (buttonView != null) {

                // Set button background
                String drawableName = getApp().getOperationsPadDrawableBackground();
                Integer bkgrResourceId = CalcController.BUTTON_DRAWABLE_MAP
                        .get(drawableName);
                buttonView.setBackgroundResource(bkgrResourceId.intValue());

                if (!(buttonView instanceof ImageView)) {

                    Button b = (Button) buttonView;

                    // Set button foreground
                    if ("black".equals(getApp().getOperationsPadForeground())) {
                        b.setTextColor(Color.BLACK);
                    } else {
                        b.setTextColor(Color.WHITE);
                    }
                }
            }
        }

        if (!isLandscapeMode()) {
            for (Integer buttonId : CalcController.SYMBOLS_PAD_BUTTONS_IDs) {

                Button b = (Button) findViewById(buttonId);

                if (b != null) {
                    b.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            getApp().getPreferenceAsFloat("pref_operations_pad_font_size", "28"));
                }
            }
        }
    }

    protected void adaptFontChange() {

        // The digital font is loaded from the assets and shown in cyan; otherwise bold sans serif
        // in white.
        if (getApp().isDigitFont()) {
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/DIGITALD.TTF");
            mBoard.setTypeface(face, Typeface.BOLD);
            mBoard.setTextColor(Color.CYAN);

        } else {
            mBoard.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            mBoard.setTextColor(Color.WHITE);
        }
        // The board font size setting, in scaled pixels.
        mBoard.setTextSize(getApp().getCurrentResultFontSize());
    }

    /**
     * Gives sound and vibration feedback on the down event only, each when its preference is on.
     * Returning false lets the view go on handling the touch, so the click listener still fires.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            if (getApp().isSoundFeedback()) {
                getApp().doSoundFeedback();
            }

            if (getApp().isHapticFeedback()) {
                getApp().getVibrator().vibrate(32);
            }
        }

        return false;
    }

    /**
     * Ad listener callbacks that supply no keywords or query.
     */
    public String keywords() {
        return null;
    }

    public String query() {
        return null;
    }

    public void onAdClick(MobclixAdView adView) {
        Log.v("MobclixAdvertisingView", "Ad clicked!");
    }

    public void onCustomAdTouchThrough(MobclixAdView adView, String str) {
        Log.v("MobclixAdvertisingView", "The custom ad responded with '" + str + "' when touched!");
    }

    /**
     * A failed ad load hides the banner and a successful one shows it, so the banner takes space
     * only while an ad is loaded.
     */
    public void onFailedLoad(MobclixAdView adView, int errorCode) {
        Log.v("MobclixAdvertisingView", "The ad request failed with error code: " + errorCode);
        adView.setVisibility(View.GONE);
    }

    public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
        Log.v("MobclixAdvertisingView", "The ad request returned open allocation code: "
                + openAllocationCode);
        // Returning false leaves the open allocation code unhandled by this listener.
        return false;
    }

    public void onSuccessfulLoad(MobclixAdView adView) {
        Log.v("MobclixAdvertisingView", "The ad request was successful!");
        adView.setVisibility(View.VISIBLE);
    }

}
