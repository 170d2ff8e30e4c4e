/*
 * Robolectric tests for GalleryViewActivity, which is fed through its static setters before being
 * built with an "index" extra. open and click each let 500 ms of main-looper time pass, so page
 * changes and their effects have run. shown joins the counter text with the background alphas of
 * the left and right arrows. The tests check counting, the author credit, arrow dimming at the
 * ends, and that a plain image list set after a discovery gallery hides the bar and the credit.
 */
package com.calvaza.android.guide.main.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.u33.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.backup2.BackupData;

/** The full-screen gallery: counter, author credit, arrows. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
	}

	private static GalleryViewActivity open(int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryViewActivity.class).putExtra("index", index);
		GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
		settle();
		return gallery;
	}

	private static void settle() {
		// Advances the main looper's clock by 500 ms so delayed work from opening or paging runs
		// before checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void click(GalleryViewActivity gallery, int id) {
		gallery.findViewById(id).performClick();
		settle();
	}

	/** The counter, then the alpha of the left and right arrows. */
	private static String shown(GalleryViewActivity gallery) {
		// For example, "2 of 3 255 255" means page 2 of 3 with both arrows at full alpha.
		return gallery.counterView.getText() + " " + gallery.findViewById(R.id.leftButton).getBackground().getAlpha()
				+ " " + gallery.findViewById(R.id.rightButton).getBackground().getAlpha();
	}

	@Test
	public void countsCreditsAndPagesWithArrowsDimmedAtTheEnds() {
		GalleryViewActivity.setDiscoveryList(BackupData.getInstance(RuntimeEnvironment.getApplication()).getDiscoveryWalkGallery(31));
		GalleryViewActivity gallery = open(1);
		// Index 1 is the middle of three pages, so neither arrow is dimmed.
		assertEquals("2 of 3 255 255", shown(gallery));
		assertEquals("Image Courtesy of Calvaza Tourist Office", ((TextView) gallery.findViewById(R.id.authorTextView)).getText().toString());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.bottomBar).getVisibility());

		click(gallery, R.id.rightButton);
		// On the last page the right arrow dims to 125, and a further right click changes nothing.
		assertEquals("3 of 3 255 125", shown(gallery));
		click(gallery, R.id.rightButton);
		assertEquals("3 of 3 255 125", shown(gallery));
		click(gallery, R.id.leftButton);
		click(gallery, R.id.leftButton);
		// Two left clicks from page 3 reach page 1, where the left arrow is dimmed instead.
		assertEquals("1 of 3 125 255", shown(gallery));

		click(gallery, R.id.backToMainMenu);
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void aSinglePhotoAfterADiscoveryGalleryHasNoBarAndNoCredit() {
		GalleryViewActivity.setDiscoveryList(BackupData.getInstance(RuntimeEnvironment.getApplication()).getDiscoveryWalkGallery(31));
		// The plain list is set after the discovery list, and the checks below show that the later
		// list decides what is shown.
		GalleryViewActivity.setImageList(new ArrayList<>(Arrays.asList("none.jpg")));
		GalleryViewActivity gallery = open(0);
		assertEquals("1 of 1", gallery.counterView.getText().toString());
		assertEquals(View.GONE, gallery.findViewById(R.id.authorTextView).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.bottomBar).getVisibility());
	}
}
