package com.calvaza.android.guide.main.self_guided;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.WalksSetup;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.backup2.BackupData;

/** The sight screen: its texts, its photo pager, and photos added with the camera and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SfgSightInfoViewActivityTest {

	@Before
	public void setUp() throws Exception {
		WalksSetup.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static SfgSightInfoViewActivity open(int sightId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SfgSightInfoViewActivity.class).putExtra("sightId", sightId);
		SfgSightInfoViewActivity screen = Robolectric.buildActivity(SfgSightInfoViewActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder page(SfgSightInfoViewActivity screen, int position) {
		RecyclerView pages = (RecyclerView) screen.viewPager.getChildAt(0);
		return (SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder) pages.findViewHolderForAdapterPosition(position);
	}

	private static boolean showsABitmap(SfgSightInfoViewActivity.PhotoPagerAdapter.PhotoViewHolder page) {
		return page.image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) page.image.getDrawable()).getBitmap() != null;
	}

	@Test
	public void showsTheSightWithItsPictureAndOnlyATeaserWhileLocked() {
		SfgSightInfoViewActivity screen = open(101);
		assertEquals("Old Market Square", text(screen, R.id.tvSightName));
		assertEquals("Square", text(screen, R.id.tvSightCategory));
		Sight sight = BackupData.getInstance(screen).getSight(101);
		String teaser = text(screen, R.id.tvSightDescription);
		assertTrue(teaser.endsWith("..."));
		assertTrue(sight.getSightDesc().startsWith(teaser.substring(0, teaser.length() - 3)));
		assertNotEquals(sight.getSightDesc(), teaser);

		assertEquals(Arrays.asList("/attr_101.png"), screen.imagePaths);
		assertEquals(1, screen.photoAdapter.getItemCount());
		assertTrue(showsABitmap(page(screen, 0)));
		assertEquals(View.GONE, page(screen, 0).deleteButton.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tvindex).getVisibility());

		Upgrade.upgradeAppToFullVersion();
		assertEquals(sight.getSightDesc(), text(open(101), R.id.tvSightDescription));
	}

	@Test
	public void aPhotoFromTheCameraIsStoredShownAndDeleted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		CameraActivity.isCapturing = false;
		SfgSightInfoViewActivity screen = open(101);
		screen.findViewById(R.id.iv_options).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.addPhotoButt).performClick();
		ShadowActivity.IntentForResult toCamera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
		assertEquals(18, toCamera.requestCode);

		// the camera app writes its picture where CameraActivity asked, then both return
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		try (FileOutputStream out = new FileOutputStream(CameraActivity.currentFilePath)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		shadowOf(screen).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		settle();

		List<Photo> photos = BackupData.getInstance(screen).getSight(101).loadPhotos();
		assertEquals(1, photos.size());
		String name = photos.get(0).getPhoto_file();
		File file = new File(Utils.getImagePath(name));
		assertTrue(file.isFile());
		assertEquals(Arrays.asList("/attr_101.png", name), screen.imagePaths);
		assertEquals(1, screen.viewPager.getCurrentItem());
		assertEquals("2 / 2", text(screen, R.id.tvindex));
		assertTrue(showsABitmap(page(screen, 1)));

		page(screen, 1).deleteButton.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(confirm);
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(BackupData.getInstance(screen).getSight(101).loadPhotos().isEmpty());
		assertFalse(file.exists());
		assertEquals(Arrays.asList("/attr_101.png"), screen.imagePaths);
		assertEquals(0, screen.viewPager.getCurrentItem());
		assertEquals(View.GONE, screen.findViewById(R.id.tvindex).getVisibility());
	}
}
