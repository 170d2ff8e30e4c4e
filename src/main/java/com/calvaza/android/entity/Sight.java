package com.calvaza.android.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvaza.android.u33.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.util.List;

import app.backup2.BackupData;

/**
 * A sight of the guide, or a user's own location (custom sight, sightType -1 in the database).
 */
public class Sight {

	// Length of the description shown while the guide is locked
	private static final int LITE_DESC_LENGTH = 300;

	/**
	 * View type in the pinned section list: -1 for a plain row, 0 or 1 for the section headers.
	 */
	public int sectionPosition = -1;

	private int id;
	private int sightId;
	private String name;
	private String sightDesc;
	private float locationLat;
	private float locationLon;
	private String imageCopyright;
	private String soundFilePath;
	private int mustSee;
	private int stamped;
	private int bookMarked;
	private int isBackedUp;
	private String dateTime;
	private int liked;
	private boolean customSight;
	private String type;
	private String image1;
	private String image2;
	private int localIndex;
	private boolean selected;

	public void setId(int id) {
		this.id = id;
	}

	public int getSightId() {
		return sightId;
	}

	public void setSightId(int sightId) {
		this.sightId = sightId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Never returns null: a missing description reads as "", so the length checks below are always
	 * safe to call.
	 */
	public String getSightDesc() {
		return sightDesc == null ? "" : sightDesc;
	}

	public void setSightDesc(String sightDesc) {
		this.sightDesc = sightDesc;
	}

	/**
	 * The opening of the description, cut at a word boundary, for the locked guide.
	 */
	public String getSightDescAsLite() {
		String desc = getSightDesc();
		// A description of exactly LITE_DESC_LENGTH characters is returned whole, without "...".
		if (desc.length() <= LITE_DESC_LENGTH) {
			return desc;
		}
		// Searches backwards from index 300. For a 400-character text whose last space at or
		// before 300 is at 297, the result is the first 297 characters plus "...".
		int end = desc.lastIndexOf(' ', LITE_DESC_LENGTH);
		// With no space (-1), or only a leading one (0), the cut falls at 300 itself rather than
		// yielding an empty opening.
		if (end <= 0) {
			end = LITE_DESC_LENGTH;
		}
		return desc.substring(0, end) + "...";
	}

	public float getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(float locationLat) {
		this.locationLat = locationLat;
	}

	public float getLocationLon() {
		return locationLon;
	}

	public void setLocationLon(float locationLon) {
		this.locationLon = locationLon;
	}

	public void setImageCopyright(String imageCopyright) {
		this.imageCopyright = imageCopyright;
	}

	public void setSoundFilePath(String soundFilePath) {
		this.soundFilePath = soundFilePath;
	}

	public int getMustSee() {
		return mustSee;
	}

	public void setMustSee(int mustSee) {
		this.mustSee = mustSee;
	}

	/**
	 * The flags are stored as ints, and only the value 1 counts as set. The same holds for stamped
	 * and bookMarked.
	 */
	public boolean isMustSee() {
		return mustSee == 1;
	}

	public void setStamped(int stamped) {
		this.stamped = stamped;
	}

	public boolean isStamped() {
		return stamped == 1;
	}

	public int getBookMarked() {
		return bookMarked;
	}

	public void setBookMarked(int bookMarked) {
		this.bookMarked = bookMarked;
	}

	public boolean isBookMarked() {
		return bookMarked == 1;
	}

	public int getIsBackedUp() {
		return isBackedUp;
	}

	public void setIsBackedUp(int isBackedUp) {
		this.isBackedUp = isBackedUp;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public boolean isCustomSight() {
		return customSight;
	}

	public void setCustomSight(boolean customSight) {
		this.customSight = customSight;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public void setLocalIndex(int localIndex) {
		this.localIndex = localIndex;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Reads from BackupData on every call, so each thumbnail lookup for a custom sight loads its
	 * photos again.
	 */
	public List<Photo> loadPhotos() {
		return BackupData.getInstance().loadPhotos(this);
	}

	/**
	 * The thumbnail: a guide sight's bundled image1, or a custom sight's first own photo (a file
	 * name under the custom images folder). Null when there is none.
	 */
	public String getThumbnailPath() {
		if (!customSight) {
			return image1;
		}
		// Photos with a null or empty file name are skipped, so the first usable photo gives the
		// thumbnail.
		for (Photo photo : loadPhotos()) {
			if (photo.getPhoto_file() != null && !photo.getPhoto_file().isEmpty()) {
				return photo.getPhoto_file();
			}
		}
		return null;
	}

	/**
	 * Shows the thumbnail, or the no-photo icon for a missing image or the placeholder
	 * "/attr/0000.jpg".
	 */
	public void setThumbForImageView(Context context, ImageView imageView) {
		String thumb = getThumbnailPath();
		Bitmap bitmap = null;
		// Matched with contains, so any path ending in the placeholder name also shows the
		// no-photo icon.
		if (thumb != null && !thumb.isEmpty() && !thumb.contains("/attr/0000.jpg")) {
			// A custom thumbnail is a bare file name resolved through Utils.getImagePath. A guide
			// image is read through getBitmapFromImages.
			if (customSight) {
				bitmap = ImageUtils.getBitmapFromFile(Utils.getImagePath(thumb));
			} else {
				bitmap = Utils.getBitmapFromImages(thumb);
			}
		}
		// A file that cannot be read leaves bitmap null and also falls back to the icon.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.img_no_photo_icon);
		}
	}

	/**
	 * Sights loaded by different queries are the same sight when their ids and kinds match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Sight)) {
			return false;
		}
		Sight other = (Sight) o;
		// Only sightId and the custom flag count. A custom sight and a guide sight with the same
		// sightId are different, whatever their other fields.
		return sightId == other.sightId && customSight == other.customSight;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, as HashSet and LinkedHashSet need. Example: sightId
		// 5 gives 156 when custom and 155 otherwise.
		return 31 * sightId + (customSight ? 1 : 0);
	}
}
