/*
 * Lets the user pick a look for a newly placed calculator widget. It reads the widget id from the
 * launching intent, shows the theme choices in a grid, and on a tap turns the cell's position into
 * a drawable id and then a layout id through the theme tables. It saves that layout on the
 * application, pushes it to the widget, starts the widget service for that one id, and returns OK
 * so the host keeps the widget.
 */
package com.gallania.com.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RemoteViews;

import com.gallania.com.CalcMemApplication;
import com.gallania.com.R;

public class WidgetConfigActivity extends Activity {

    /**
     * Stays invalid unless the launching intent carries a widget id.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pref_widget);
        setTitle(getApp().getFullTitle());

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {

                // Assumes grid positions line up with the indices of the theme id list.
                int drawableId = Constants.WIDGET_THEMES_IDS.get(position);
                // Stores the chosen layout on the application and reads it back just below, so the
                // widget is drawn from the same saved setting.
                getApp().setWidgetThemeId(Constants.WIDGET_THEMES_MAP.get(drawableId));

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfigActivity.this);

                // Set the view layout resource to use.
                int layout_id = getApp().getWidgetThemeId();
                RemoteViews views = new RemoteViews(getPackageName(), layout_id);
                appWidgetManager.updateAppWidget(mAppWidgetId, views);

                Intent enable = new Intent(WidgetConfigActivity.this, CalculatorWidgetService.class);
                // Passed as a one-element array under the plural extra key.
                enable.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mAppWidgetId});
                startService(enable);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                // Returning OK with the widget id replaces the earlier CANCELED result, telling
                // the host to keep the widget.
                setResult(RESULT_OK, resultValue);
                finish();

            }
        });
    }

    /**
     * The cast only succeeds when the app runs with CalcMemApplication as its application class.
     */
    protected CalcMemApplication getApp() {
        return (CalcMemApplication) getApplication();
    }


}
