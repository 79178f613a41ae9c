/*
 * Runs the home-screen calculator widget: each key on a widget is bound to a PendingIntent that
 * restarts this service with an action naming the key and the widget's id. onStart either redraws
 * every widget in a given id list or applies one key to that widget's board text, then redraws
 * that widget. The board text lives in shared preferences under one key per widget and is the only
 * state kept between presses. Equals and percent pass the text to CalcController and write its
 * result back, while the ACTION_REAL_APP key opens the full calculator with the current text.
 */
package com.gallania.com.widget;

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

import com.gallania.com.CalcActvity;
import com.gallania.com.CalcMemApplication;
import com.gallania.com.R;
import com.gallania.com.model.CalcController;
import com.gallania.com.model.ModelUtils;
import com.gallania.com.utils.ErrorUtils;
import com.gallania.com.utils.StringUtils;

public class CalculatorWidgetService extends Service {
    
	private static final String SERVICE_TAG = "*** CalculatorWidgetService";
	
	/**
	 * Fetched once in onCreate; every board write pulses it for 32 ms as key feedback.
	 */
	private Vibrator mVibrator;
    /**
     * Integer.MIN_VALUE matches no real orientation, so the first configuration change always
     * redraws.
     */
    private int mOrientation = Integer.MIN_VALUE;
    /**
     * Set only by intents carrying EXTRA_APPWIDGET_IDS; their start redraws these widgets.
     */
    private int[] mAppWidgetIds;

