/*
 * Checks what the gallery allows when the service is on: every level open, no ad container, saving
 * a picture to external storage and setting it as the wallpaper. Also checks the toasts shown when
 * a picture file is gone, and the Pro window both buttons open when the Service extra is false.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import static com.fenneren.JigsawPuzzle.Aviation.GalleryLevelTest.addOwnPicture;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.launch;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.openGallery;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.prefs;
import static com.fenneren.JigsawPuzzle.Aviation.JigsawPuzzleTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/* Runs on the app packed with src/test/service/info.plist, whose Server_link is not empty */
@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTest {

	@Test
	public void serviceOpensEveryLevelAndSavesThePicture() throws Exception {
		GalleryLevel gallery = openGallery(launch().get()).get();
		assertNull(gallery.findViewById(R.id.mobFoxContainerView));

		tap(gallery, 2);
		gallery.findViewById(R.id.ButtonGallerySave).performClick();
		// Position 2 is saved as Level3.jpg, the name counting levels from 1.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Wallpaper/Level3.jpg").length() > 0);
		assertEquals("image stored on a SD-card", ShadowToast.getTextOfLatestToast());

		gallery.findViewById(R.id.ButtonGalleryPlay).performClick();
		// Play works on position 2 although nothing was passed, since the service opens every
		// level.
		assertEquals(2, prefs().getInt("GalleryNumLevel", -1));
	}

	@Test
	public void aPictureGoneFromExternalStorageIsNeitherSavedNorSet() throws Exception {
		File own = new File(addOwnPicture(), "own.png");
		JigsawPuzzle game = launch().get();
		// Deleted after launch, so own.png is still listed as position 3 but its file is gone.
		own.delete();
		// Opens the gallery on that position through the saved GalleryLevel.
		prefs().edit().putInt("GalleryLevel", 3).commit();
		GalleryLevel gallery = openGallery(game).get();

		gallery.findViewById(R.id.ButtonGallerySave).performClick();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Wallpaper/Level4.jpg").exists());
		assertEquals("Please insert a SD-card", ShadowToast.getTextOfLatestToast());
		gallery.findViewById(R.id.ButtonGallerySet).performClick();
		// The count stays at 1, so Set shows no toast of its own for the missing file.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void serviceSetsThePictureAsTheWallpaper() throws Exception {
		GalleryLevel gallery = openGallery(launch().get()).get();

		gallery.findViewById(R.id.ButtonGallerySet).performClick();
		assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("image set as the wallpaper", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheServiceSaveAndSetOpenTheProWindow() throws Exception {
		JigsawPuzzle game = launch().get();
		game.findViewById(R.id.ButtonGallery).performClick();
		// The packaged plist turns the service on, so the extra is overridden to reach the other
		// branch.
		Intent intent = shadowOf(game).getNextStartedActivity().putExtra("Service", false);
		GalleryLevel gallery = Robolectric.buildActivity(GalleryLevel.class, intent).setup().get();

		Intent pro = null;
		for (int button : new int[] { R.id.ButtonGallerySave, R.id.ButtonGallerySet }) {
			gallery.findViewById(button).performClick();
			// Each button starts ProVersion; the last intent then builds the window itself.
			pro = shadowOf(gallery).getNextStartedActivity();
			assertEquals(ProVersion.class.getName(), pro.getComponent().getClassName());
		}
		ProVersion window = Robolectric.buildActivity(ProVersion.class, pro).setup().get();
		ViewGroup content = window.findViewById(android.R.id.content);
		assertEquals(window.getString(R.string.pro_text), ((TextView) content.getChildAt(0)).getText().toString());
	}
}
