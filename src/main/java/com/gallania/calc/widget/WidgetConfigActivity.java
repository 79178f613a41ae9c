/*
 * Configuration screen for a newly placed calculator widget. It reads the widget id from the
 * launching intent and shows a grid of theme previews. On a tap it saves the chosen layout and
 * applies it to the widget, starts CalculatorWidgetService for that id, and returns RESULT_OK with
 * the id.
 */
package com.gallania.calc.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RemoteViews;

import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

public class WidgetConfigActivity extends Activity{

    /**
     * Stays invalid when the intent has no extras or no widget id, which makes onCreate finish.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_widget);
        setTitle(getApp().getFullTitle());
        // Set before anything else, so leaving the screen without a choice reports the placement
        // as cancelled.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();
        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The grid position indexes WIDGET_THEMES_IDS to get a drawable id.
                // WIDGET_THEMES_MAP then turns that into the layout id, which is stored as the
                // theme.
                int drawableId = Constants.WIDGET_THEMES_IDS.get(position);
                getApp().setWidgetThemeId(Constants.WIDGET_THEMES_MAP.get(drawableId));
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigActivity.this);
                // Reads the theme back from the singleton, so the widget is inflated from the
                // layout just saved.
                RemoteViews views = new RemoteViews(getPackageName(), getApp().getWidgetThemeId());
                appWidgetManager.updateAppWidget(mAppWidgetId, views);
                Intent serviceIntent = new Intent(WidgetConfigActivity.this,
                        CalculatorWidgetService.class);
                // The service gets the id as a one-element array under EXTRA_APPWIDGET_IDS.
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { mAppWidgetId });
                startService(serviceIntent);
                Intent resultValue = new Intent();
                // The OK result carries the same widget id that came in, and replaces the
                // cancelled result set in onCreate.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });
    }

    /**
     * Looks up the shared singleton through the Application on every call.
     */
    protected CalcMemSingleton getApp(){
        return CalcMemSingleton.getInstance(getApplication());
    }

}
