/*
 * Drives home-screen calculator widgets as a started service that cannot be bound. refreshBoards
 * binds each widget key to a PendingIntent that starts this service again, carrying the key's
 * action string and the widget id. onStart sends that action to an editing or computing method,
 * which reads and writes the widget's expression in shared preferences under a key per widget id,
 * and then redraws that widget. A start carrying EXTRA_APPWIDGET_IDS binds and redraws every
 * listed widget instead, and an orientation change redraws every placed widget. Evaluation is
 * handed to CalcController, with decimal and separator settings read from CalcMemSingleton.
 */
package com.gallania.calc.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.gallania.calc.CalcActvity;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.calc.model.CalcController;
import com.gallania.calc.model.ModelUtils;
import com.gallania.calc.utils.ErrorUtils;
import com.gallania.calc.utils.StringUtils;
import com.gallania.com.R;


public class CalculatorWidgetService extends Service {

	private static final String SERVICE_TAG = "*** CalculatorWidgetService";
	
	/**
	 * Set in onCreate, which runs before any onStart, so setBoardText can use it for haptic
	 * feedback on the first key press.
	 */
	private Vibrator mVibrator;
	
	/**
	 * Holds the ids from the last start that carried EXTRA_APPWIDGET_IDS.
	 */
	private int mAppWidgetIds[];
	
	/**
	 * Integer.MIN_VALUE matches no Configuration orientation value, so the first orientation event
	 * always triggers a redraw.
	 */
	private int mOrientation = Integer.MIN_VALUE;

