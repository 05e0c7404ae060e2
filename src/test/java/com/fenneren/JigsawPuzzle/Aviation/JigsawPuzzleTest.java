/*
 * Holds the shared helpers and the main screen's tests. Touches go through dispatchTouchEvent in
 * view coordinates, and boards are read from GameView's package-private arrays. Frames come from a
 * bitmap-backed surface holder that counts posts, so the real drawing thread runs. Tests cover the
 * first screen, swapping and solving, the recorded progress, moving to the next level, and the
 * drawing loop's start and stop.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.AdapterView;
import android.widget.TextView;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawPuzzleTest {

	/* The colours of the shapes of the three integrated pictures */
	static final int LEVEL1 = 0xFF1565C0, LEVEL2 = 0xFF2E7D32, LEVEL3 = 0xFFEF6C00;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(JigsawPuzzle.PREFERENCES, Context.MODE_PRIVATE);
	}

	/* Starts the app as Android does: the package's launcher activity */
	@SuppressWarnings("unchecked")
	static ActivityController<JigsawPuzzle> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the class from the launcher intent checks that the manifest's launcher is
		// JigsawPuzzle.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		return (ActivityController<JigsawPuzzle>) Robolectric.buildActivity(
				activity.asSubclass(Activity.class), intent).setup();
	}

	/* Taps Gallery and starts the activity it asks for */
	static ActivityController<GalleryLevel> openGallery(JigsawPuzzle game) {
		game.findViewById(R.id.ButtonGallery).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(GalleryLevel.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GalleryLevel.class, intent).setup();
	}

	/* Taps the thumbnail at position */
	static void tap(Activity gallery, int position) {
		AdapterView<?> row = gallery.findViewById(R.id.exampleGallery);
		row.performItemClick(row.getAdapter().getView(position, null, row), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void touch(GameView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/* Drags the piece of one cell onto another, dropping it off centre by a quarter cell */
	static void drag(GameView view, int from, int to) {
		// The side is recovered from the array length: 9 cells give 3.
		int side = (int) Math.round(Math.sqrt(view.mCellPiece.length));
		// Cells are measured in view pixels along the shorter side, matching how GameView scales
		// the board.
		float cell = Math.min(view.getWidth(), view.getHeight()) / (float) side;
		touch(view, MotionEvent.ACTION_DOWN, (from % side + 0.5f) * cell, (from / side + 0.5f) * cell);
		touch(view, MotionEvent.ACTION_MOVE, (to % side + 0.5f) * cell, (to / side + 0.5f) * cell);
		// A quarter cell past the centre is still inside the target cell, since GameView finds the
		// cell with floor.
		touch(view, MotionEvent.ACTION_UP, (to % side + 0.75f) * cell, (to / side + 0.75f) * cell);
	}

	/* Drags every piece home, cell after cell */
	static void solve(GameView view) {
		// Cells before c already hold their own pieces, so each drag only moves pieces among later
		// cells. That takes at most n * n - 1 drags, and the last one completes the level.
		for (int c = 0; c < view.mCellPiece.length; c++) {
			int from = 0;
			while (view.mCellPiece[from] != c)
				from++;
			if (from != c)
				drag(view, from, c);
		}
	}

	/* The host's surface: a bitmap, counting the frames posted to it */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap;
		final Semaphore frames = new Semaphore(0);

		Surface(GameView view) {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// One permit per posted frame lets draw wait for a given number.
			frames.release();
		}
	}

	/* Creates the view's surface as the host does, lets the loop post frames, then destroys it */
	static Surface draw(GameView view, int frames) throws InterruptedException {
		Surface surface = new Surface(view);
		// Calls the callbacks GameView registered, so its own surfaceCreated starts the thread on
		// this surface.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface);
		// Fails if the frames do not arrive within 10 seconds; surfaceDestroyed then waits for the
		// thread to end.
		assertTrue(surface.frames.tryAcquire(frames, 10, TimeUnit.SECONDS));
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceDestroyed(surface);
		return surface;
	}

	static boolean contains(Bitmap bitmap, int colour) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int pixel : pixels) {
			if (pixel == colour)
				return true;
		}
		return false;
	}

	@Test
	public void launcherOpensTheCurrentLevelsPuzzleWithItsButtons() throws Exception {
		JigsawPuzzle game = launch().get();

		assertEquals("Start level", text(game, R.id.ButtonStart));
		assertEquals("Gallery", text(game, R.id.ButtonGallery));
		Bitmap frame = draw((GameView) game.findViewById(R.id.gameView), 1).bitmap;
		assertTrue(contains(frame, LEVEL1));
		// The first launch shows level 1, so colours of level 2 must be absent.
		assertFalse(contains(frame, LEVEL2));
	}

	@Test
	public void dropSwapsPiecesAndSolvingCompletesTheLevel() throws Exception {
		JigsawPuzzle game = launch().get();
		GameView view = game.findViewById(R.id.gameView);
		int[] before = view.mCellPiece.clone();

		drag(view, 0, 4);
		assertEquals(before[4], view.mCellPiece[0]);
		assertEquals(before[0], view.mCellPiece[4]);

		solve(view);
		assertTrue(shadowOf(game.mSoundPool).wasResourcePlayed(R.raw.complete));
		assertEquals("Level passed!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("mLevels", null));
		assertEquals("Next level", text(game, R.id.ButtonStart));
	}

	@Test
	public void passedLevelIsJoinedToTheListsAndOpensTheNext() throws Exception {
		prefs().edit().putString("mLevels", "1").putString("mComplex", "4").putInt("MaxLevel", 2).commit();
		JigsawPuzzle game = launch().get();

		solve((GameView) game.findViewById(R.id.gameView));
		assertEquals("1;2", prefs().getString("mLevels", null));
		// MaxLevel 2 starts on index 1; passing it appends 2 and the default size 3, and opens
		// level 3.
		assertEquals("4;3", prefs().getString("mComplex", null));
		assertEquals(3, prefs().getInt("MaxLevel", 0));
	}

	@Test
	public void nextLevelStartsFromTheButtonOrATapOnTheFinishedPuzzle() throws Exception {
		JigsawPuzzle game = launch().get();
		GameView view = game.findViewById(R.id.gameView);

		solve(view);
		game.findViewById(R.id.ButtonStart).performClick();
		assertEquals("Start level", text(game, R.id.ButtonStart));
		assertTrue(contains(draw(view, 1).bitmap, LEVEL2));

		solve(view);
		// A tap anywhere on the finished board, here at (1, 1), starts the next level as the
		// button does.
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals("Start level", text(game, R.id.ButtonStart));
		assertTrue(contains(draw(view, 1).bitmap, LEVEL3));
	}

	@Test
	public void surfaceRunsTheLoopThatGlidesPiecesHomeUntilItIsDestroyed() throws Exception {
		GameView view = launch().get().findViewById(R.id.gameView);
		drag(view, 0, 8);
		int piece = view.mCellPiece[8];

		Surface surface = draw(view, 3);
		// Cell 8 lies at 2 * 160 = 320. The drop left the piece at 440 - 80 = 360 picture pixels,
		// one step of at most 80 from home, so three frames suffice.
		assertEquals(320f, view.mPieceX[piece], 0);
		assertEquals(320f, view.mPieceY[piece], 0);
		// The bottom-right corner, past the square board, shows only the background colour.
		assertEquals(0xFF666666, surface.bitmap.getPixel(view.getWidth() - 1, view.getHeight() - 1));
		int frames = surface.frames.availablePermits();
		Thread.sleep(700);
		// No frame is posted in the 700 ms after the surface is destroyed, so the loop has
		// stopped.
		assertEquals(frames, surface.frames.availablePermits());
	}
}
