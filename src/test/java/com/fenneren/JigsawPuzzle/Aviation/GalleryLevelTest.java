/*
 * Drives the gallery activity through the main screen, the way a player reaches it. Checks the
 * extras it receives, the thumbnails with their passed and locked marks, the preview, Play and
 * back, using the colour constants and helpers of JigsawPuzzleTest. Each test sets progress in
 * preferences before launching, so the main activity reads it in onCreate.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.LEVEL1;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.LEVEL2;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.LEVEL3;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.contains;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.draw;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.launch;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.openGallery;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.prefs;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryLevelTest {

	/**
	 * Colours of the star and lock marks the gallery paints, compared exactly to pixels.
	 */
	static final int STAR = 0xFFFFC107, LOCK = 0xFFC62828;

	/* Level 1 passed at 3 pieces a side, level 2 open */
	private static void passFirstLevel() {
		// The same keys and formats passedLevel writes, so the state equals having solved level 1
		// at 3 a side.
		prefs().edit().putString("mLevels", "1").putString("mComplex", "3").putInt("MaxLevel", 2).commit();
	}

	/* The green picture of level 2 as own.png in the folder on external storage */
	static File addOwnPicture() throws IOException {
		File directory = new File(Environment.getExternalStorageDirectory(), "JigsawPuzzle");
		directory.mkdirs();
		// Files.copy throws if own.png already exists.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("integrated/level2.png")) {
			Files.copy(in, new File(directory, "own.png").toPath());
		}
		return directory;
	}

	private static Bitmap thumbnail(GalleryLevel gallery, int position) {
		AdapterView<?> row = gallery.findViewById(R.id.exampleGallery);
		// Asks the adapter directly, so no layout pass is needed to read an item.
		ImageView item = (ImageView) row.getAdapter().getView(position, null, row);
		return ((BitmapDrawable) item.getDrawable()).getBitmap();
	}

	private static Bitmap preview(GalleryLevel gallery) {
		return ((GalleryView) gallery.findViewById(R.id.galleryView)).mPuzzleBitmap;
	}

	@Test
	public void galleryButtonHandsOnEveryExtra() throws Exception {
		passFirstLevel();
		File directory = addOwnPicture();
		JigsawPuzzle game = launch().get();

		game.findViewById(R.id.ButtonGallery).performClick();
		Bundle extras = shadowOf(game).getNextStartedActivity().getExtras();
		assertEquals(directory.getPath(), extras.getString("Directory"));
		// Three bundled pictures come before own.png. NumLevel is min(2, 4) - 1 = 1, and with the
		// default info.plist Service is false.
		assertEquals(3, extras.getInt("Integrated"));
		assertEquals(2, extras.getInt("MaxLevel"));
		assertEquals(1, extras.getInt("NumLevel"));
		assertEquals(Arrays.asList("level1.png", "level2.png", "level3.png", "own.png"),
				extras.getStringArrayList("Name"));
		assertFalse(extras.getBoolean("Service", true));
		assertEquals("1", extras.getString("mLevels"));
		assertEquals("3", extras.getString("mComplex"));
		assertEquals(JigsawPuzzle.PREFERENCES, extras.getString("Gallery"));
	}

	@Test
	public void thumbnailsMarkPassedAndLockedLevelsBesideThePreviewAndTheAdBanner() throws Exception {
		passFirstLevel();
		GalleryLevel gallery = openGallery(launch().get()).get();

		// With MaxLevel 2, position 0 is passed, 1 open and 2 locked; the checks read the star
		// corner, a clear corner and the lock centre of the 100 x 90 thumbnails.
		Bitmap passed = thumbnail(gallery, 0), open = thumbnail(gallery, 1), locked = thumbnail(gallery, 2);
		assertEquals(100, passed.getWidth());
		assertEquals(90, passed.getHeight());
		assertEquals(STAR, passed.getPixel(88, 12));
		assertEquals(Color.WHITE, open.getPixel(2, 2));
		assertFalse(contains(open, STAR));
		assertEquals(LOCK, locked.getPixel(50, 50));
		// The locked thumbnail is darkened, so its red channel is compared with a tolerance of 2.
		assertEquals(153, Color.red(locked.getPixel(5, 5)), 2);

		assertEquals(LEVEL2, preview(gallery).getPixel(160, 160));
		ViewGroup ads = gallery.findViewById(R.id.mobFoxContainerView);
		assertEquals("Ad banner: placeholder-publisher-id", ((TextView) ads.getChildAt(0)).getText().toString());
	}

	@Test
	public void tapShowsThePictureKeepsItsPositionAndEnablesPlayForOpenLevelsOnly() throws Exception {
		// Without passFirstLevel only level 1 is open.
		addOwnPicture();
		GalleryLevel gallery = openGallery(launch().get()).get();
		View play = gallery.findViewById(R.id.ButtonGalleryPlay);

		tap(gallery, 2);
		assertEquals(LEVEL3, preview(gallery).getPixel(160, 160));
		assertFalse(play.isEnabled());
		// The picked position is stored under GalleryLevel, and the next gallery opens at it.
		assertEquals(2, prefs().getInt("GalleryLevel", -1));

		tap(gallery, 3);
		// own.png is a copy of level 2, so its preview shows LEVEL2.
		assertEquals(LEVEL2, preview(gallery).getPixel(160, 160));

		tap(gallery, 0);
		assertEquals(LEVEL1, preview(gallery).getPixel(160, 160));
		assertTrue(play.isEnabled());
	}

	@Test
	public void galleryReopensAtTheSavedPicture() throws Exception {
		JigsawPuzzle game = launch().get();
		ActivityController<GalleryLevel> gallery = openGallery(game);
		tap(gallery.get(), 2);
		gallery.get().onBackPressed();
		// The gallery is fully destroyed, so reopening can only find the position through
		// preferences.
		gallery.pause().stop().destroy();

		assertEquals(LEVEL3, preview(openGallery(game).get()).getPixel(160, 160));
	}

	@Test
	public void previewIsDrawnOnScreen() throws Exception {
		GalleryLevel gallery = openGallery(launch().get()).get();
		View root = gallery.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));

		int[] at = new int[2];
		gallery.findViewById(R.id.galleryView).getLocationInWindow(at);
		// The preview is kept as RGB_565
		int pixel = screen.getPixel(at[0] + 160, at[1] + 100);
		// Blue and green are compared within 8 to allow for that rounding.
		assertEquals(Color.blue(LEVEL1), Color.blue(pixel), 8);
		assertEquals(Color.green(LEVEL1), Color.green(pixel), 8);
	}

	@Test
	public void playStartsThePickedLevelAndBackLeavesThePuzzle() throws Exception {
		passFirstLevel();
		ActivityController<JigsawPuzzle> launcher = launch();
		GameView view = launcher.get().findViewById(R.id.gameView);
		// Back without Play must leave the shuffled board untouched after the main activity
		// resumes.
		int[] board = view.mCellPiece.clone();

		ActivityController<GalleryLevel> gallery = openGallery(launcher.get());
		launcher.pause().stop();
		gallery.get().onBackPressed();
		launcher.restart().start().resume();
		assertArrayEquals(board, view.mCellPiece);

		gallery = openGallery(launcher.get());
		launcher.pause().stop();
		tap(gallery.get(), 0);
		gallery.get().findViewById(R.id.ButtonGalleryPlay).performClick();
		assertTrue(gallery.get().isFinishing());
		// Play stores -1 as the size, so startLevel falls back to 3.
		assertEquals(-1, prefs().getInt("mPuzzleSize", 0));
		launcher.restart().start().resume();
		// The main activity picks GalleryNumLevel up in onResume; index 0 is level 1.
		assertTrue(contains(draw(view, 1).bitmap, LEVEL1));
	}

	@Test
	public void playOnALockedLevelDoesNothing() throws Exception {
		GalleryLevel gallery = openGallery(launch().get()).get();

		// Level 2, the first locked one
		tap(gallery, 1);
		gallery.findViewById(R.id.ButtonGalleryPlay).performClick();
		assertFalse(gallery.isFinishing());
		// Nothing is stored for the main activity, and the gallery stays open.
		assertEquals(-1, prefs().getInt("GalleryNumLevel", -1));
	}

	@Test
	public void fullSizePictureOfALockedLevelIsDarkenedWithTheLockMark() throws Exception {
		GalleryLevel gallery = openGallery(launch().get()).get();

		// getImageForView gives the 480-pixel full picture; the locked one is darkened, with the
		// lock mark at its centre.
		assertEquals(LEVEL1, gallery.getImageForView(0).getPixel(240, 240));
		Bitmap locked = gallery.getImageForView(1);
		assertEquals(480, locked.getWidth());
		assertEquals(LOCK, locked.getPixel(240, 240));
		assertEquals(85, Color.red(locked.getPixel(5, 5)), 2);
	}
}