	/**
	 * Returning null refuses binding, so the service is reached only through start requests such
	 * as the widget PendingIntents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(SERVICE_TAG, "onCreate method called");
		this.mVibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(SERVICE_TAG, "onStart method called");
		Context context = getApplicationContext();
		// The layout comes from the current widget theme setting, so each redraw uses the theme
		// chosen at that moment.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.getApp().getWidgetThemeId());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A start without extras, which the system can send when it restarts the service, does
		// nothing.
		if (intent != null && (intent.getExtras() != null)) {
			if (intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
				this.mAppWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	            Log.i(SERVICE_TAG, "onStart method : registered mAppWidgetIds");
	            this.refreshBoards(remoteViews, context, appWidgetManager, this.mAppWidgetIds);
			} else {
				// A key press carries a single id. An invalid id or a null action is ignored
				// without a redraw.
				int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
				if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					String action = intent.getAction();
					if (action != null) {
		                if (action.equals(Constants.ACTION_WIDGET_RECEIVER_CLEAR)) {
		                	this.setBoardText("", appWidgetId);
		                } else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_DEL)) {
		                	this.removeOneChar(appWidgetId);
		                } else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_PLUS_MINUS)) {
		                	this.flipSign(appWidgetId);
		                } else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_PERCENT)) {
		                	this.functionApplyPercent(appWidgetId);
		                } else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_EQUALS)) {
		                	this.functionComputeComplexFormula(appWidgetId);
		                } else if (action.equals(Constants.ACTION_REAL_APP)) {
		        			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
		        			// from a service context rather than from an activity.
		        			Intent newCalcIntent = new Intent (this.getApplicationContext(), CalcActvity.class); 
		        			newCalcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			// Hands the widget's current expression to the full app under the
		        			// "pref_widget_board" extra.
		        			newCalcIntent.putExtra("pref_widget_board", this.getBoardText(appWidgetId));
		        			startActivity(newCalcIntent);
		                } else {
		                	// Digits, the decimal point, operators and parentheses land here. An
		                	// action missing from the button map leaves the text unchanged, but
		                	// the widget is still redrawn.
		                	this.addCharToBoard(action, appWidgetId);
		                }
		                // Runs after every recognised action, including opening the app, so the
		                // widget always shows the stored text. The keys are bound again, because the
		                // update replaces the widget's views.
		                this.refreshBoards(remoteViews, context, appWidgetManager, new int[] {appWidgetId});
					}
				}
			}
		}
	}

	/**
	 * One RemoteViews is reused for every widget in appWidgetIds, so each widget gets the same
	 * click bindings, each with its own id.
	 */
	protected void refreshBoards(RemoteViews rmtViews, Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i=0; i < appWidgetIds.length; i++) {
            int appWid = appWidgetIds[i];
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_0, Constants.ACTION_WIDGET_RECEIVER_DIGIT_0);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_1, Constants.ACTION_WIDGET_RECEIVER_DIGIT_1);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_2, Constants.ACTION_WIDGET_RECEIVER_DIGIT_2);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_3, Constants.ACTION_WIDGET_RECEIVER_DIGIT_3);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_4, Constants.ACTION_WIDGET_RECEIVER_DIGIT_4);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_5, Constants.ACTION_WIDGET_RECEIVER_DIGIT_5);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_6, Constants.ACTION_WIDGET_RECEIVER_DIGIT_6);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_7, Constants.ACTION_WIDGET_RECEIVER_DIGIT_7);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_8, Constants.ACTION_WIDGET_RECEIVER_DIGIT_8);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_9, Constants.ACTION_WIDGET_RECEIVER_DIGIT_9);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_plus_minus, Constants.ACTION_WIDGET_RECEIVER_PLUS_MINUS);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_decimal, Constants.ACTION_WIDGET_RECEIVER_DOT);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_clear, Constants.ACTION_WIDGET_RECEIVER_CLEAR);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_del, Constants.ACTION_WIDGET_RECEIVER_DEL);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_4, Constants.ACTION_WIDGET_RECEIVER_PLUS);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_3, Constants.ACTION_WIDGET_RECEIVER_MINUS);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_2, Constants.ACTION_WIDGET_RECEIVER_MULTIPLY);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_1, Constants.ACTION_WIDGET_RECEIVER_DIVIDE);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_5, Constants.ACTION_WIDGET_RECEIVER_PERCENT);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_6, Constants.ACTION_WIDGET_RECEIVER_PARENTESIS_1);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_7, Constants.ACTION_WIDGET_RECEIVER_PARENTESIS_2);
            // button_equals opens the full app, while button_equals2 evaluates the expression
            // inside the widget.
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_equals, Constants.ACTION_REAL_APP);
            this.attachIntentToGui(rmtViews, appWid, ctx, R.id.button_equals2, Constants.ACTION_WIDGET_RECEIVER_EQUALS);
            // The text is set after all bindings, so a single updateAppWidget call pushes both the
            // keys and the board.
            this.refreshBoard(rmtViews, ctx, appWidgetManager, appWid);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(SERVICE_TAG, "Detected phone orientation change event");
		try {
			// Other configuration changes, such as locale, leave the widgets alone unless the
			// orientation also differs from the last one seen.
			if (newConfig.orientation != this.mOrientation) {
				this.mOrientation = newConfig.orientation;  
				Context ctx = getApplicationContext();
				RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), this.getApp().getWidgetThemeId());
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
				// The host's list holds every placed widget, also when this service has been
				// restarted and has seen only key presses since.
				this.refreshBoards(remoteViews, ctx, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(ctx, Constants.class)));
			}
		} catch (Exception e) {
			// Any failure during the redraw is reported instead of being thrown.
			ErrorUtils.functionSendErrors(this.getApp().getFullTitle(), e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(SERVICE_TAG, "onDestroy called");
	}

	/**
	 * Every preference and setting read in this service goes through this instance.
	 */
	protected CalcMemSingleton getApp() {
		return CalcMemSingleton.getInstance(this.getApplication());
	}

	/**
	 * Drops the last character, so "12+3" becomes "12+". An empty board is left as it is and does
	 * not vibrate, because setBoardText is never called.
	 */
	protected void removeOneChar(int appWidgetId) {
	    String currentVal = this.getBoardText(appWidgetId);
	    if (currentVal != null && currentVal.length() > 0) {
	    	currentVal = currentVal.substring(0, currentVal.length() - 1);
	    	this.setBoardText(currentVal, appWidgetId);
	    }
	}

	/**
	 * Every edit goes through here, so each change that reaches storage vibrates for 32 ms when
	 * haptic feedback is on.
	 */
	protected void setBoardText(String txt, int appWidgetId) {
	    if (this.getApp().isHapticFeedback()) {
	    	this.mVibrator.vibrate(32L);
	    }
	    SharedPreferences.Editor editor = this.getPref().edit();
	    // The key includes the id, so each widget keeps its own expression. Widget 7, for example,
	    // uses "pref_widget_board_7".
	    editor.putString("pref_widget_board_" + appWidgetId, txt);
	    // commit() finishes the write before returning, so the redraw in onStart that follows
	    // reads the new text.
	    editor.commit();
	}

	protected SharedPreferences getPref() {
		return this.getApp().getPref();
	}

	protected String getBoardText(int appWidgetId) {
	    // An absent entry reads as "", so callers get an empty string rather than null for a new
	    // widget.
	    return this.getPref().getString("pref_widget_board_" + appWidgetId, "");
	}

	protected void addCharToBoard(String action, int appWidgetId) {
	    // Maps the action string to the text it appends. Here "12" followed by a key mapped to "+"
	    // gives "12+".
	    String newText = Constants.BUTTONS_FUNCTIONS_MAP.get(action);
	    if (newText != null) {
	        String val = this.getBoardText(appWidgetId);
	        this.setBoardText(val + newText, appWidgetId);
	    }
	}

	protected void refreshBoard(RemoteViews remoteViews, Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
	    String boardText = this.getBoardText(appWidgetId);
	    // The cleaned form is only displayed. The stored text is not rewritten, so the next key
	    // press appends to the uncleaned value.
	    String cleanedExpression = ModelUtils.cleanupDuplicateChars(boardText);
	    if (!cleanedExpression.equals(boardText)) {
	    	boardText = cleanedExpression;
	    }
	    remoteViews.setTextViewText(R.id.board, boardText);
	    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	protected void functionComputeComplexFormula(int appWidgetId) {
		CalcMemSingleton calcMem = this.getApp();
        String expression = this.getBoardText(appWidgetId);
        // A blank expression is ignored, with no vibration and no change.
        if (!StringUtils.isBlank(expression)) {
        	int nbDecimals = calcMem.getPrefNumberOfDecimals();
        	boolean isThousandsSeparator = calcMem.isThousandsSeparator(); 
        	String thousandsSeparator = calcMem.getThousandsSeparator();
        	String decimalChar = calcMem.getDecimalSymbol();
        	try {
        		CalcController calcController = new CalcController(nbDecimals, decimalChar, isThousandsSeparator, 
        				thousandsSeparator, calcMem);
        		// On success the board is replaced by the formatted result. On failure the board
        		// keeps the expression and the error is shown in a toast.
        		String result = calcController.compute(expression, nbDecimals, decimalChar, isThousandsSeparator, 
        				thousandsSeparator, null);
        		this.setBoardText(result, appWidgetId);
        	} catch (Exception e) {
        		// The parser's exceptions carry their text in toString(), and getMessage() is null.
        		Toast.makeText(this.getApplicationContext(), e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        	}
        }
	}

	/**
	 * Toggles a leading minus on the whole expression: "-5+3" becomes "5+3", "5" becomes "-5", and
	 * an empty board becomes "-".
	 */
	protected void flipSign(int appWidgetId) {
	    String expression = this.getBoardText(appWidgetId);
	    if (expression.startsWith("-")) {
	        // As a regex, "-" matches only a literal minus, and only the leading one is removed
	        // because startsWith confirmed it is there.
	        expression = expression.replaceFirst("-", "");
	    } else {
	        expression = "-" + expression;
	    }
	    this.setBoardText(expression, appWidgetId);
	}

	protected void functionApplyPercent(int appWidgetId) {
		CalcMemSingleton calcMem = this.getApp();
		String result = null; 
		int nbDecimals = this.getApp().getPrefNumberOfDecimals();
		boolean isThousandsSeparator = this.getApp().isThousandsSeparator();
		String thousandsSeparator = this.getApp().getThousandsSeparator();
		String originalExpression = this.getBoardText(appWidgetId);
		String decimalChar = calcMem.getDecimalSymbol();
		CalcController calcController = new CalcController(nbDecimals, decimalChar, isThousandsSeparator, thousandsSeparator, calcMem);
		try {
			// The percent mode setting picks between the two controller methods. Both take the
			// same formatting arguments.
			if (calcMem.isSpecialPercentOperationMode()) {
				result = calcController.applyPercentComplexMode(originalExpression, nbDecimals, decimalChar, isThousandsSeparator, thousandsSeparator);
			} else {
				result = calcController.applyPercent(originalExpression, nbDecimals, decimalChar, isThousandsSeparator, thousandsSeparator);
			}
		} catch (Exception e) {
			// report a validation error first if the expression itself is invalid
			try {
				calcController.validateExpression(originalExpression, nbDecimals, decimalChar, isThousandsSeparator, thousandsSeparator);
				// Validation passed, so the error from the percent step itself is shown.
				Toast.makeText(this.getApplicationContext(), e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				// The expression is invalid, so the validation error is shown in place of the
				// percent error.
				Toast.makeText(this.getApplicationContext(), e2.getMessage() != null ? e2.getMessage() : e2.toString(), Toast.LENGTH_LONG).show();
			}
		}
		// result stays null whenever the percent step threw, so a failed attempt leaves the board
		// unchanged.
		if (result != null) {
			this.setBoardText(result, appWidgetId);
		}
	}

	/**
	 * Builds a start request for this service that carries the key's action and the widget id, and
	 * attaches it to one view of the layout.
	 */
	protected void attachIntentToGui(RemoteViews remoteViews, int appWidgetId, Context context, int guiItemId, String action) {
	    Intent intent = new Intent(context, CalculatorWidgetService.class);
	    intent.setAction(action);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

	    // Make this pendingIntent unique, otherwise the extras are ignored:
	    Uri data = Uri.withAppendedPath(Uri.parse("CalculatorMemWidget" + "://widget/id/#" + action + appWidgetId), String.valueOf(appWidgetId));
	    intent.setData(data);

	    // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the extras of this
	    // intent.
	    PendingIntent actionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    remoteViews.setOnClickPendingIntent(guiItemId, actionPendingIntent);
	}
}