    /**
     * The service is only started, never bound, so binding is refused by returning null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(SERVICE_TAG, "onCreate method called");
        mVibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(SERVICE_TAG, "onStart method called");
        
        try {
	        // Intents without extras do nothing; every key intent carries the widget id extra set
	        // in attachIntentToGui.
	        if (intent.getExtras() != null) {
	        	final String action = intent.getAction();
	        	final Context context = getApplicationContext();
	        	// Built fresh from the current theme layout on each start, so a theme change shows
	        	// on the next redraw.
	        	final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getApp().getWidgetThemeId());
	            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	            // An id list means a host update: the ids are stored and every listed widget is
	            // rebound and redrawn, with no key handled.
	            if (intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
	                mAppWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
	                Log.i(SERVICE_TAG, "onStart method : registered mAppWidgetIds");
	                refreshBoards(remoteViews, context, appWidgetManager, mAppWidgetIds);
	            } else {
	            	// A missing id falls back to INVALID_APPWIDGET_ID and the intent is dropped.
	            	final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	            	if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
		            	if (action.equals(Constants.ACTION_WIDGET_RECEIVER_CLEAR)) {
		            		// Clearing stores an empty string, the same value getBoardText returns
		            		// for a widget never written.
		            		setBoardText("", appWidgetId);
		            	} else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_DEL)) {
		            		removeOneChar(appWidgetId);
		            	} else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_PLUS_MINUS)) {
		            		flipSign(appWidgetId);
		            	} else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_PERCENT)) {
		            		functionApplyPercent(appWidgetId);
		            	} else if (action.equals(Constants.ACTION_WIDGET_RECEIVER_EQUALS)) {
		            		functionComputeComplexFormula(appWidgetId);
		            	} else if (action.equals(Constants.ACTION_REAL_APP)) {
		            		// A service has no task of its own, so the full calculator starts in a
		            		// new task, with the board text passed as an extra.
		            		Intent newCalcIntent = new Intent(getApplicationContext(), CalcActvity.class);
				            newCalcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            newCalcIntent.putExtra("pref_widget_board", getBoardText(appWidgetId));
				            startActivity(newCalcIntent);
		            	} else {
		            		// Digits, the dot, the four operators and both parentheses reach here;
		            		// an action with no entry in the map leaves the board unchanged.
		            		addCharToBoard(action, appWidgetId);
		            	}
		            	// Redraws after every handled press, even when the board did not change. The
		            	// keys are bound again, because the update replaces the widget's views.
		            	refreshBoards(remoteViews, context, appWidgetManager, new int[] { appWidgetId });
	                }
	            }
	        }
        } catch (Exception e) {
            // Any failure while handling a start is offered for reporting instead of ending the
            // service.
            ErrorUtils.askToSendExceptionToDevelopers(e, getApplicationContext());
        }
    }
    
    /**
     * Binds all 23 keys of each widget to intents carrying that widget's id, then sets the board
     * text and pushes the views. One RemoteViews is shared across ids; every key and the text are
     * set again for each id before its push, so each widget receives its own bindings.
     */
    protected void refreshBoards(RemoteViews rmtViews, Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		int appWid = appWidgetIds[i];
    		
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_0, Constants.ACTION_WIDGET_RECEIVER_DIGIT_0);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_1, Constants.ACTION_WIDGET_RECEIVER_DIGIT_1);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_2, Constants.ACTION_WIDGET_RECEIVER_DIGIT_2);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_3, Constants.ACTION_WIDGET_RECEIVER_DIGIT_3);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_4, Constants.ACTION_WIDGET_RECEIVER_DIGIT_4);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_5, Constants.ACTION_WIDGET_RECEIVER_DIGIT_5);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_6, Constants.ACTION_WIDGET_RECEIVER_DIGIT_6);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_7, Constants.ACTION_WIDGET_RECEIVER_DIGIT_7);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_8, Constants.ACTION_WIDGET_RECEIVER_DIGIT_8);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_9, Constants.ACTION_WIDGET_RECEIVER_DIGIT_9);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_plus_minus, Constants.ACTION_WIDGET_RECEIVER_PLUS_MINUS);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_decimal, Constants.ACTION_WIDGET_RECEIVER_DOT);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_clear, Constants.ACTION_WIDGET_RECEIVER_CLEAR);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_del, Constants.ACTION_WIDGET_RECEIVER_DEL);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_4, Constants.ACTION_WIDGET_RECEIVER_PLUS);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_3, Constants.ACTION_WIDGET_RECEIVER_MINUS);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_2, Constants.ACTION_WIDGET_RECEIVER_MULTIPLY);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_1, Constants.ACTION_WIDGET_RECEIVER_DIVIDE);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_5, Constants.ACTION_WIDGET_RECEIVER_PERCENT);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_6, Constants.ACTION_WIDGET_RECEIVER_PARENTESIS_1);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_oper_7, Constants.ACTION_WIDGET_RECEIVER_PARENTESIS_2);
    		// The key with id button_equals opens the full app; the board's equals action is bound
    		// to button_equals2.
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_equals, Constants.ACTION_REAL_APP);
    		attachIntentToGui(rmtViews, appWid, ctx, R.id.button_equals2, Constants.ACTION_WIDGET_RECEIVER_EQUALS);

    		refreshBoard(rmtViews, ctx, appWidgetManager, appWid);
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(SERVICE_TAG, "Detected phone orientation change event");
        try {
	        // Only a change of orientation triggers a redraw; other configuration changes are
	        // ignored.
	        if (newConfig.orientation != mOrientation) {
	            mOrientation = newConfig.orientation;
	            Context ctx = getApplicationContext();
	            RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), getApp().getWidgetThemeId());
	            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
	            // The host's list holds every placed widget, also when only key presses reached
	            // this service.
	            refreshBoards(remoteViews, ctx, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(ctx, Constants.class)));
	        }
        } catch (Exception e) {
            // Failures here go to functionSendErrors, not to the askToSendExceptionToDevelopers
            // call used in onStart.
            ErrorUtils.functionSendErrors(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(SERVICE_TAG, "onDestroy called");
    }

    /**
     * The application object must be a CalcMemApplication; it supplies the theme, preferences and
     * number formatting settings.
     */
    protected CalcMemApplication getApp() {
        return (CalcMemApplication) getApplication();
    }

    /**
     * Drops the last character, so "12+" becomes "12"; an empty board is left alone, with no write
     * and so no vibration.
     */
    protected void removeOneChar(int appWidgetId) {
        String currentVal = getBoardText(appWidgetId);
        if (currentVal != null && currentVal.length() > 0) {
            currentVal = currentVal.substring(0, currentVal.length() - 1);
            setBoardText(currentVal, appWidgetId);
        }
    }

    /**
     * Every board change passes through here, so every change vibrates. commit writes
     * synchronously, so the redraw that follows in onStart reads the new text.
     */
    protected void setBoardText(final String txt, final int appWidgetId) {
        mVibrator.vibrate(32L);
        SharedPreferences.Editor editor = getPref().edit();
        // One entry per widget: widget 42 uses pref_widget_board_42, so several widgets keep
        // separate boards.
        editor.putString("pref_widget_board_" + appWidgetId, txt);
        editor.commit();
    }

    protected SharedPreferences getPref() {
        return getApp().getPref();
    }

    protected String getBoardText(final int appWidgetId) {
        // Yields an empty string, never null, for a widget with no stored board.
        return getPref().getString("pref_widget_board_" + appWidgetId, "");
    }
    
    /**
     * Appends without checks, so two operators in a row are both stored; only the displayed form
     * is cleaned in refreshBoard.
     */
    protected void addCharToBoard(final String action, final int appWidgetId) {
    	String newText = Constants.BUTTONS_FUNCTIONS_MAP.get(action);
    	if (newText != null) {
    		String val = getBoardText(appWidgetId);
    		setBoardText(val + newText, appWidgetId);
    	}
    }

    /**
     * The stored text is never rewritten here; only the form returned by
     * ModelUtils.cleanupDuplicateChars is shown on the board.
     */
    protected void refreshBoard(RemoteViews remoteViews, Context context, AppWidgetManager appWidgetManager, final int appWidgetId) {
        String boardText = getBoardText(appWidgetId);
        String cleanedExpression = ModelUtils.cleanupDuplicateChars(boardText);
		if (!cleanedExpression.equals(boardText)) {
			boardText = cleanedExpression;
		}   
        remoteViews.setTextViewText(R.id.board, boardText);
        // updateAppWidget replaces this widget's views with the ones built here, including the
        // click bindings set in refreshBoards.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
    
    /**
     * A blank board is skipped. The decimal count and thousands separator settings are read from
     * the app and passed to both the controller and compute; on failure the board keeps its text
     * and the exception message is shown as a toast.
     */
    protected void functionComputeComplexFormula(int appWidgetId) {
    	String expression = getBoardText(appWidgetId);
		if (!StringUtils.isBlank(expression)) {
			final int nbDecimals = getApp().getPrefNumberOfDecimals();
			final boolean isThousandsSeparator = getApp().isThousandsSeparator();
			final String thousandsSeparator = getApp().getThousandsSeparator();
			
			try {
				CalcController calcController = new CalcController(nbDecimals, isThousandsSeparator, thousandsSeparator);
				String result = calcController.compute(expression, nbDecimals, isThousandsSeparator, thousandsSeparator);
				setBoardText(result, appWidgetId);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
    }
    
    /**
     * Toggles only a leading minus: "-5+3" becomes "5+3", "5+3" becomes "-5+3", and an empty board
     * becomes "-". A sign later in the expression is never touched.
     */
    protected void flipSign(int appWidgetId) {
    	String expression = getBoardText(appWidgetId);
		if (expression.startsWith("-")) {
			expression = expression.replaceFirst("-", "");
		} else {
			expression = "-" + expression;
		}
		setBoardText(expression, appWidgetId);
    }
    
    /**
     * The app's special percent mode chooses applyPercentComplexMode over applyPercent. result
     * stays null on any failure, so the board is rewritten only on success.
     */
    protected void functionApplyPercent(final int appWidgetId) {
		String result = null;
		final int nbDecimals = getApp().getPrefNumberOfDecimals();
		final boolean isThousandsSeparator = getApp().isThousandsSeparator();
		final String thousandsSeparator = getApp().getThousandsSeparator();
		
		final String originalExpression = getBoardText(appWidgetId);
		CalcController calcController = new CalcController(nbDecimals, isThousandsSeparator, thousandsSeparator);
		try {
			if (getApp().isSpecialPercentOperationMode()) {
				result = calcController.applyPercentComplexMode(originalExpression, nbDecimals, isThousandsSeparator, thousandsSeparator);
			} else {
				result = calcController.applyPercent(originalExpression, nbDecimals, isThousandsSeparator, thousandsSeparator);
			}
		} catch (Exception e) {
			try {
				// Try to validate expression (probably the original expression is not valid), if it is an issue will get
				// more appropriate error message
				calcController.validateExpression(originalExpression, nbDecimals, isThousandsSeparator, thousandsSeparator);
				
				// If there's no errors here, initial exception is more important
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		if (result != null) {
			setBoardText(result, appWidgetId);
		}
	}
    
    /**
     * The data URI includes the action and widget id. PendingIntent matching ignores extras, so
     * without it the same key on two widgets would share one PendingIntent, and
     * FLAG_UPDATE_CURRENT would give both the id of whichever widget was bound last.
     */
    protected void attachIntentToGui(RemoteViews remoteViews, int appWidgetId, Context context, int guiItemId, String action) {
    	Intent intent = new Intent(context, CalculatorWidgetService.class);
    	intent.setAction(action);
    	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    	final Uri data = Uri.withAppendedPath(
    			Uri.parse("CalculatorMemWidget://widget/id/#" + action + appWidgetId),
    			String.valueOf(appWidgetId));
    	intent.setData(data);
    	
    	PendingIntent actionPendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	remoteViews.setOnClickPendingIntent(guiItemId, actionPendingIntent);
    }
}
