/*
 * Hosts the puzzle screen and keeps the player's progress in SharedPreferences. onCreate lists the
 * level pictures, bundled assets first and then files from external storage, and starts the newest
 * open level; startLevel decodes the current picture into the GameView. When a level is solved,
 * GameView calls back and passedLevel records it. The gallery gets every value it needs as extras
 * and reports a picked level through the GalleryNumLevel preference, which onResume picks up.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenneren.basics.PlistParser.Plist;
import com.fenneren.basics.PlistParser.PlistNode;
import com.fenneren.basics.PlistParser.PlistNodeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starting activity: the puzzle of the current level, a "Start level" and a "Gallery" button.
 * The progress is kept in the preferences file PREFERENCES, which GalleryLevel reads too.
 */
public class JigsawPuzzle extends Activity implements GameComponentCallBack, View.OnClickListener {

	/* Preferences file name, handed to GalleryLevel as its "Gallery" extra */
	public static final String PREFERENCES = "JigsawPuzzle";

	private GameView mGameView;
	private Button mButtonStart;
	private boolean mNextLevel;  // The start button reads "Next level"

	SoundPool mSoundPool;
	private SparseIntArray mSounds = new SparseIntArray();  // Raw resource -> loaded sound

	private SharedPreferences mSettings;
	private ArrayList<String> mPuzzleName = new ArrayList<String>();
	private int mIntegratedLevels;
	private String mDirectory;
	private boolean mService;
	private int mNumLevel;    // Current level, 0-based
	private int mPuzzleSize;  // Pieces per side of the current level

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main);

		mGameView = (GameView) findViewById(R.id.gameView);
		mButtonStart = (Button) findViewById(R.id.ButtonStart);
		mButtonStart.setOnClickListener(this);
		findViewById(R.id.ButtonGallery).setOnClickListener(this);

		// At most one stream plays at a time.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSounds.put(R.raw.complete, mSoundPool.load(this, R.raw.complete, 1));
		mSettings = getSharedPreferences(PREFERENCES, MODE_PRIVATE);

		/* Levels: the pictures of assets integrated/, then the files of the folder on external storage */
		try {
			String[] integrated = getAssets().list("integrated");
			// Sorted names give each level a fixed index: those below mIntegratedLevels are
			// assets, the rest files in mDirectory.
			Arrays.sort(integrated);
			mPuzzleName.addAll(Arrays.asList(integrated));
		}
		catch (IOException e) {
		}
		mIntegratedLevels = mPuzzleName.size();
		File directory = new File(Environment.getExternalStorageDirectory(), "JigsawPuzzle");
		mDirectory = directory.getPath();
		// File.list returns null when the folder is missing or unreadable, leaving only the
		// bundled levels.
		String[] files = directory.list();
		if (files != null) {
			Arrays.sort(files);
			mPuzzleName.addAll(Arrays.asList(files));
		}

		/* Service mode: a non-empty Server_link in info.plist, the rule of GalleryLevel */
		try {
			PlistNode serverLink = new Plist(getAssets().open("info.plist")).get("Server_link");
			// mService stays false when info.plist cannot be read.
			mService = serverLink != null && serverLink.getType() == PlistNodeType.String
					&& !serverLink.getStringValue().equals("");
		}
		catch (IOException e) {
		}

		/* The newest open level */
		mNumLevel = Math.min(maxLevel(), mPuzzleName.size()) - 1;
		startLevel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* A level picked with Play in the gallery */
		int galleryLevel = mSettings.getInt("GalleryNumLevel", -1);
		if (galleryLevel != -1) {
			// Removed before the level starts, so a later resume without a new pick leaves the
			// running board alone.
			mSettings.edit().remove("GalleryNumLevel").commit();
			mNumLevel = galleryLevel;
			startLevel();
		}
	}

	/* Open levels, at least 1 */
	private int maxLevel() {
		return mSettings.getInt(GalleryLevel.EXT_Level, 1);
	}

	/*
	 * Starts the current level, shuffled anew, at the pieces per side stored as mPuzzleSize
	 * (3 when missing or -1)
	 */
	private void startLevel() {
		mPuzzleSize = mSettings.getInt("mPuzzleSize", -1);
		if (mPuzzleSize == -1)
			mPuzzleSize = 3;

		String name = mPuzzleName.get(mNumLevel);
		try {
			// On an IOException the previous board stays, but the button below is still reset.
			InputStream in = mNumLevel < mIntegratedLevels ? getAssets().open("integrated/" + name)
					: new FileInputStream(new File(mDirectory, name));
			mGameView.startNewLevel(BitmapFactory.decodeStream(in), mPuzzleSize);
			in.close();
		}
		catch (IOException e) {
		}

		mNextLevel = false;
		mButtonStart.setText(R.string.start_level);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ButtonStart:
				// After a solve the same button advances instead of reshuffling.
				if (mNextLevel)
					clickNextButton();
				else
					startLevel();
				break;

			case R.id.ButtonGallery:
				Intent i = new Intent(this, GalleryLevel.class);
				i.putExtra(GalleryLevel.EXT_Directory, mDirectory);
				i.putExtra(GalleryLevel.EXT_Integrated, mIntegratedLevels);
				i.putExtra(GalleryLevel.EXT_Level, maxLevel());
				i.putExtra(GalleryLevel.EXT_NumLevel, mNumLevel);
				i.putStringArrayListExtra(GalleryLevel.EXT_Name, mPuzzleName);
				i.putExtra(GalleryLevel.EXT_Service, mService);
				// The same key names serve as preference keys and as extras; "null" stands for an
				// empty list, as in join.
				i.putExtra(GalleryLevel.EXT_Levels, mSettings.getString(GalleryLevel.EXT_Levels, "null"));
				i.putExtra(GalleryLevel.EXT_Complex, mSettings.getString(GalleryLevel.EXT_Complex, "null"));
				i.putExtra("Gallery", PREFERENCES);
				startActivity(i);
				break;
		}
	}

	public void clickNextButton() {
		// Wraps around: with four levels, index 3 goes back to 0.
		mNumLevel = (mNumLevel + 1) % mPuzzleName.size();
		startLevel();
	}

	public void onLevelComplete() {
		Toast.makeText(this, R.string.level_passed, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Joins the level (1-based) and its pieces per side to mLevels and mComplex, and opens the
	 * next level
	 */
	public void passedLevel() {
		int level = mNumLevel + 1;
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(GalleryLevel.EXT_Levels, join(GalleryLevel.EXT_Levels, level));
		editor.putString(GalleryLevel.EXT_Complex, join(GalleryLevel.EXT_Complex, mPuzzleSize));
		// Only passing the newest open level opens another. With mLevels "1", mComplex "4" and
		// MaxLevel 2, passing index 1 at size 3 gives "1;2", "4;3" and MaxLevel 3. Replaying level
		// 1 only appends to the lists, so a level can appear more than once.
		if (level >= maxLevel())
			editor.putInt(GalleryLevel.EXT_Level, level + 1);
		editor.commit();
	}

	/* The ';'-separated list under key ("null" while empty) with value added */
	private String join(String key, int value) {
		String list = mSettings.getString(key, "null");
		// Example: "1" with 2 gives "1;2", and "null" with 1 gives "1".
		return list.equals("null") ? String.valueOf(value) : list + ";" + value;
	}

	public void changeButtonToNext() {
		mNextLevel = true;
		mButtonStart.setText(R.string.next_level);
	}

	public void playSound(int sound_id) {
		// The map holds only R.raw.complete, loaded in onCreate; both volumes 1, priority 0, no
		// loop, normal rate.
		mSoundPool.play(mSounds.get(sound_id), 1, 1, 0, 0, 1);
	}
}
