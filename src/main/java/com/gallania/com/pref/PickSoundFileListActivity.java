package com.gallania.com.pref;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gallania.com.CalcMemApplication;
import com.gallania.com.R;

import java.util.List;

/**
 * Pick the sound file amoung files found in <i>res</i> directory.<br/>
 * <br/>
 * <br/>
 * 
 */
public class PickSoundFileListActivity extends ListActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener
{

    /**
     * Filenames list.
     */
    private String[] mFilenames = null;

    /**
     * Selected filename.
     */
    private String mFilename;

    /**
     * Volume to play sound.
     */
    private float mVolume;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sound);

        setTitle(getApp().getFullTitle());

        // Get the volume
        mVolume = getApp().getSoundVolume();

        // Set the seekBar
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(Math.round(mVolume * 100f));

        // Load files list
        retrieveFilesList();

        // Set the list
        final ListAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, mFilenames);
        setListAdapter(adapter);

        // Set the selected item
        final ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Only one item is selected at a time
        listView.setItemChecked(getSelectedItem(), true);

        // UI Widgets
        View button = findViewById(R.id.ok);
        button.setOnClickListener(this);
        button = findViewById(R.id.cancel);
        button.setOnClickListener(this);
    }

    /**
     * @return The application instance.
     */
    protected CalcMemApplication getApp()
    {
        return (CalcMemApplication) getApplication();
    }

    /**
     * @return The selected item position based on the selected sound filename
     *         in {@link CalcMemApplication}.
     */
    protected int getSelectedItem()
    {
        int i;
        final String soundFilename = getApp().getSoundFilename();
        for (i = 0; i < mFilenames.length; i++)
        {
            if (mFilenames[i].equals(soundFilename))
            {
                mFilename = mFilenames[i];
                return i;
            }
        }
        mFilename = mFilenames[0];
        return 0; // By default, return first item
    }

    /**
     * Retrieve list of raw files in res directory.
     */
    protected void retrieveFilesList()
    {
        final List<String> filesList = getApp().soundsFilesList();
        mFilenames = new String[filesList.size()];
        mFilenames = filesList.toArray(mFilenames);
    }

    /**
     * Manage click on item in list.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        mFilename = mFilenames[position];
        playSample();
    }

    /**
     * Play sample sound.
     */
    protected void playSample()
    {
        getApp().doSoundFeedback(mFilename, mVolume);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ok:
                getApp().setSoundFilename(mFilename);
                getApp().setSoundVolume(mVolume);
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
     *      int, boolean)
     */
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
    {
        mVolume = ((float) seekBar.getProgress()) / 100;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Do nothing
    }

    /*
     * (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Do nothing
    }

}
