package com.gallania.calc.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Key-click sounds: the WAV files of assets/sounds, each known by its base name.
 */
public class SFXManager implements SoundPool.OnLoadCompleteListener {

	private static final String SOUNDS_FOLDER = "sounds";
	private static final String SOUND_EXTENSION = ".wav";

	private final Context mContext;
	private final SoundPool mSoundPool;
	private final Map<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private int mPendingSampleId = -1;
	private float mVolume = 1f;

	@SuppressWarnings("deprecation")
	public SFXManager(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(this);
	}

	public void setVolumeOf(float volume) {
		mVolume = volume;
	}

	/**
	 * Loads the asset under the given id. SoundPool reads files, so the asset is copied to the
	 * cache folder once.
	 */
	public void addSound(String soundId, String assetPath) {
		try {
			File file = new File(mContext.getCacheDir(), assetPath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = mContext.getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(file);
				try {
					IOUtils.copy(in, out);
				} finally {
					IOUtils.closeQuietly(in);
					out.close();
				}
			}
			mSoundIds.put(soundId, mSoundPool.load(file.getPath(), 1));
		} catch (IOException e) {
			Log.e("SFXManager", "No sound " + assetPath, e);
		}
	}

	/**
	 * Plays the sound; one not added yet is loaded first and played once it is ready.
	 */
	public void play(String soundId) {
		Integer sampleId = mSoundIds.get(soundId);
		if (sampleId == null) {
			addSound(soundId, SOUNDS_FOLDER + "/" + soundId + SOUND_EXTENSION);
			sampleId = mSoundIds.get(soundId);
			mPendingSampleId = sampleId == null ? -1 : sampleId;
		} else {
			mSoundPool.play(sampleId, mVolume, mVolume, 1, 0, 1f);
		}
	}

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		if (status == 0 && sampleId == mPendingSampleId) {
			mPendingSampleId = -1;
			soundPool.play(sampleId, mVolume, mVolume, 1, 0, 1f);
		}
	}

	/**
	 * The sound ids: the names of the WAV files in assets/sounds, without the extension.
	 */
	public List<String> soundsFilesList() {
		List<String> ids = new ArrayList<String>();
		try {
			String[] files = mContext.getAssets().list(SOUNDS_FOLDER);
			Arrays.sort(files);
			for (String file : files) {
				if (file.endsWith(SOUND_EXTENSION)) {
					ids.add(file.substring(0, file.length() - SOUND_EXTENSION.length()));
				}
			}
		} catch (IOException e) {
			Log.e("SFXManager", "No sounds folder", e);
		}
		return ids;
	}
}
