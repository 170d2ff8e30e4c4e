/*
 * Robolectric tests of the sight screen, opened by sight id, with the full version locked unless a
 * test unlocks it. They check the name, category and description, which shows as a teaser ending
 * in "..." while locked. They check the photo pager built from screen.imagePaths, where the
 * sight's own picture comes before user photos. They follow a camera photo into the database, the
 * image folder and the pager, and back out when deleted. They also cover reading the description
 * aloud with the audio toolbar, and the language dialog, whose choice carries over to later
 * screens.
 */
package com.calvaza.android.guide.main.self_guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.AudioService;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

/** The sight screen: its texts, its photo pager, and photos added with the camera and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SfgSightInfoViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
	}

	private static SfgSightInfoViewActivity open(int sightId) {
		return WalksSetup.open(SfgSightInfoViewActivity.class, "sightId", sightId);
	}

	/**
	 * The pager's first child is its inner RecyclerView. findViewHolderForAdapterPosition returns
	 * a holder only for a page that is currently bound, so it can return null for pages away from
	 * the shown one.
	 */
	private static SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder page(SfgSightInfoViewActivity screen, int position) {
		RecyclerView pages = (RecyclerView) screen.viewPager.getChildAt(0);
		return (SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder) pages.findViewHolderForAdapterPosition(position);
	}

	/**
	 * True only when the page's drawable is a BitmapDrawable holding a bitmap. This tells a
	 * decoded picture apart from an image that was never set or failed to decode.
	 */
	private static boolean showsABitmap(SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder page) {
		return page.image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.image.getDrawable()).getBitmap() != null;
	}

	@Test
	public void showsTheSightWithItsPictureAndOnlyATeaserWhileLocked() {
		SfgSightInfoViewActivity screen = open(101);
		assertEquals("Old Market Square", WalksSetup.text(screen, R.id.tvSightName));
		assertEquals("Square", WalksSetup.text(screen, R.id.tvSightCategory));
		Sight sight = BackupData.getInstance(screen).getSight(101);
		String teaser = WalksSetup.text(screen, R.id.tvSightDescription);
		assertTrue(teaser.endsWith("..."));
		// The teaser is a prefix of the full description followed by "...". The three dots are cut
		// off before the prefix check, and the teaser must still differ from the whole text.
		assertTrue(sight.getSightDesc().startsWith(teaser.substring(0, teaser.length() - 3)));
		assertNotEquals(sight.getSightDesc(), teaser);

		// The sight's own picture is the only page. With one page, both its delete button and the
		// index label stay hidden.
		assertEquals(Arrays.asList("/attr_101.png"), screen.imagePaths);
		assertEquals(1, screen.photoAdapter.getItemCount());
		assertTrue(showsABitmap(page(screen, 0)));
		assertEquals(View.GONE, page(screen, 0).deleteButton.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tvindex).getVisibility());

		Upgrade.upgradeAppToFullVersion();
		// A screen opened after unlocking shows the whole description instead of the teaser.
		assertEquals(sight.getSightDesc(), WalksSetup.text(open(101), R.id.tvSightDescription));
	}

	@Test
	public void aPhotoFromTheCameraIsStoredShownAndDeleted() throws Exception {
		SfgSightInfoViewActivity screen = open(101);
		screen.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoButt).performClick();
		ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
		// The options dialog's add-photo button starts CameraActivity for a result with request
		// code 18.
		assertEquals(18, toCamera.requestCode);

		// The helper plays the camera's part for the intent the screen started.
		WalksSetup.takePhoto(screen, toCamera.intent);

		// A saved photo gives one row for sight 101 and one file at its image path. Its name is
		// appended to imagePaths and the pager moves to the new page, so the index reads 2 / 2.
		List<Photo> photos = BackupData.getInstance(screen).getSight(101).loadPhotos();
		assertEquals(1, photos.size());
		String name = photos.get(0).getPhoto_file();
		File file = new File(Utils.getImagePath(name));
		assertTrue(file.isFile());
		assertEquals(Arrays.asList("/attr_101.png", name), screen.imagePaths);
		assertEquals(1, screen.viewPager.getCurrentItem());
		assertEquals("2 / 2", WalksSetup.text(screen, R.id.tvindex));
		assertTrue(showsABitmap(page(screen, 1)));

		page(screen, 1).deleteButton.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		// In this confirmation dialog the negative button is the one that deletes. settle lets the
		// queued work run before the checks.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		WalksSetup.settle();
		assertTrue(BackupData.getInstance(screen).getSight(101).loadPhotos().isEmpty());
		// Deleting removes both the database row and the file. The pager falls back to page 0 and
		// the index label is hidden again.
		assertFalse(file.exists());
		assertEquals(Arrays.asList("/attr_101.png"), screen.imagePaths);
		assertEquals(0, screen.viewPager.getCurrentItem());
		assertEquals(View.GONE, screen.findViewById(R.id.tvindex).getVisibility());
	}

	/**
	 * Writes one column of sight 103 straight into the app's database file, so a test can shape
	 * the stored sight before the screen reads it. The column name is joined into the SQL; only
	 * the value is bound.
	 */
	private static void setSight(String column, String value) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("iWTData.sqlite").getPath(), null, 0);
		db.execSQL("UPDATE sights SET " + column + " = ? WHERE sightId = 103", new Object[]{value});
		db.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is not there decodes to nothing
	public void aSightWithoutItsOwnPictureShowsTheUsersPhotoFirst() throws Exception {
		// With image2 cleared, sight 103 has no picture of its own, so the user's photo must be
		// the first and only page.
		setSight("image2", null);
		new File(Utils.ImagesCustomPath).mkdirs();
		// A real 64 by 48 JPEG is written so that native graphics mode decodes it to a bitmap.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(Utils.getImagePath("p103.jpg")));
		BackupData data = BackupData.getInstance(RuntimeEnvironment.getApplication());
		data.addPhoto(data.getSight(103), "", "p103.jpg", "", 10);

		SfgSightInfoViewActivity screen = open(103);
		assertEquals(Arrays.asList("p103.jpg"), screen.imagePaths);
		assertTrue(showsABitmap(page(screen, 0)));
		// A user photo shows its delete button even when it is the only page, unlike the sight's
		// own picture.
		assertEquals(View.VISIBLE, page(screen, 0).deleteButton.getVisibility());
	}

	@Test
	public void listenPassesOverBlankParagraphs() throws Exception {
		// Two paragraphs with four CRLF pairs between them. The blank lines must be skipped,
		// leaving exactly two utterances.
		setSight("sightDescription", "Three rooms of looms.\r\n\r\n\r\n\r\nA fourth of lace.");
		// Unlocked so the whole stored description is read rather than the teaser.
		Upgrade.upgradeAppToFullVersion();
		ShadowTextToSpeech engine = WalksSetup.listen(open(103), false);
		assertEquals(Arrays.asList("Three rooms of looms.", "A fourth of lace."), engine.getSpokenTextList());
	}

	@Test
	public void listenReadsTheShownTextWhileTheToolbarPausesStepsParagraphsAndSpeed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SfgSightInfoViewActivity screen = open(102);
		ShadowTextToSpeech engine = WalksSetup.listen(screen, true);
		// the locked guide reads the teaser it shows: two paragraphs, the second cut short
		String shown = WalksSetup.text(screen, R.id.tvSightDescription);
		assertTrue(shown.endsWith("..."));
		// The start intent hands AudioService the teaser exactly as shown, and the engine speaks
		// its first paragraph.
		assertEquals(shown, shadowOf(app).getNextStartedService().getStringExtra(AudioService.SPOKEN_TEXT));
		assertEquals("A striped stone cathedral with a bell that rings the hours for the whole valley.", engine.getLastSpokenText());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_toolbar).getVisibility());
		assertEquals("Pause", WalksSetup.text(screen, R.id.audio_play));
		// On the first paragraph, previous is disabled and next is enabled. Speed starts at 1x.
		assertFalse(screen.findViewById(R.id.audio_previous).isEnabled());
		assertTrue(screen.findViewById(R.id.audio_next).isEnabled());
		assertEquals("1x", WalksSetup.text(screen, R.id.audio_speed));

		String first = "A striped stone cathedral with a bell that rings the hours for the whole valley.";
		// Pause stops the engine. Play then restarts the same paragraph, so it appears twice in
		// the spoken list.
		screen.findViewById(R.id.audio_play).performClick();
		assertTrue(engine.isStopped());
		assertEquals("Play", WalksSetup.text(screen, R.id.audio_play));
		screen.findViewById(R.id.audio_play).performClick();
		assertEquals(Arrays.asList(first, first), engine.getSpokenTextList());
		assertEquals("Pause", WalksSetup.text(screen, R.id.audio_play));
		// a call takes the audio focus
		screen.audioService.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		WalksSetup.settle();
		assertTrue(engine.isStopped());
		assertEquals("Play", WalksSetup.text(screen, R.id.audio_play));
		screen.findViewById(R.id.audio_play).performClick();

		// Next moves to the second and last paragraph, which disables next and enables previous.
		// Previous then returns to the first paragraph.
		screen.findViewById(R.id.audio_next).performClick();
		WalksSetup.settle();
		assertEquals("Masons from the wool towns built it over two hundred years, so the nave is older than the tower.", engine.getLastSpokenText());
		assertTrue(screen.findViewById(R.id.audio_previous).isEnabled());
		assertFalse(screen.findViewById(R.id.audio_next).isEnabled());
		screen.findViewById(R.id.audio_previous).performClick();
		WalksSetup.settle();
		assertEquals(first, engine.getLastSpokenText());

		// One click on speed goes from 1x to 1.5x and stores 3 as the speech-speed preference.
		screen.findViewById(R.id.audio_speed).performClick();
		WalksSetup.settle();
		assertEquals("1.5x", WalksSetup.text(screen, R.id.audio_speed));
		assertEquals(3, new AppPreferences(app).getSpeechSpeed());

		// Leaving the screen shuts down the engine, removes the AUDIO_READY receiver and unbinds
		// the service connection.
		screen.onBackPressed();
		assertTrue(engine.isShutdown());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AudioService.AUDIO_READY)));
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(screen.serviceConnection));
	}

	@Test
	public void theLanguageRowShowsTranslationsAndTheChoiceCarriesToTheNextSight() {
		SfgSightInfoViewActivity screen = open(101);
		screen.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.languageButt).performClick();
		Dialog languages = ShadowDialog.getLatestDialog();
		// Sight 101 offers Spanish but not French, so only some language rows are visible.
		assertEquals(View.VISIBLE, languages.findViewById(R.id.spanish_language).getVisibility());
		assertEquals(View.GONE, languages.findViewById(R.id.french_language).getVisibility());
		// Choosing German swaps in the German name and description. The description carries no
		// "..." even though the guide is locked.
		languages.findViewById(R.id.german_language).performClick();
		assertEquals("Alter Marktplatz", WalksSetup.text(screen, R.id.tvSightName));
		assertEquals("Das Herz von Calvaza, wo Bauern jeden Samstag Käse und Kastanien verkaufen.", WalksSetup.text(screen, R.id.tvSightDescription));

		// no translation: the English text, as the locked guide shows it
		SfgSightInfoViewActivity next = open(102);
		assertEquals("Cathedral of Saint Orsin", WalksSetup.text(next, R.id.tvSightName));
		// Sight 102 is shown in English, as getSightDescAsLite gives it, and its options dialog
		// hides the language button.
		assertEquals(BackupData.getInstance(next).getSight(102).getSightDescAsLite(), WalksSetup.text(next, R.id.tvSightDescription));
		next.findViewById(R.id.iv_options).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.languageButt).getVisibility());
		// Reopening sight 101 shows German again, so the choice outlives the screen where it was
		// made.
		assertEquals("Alter Marktplatz", WalksSetup.text(open(101), R.id.tvSightName));
	}
}
