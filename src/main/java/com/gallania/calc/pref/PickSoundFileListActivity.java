/*
 * Lets the user pick a notification sound from the app's sound list and set its volume with a seek
 * bar. Tapping an entry plays a sample at the current slider volume. mFilename and mVolume hold
 * the working choice, which is written back to the app only when OK is pressed; Cancel drops it.
 * onCreate must fill mFilenames before building the adapter and calling getSelectedItem, since
 * both read that array.
 */
package com.gallania.calc.pref;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dradenia.view.AdsUtils;
import com.gallania.calc.CalcMemSingleton;
import com.gallania.com.R;

import java.util.List;

/**
 * Activity proposing to select from a list the sound notification and play a sample of it.
 */
public class PickSoundFileListActivity extends ListActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set by getSelectedItem at start, then by each list click.
     */
    private String mFilename;
    /**
     * Volume from 0 to 1; the seek bar shows it scaled by 100.
     */
    private float mVolume;
    private String[] mFilenames = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sound);

        AdsUtils.addAdsToView(this, R.id.root_layout);

        // Title bar
        setTitle(getApp().getFullTitle());

        mVolume = getApp().getSoundVolume();
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek);
        seekBar.setOnSeekBarChangeListener(this);
        // For example, a stored volume of 0.75 sets the progress to 75.
        seekBar.setProgress(Math.round(mVolume * 100));

        retrieveFilesList();

        ListAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, mFilenames);
        setListAdapter(adapter);

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Pre-checks the stored sound, or the first entry if the stored one is not in the list.
        listView.setItemChecked(getSelectedItem(), true);

        View button = findViewById(R.id.ok);
        button.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    protected CalcMemSingleton getApp() {
        return CalcMemSingleton.getInstance(getApplication());

    }

    /**
     * Linear search by exact name; a stored name that is missing or null leaves the index at -1,
     * which then falls back to entry 0. This needs at least one entry in mFilenames.
     */
    protected int getSelectedItem() {
        String soundFilename = getApp().getSoundFilename();

        int selectedIndex = -1;
        for (int i = 0; i < mFilenames.length; i++) {
            if (mFilenames[i].equals(soundFilename)) {
                selectedIndex = i;
                mFilename = mFilenames[i];
                break;
            }
        }

        if (selectedIndex == -1) {
            selectedIndex = 0;
            mFilename = mFilenames[0];
        }

        return selectedIndex;
    }

    protected void retrieveFilesList() {
        List<String> filesList = getApp().soundsFilesList();
        // An array suits both the ArrayAdapter and the indexed lookups by list position.
        mFilenames = filesList.toArray(new String[filesList.size()]);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // The list position indexes mFilenames because the adapter was built from that array in
        // the same order.
        mFilename = mFilenames[position];
        playSample();
    }

    protected void playSample() {
        // The sample uses the slider volume even before it is saved.
        getApp().doSoundFeedback(mFilename, mVolume);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.ok:
                // Only OK saves the file and volume to the app.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 50 gives a volume of 0.5.
        mVolume = ((float) seekBar.getProgress()) / 100f;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
