package com.calvaza.android.account.entity;

/**
 * A recorded track in a backup ("post_user_tracks"). Field names match the JSON keys.
 */
public class PostUserTrack {

	private int pack_id;
	private int tr_id;
	private TrInfo tr_info;
	private String unix_time;

	public int getPack_id() {
		return pack_id;
	}

	public int getTr_id() {
		return tr_id;
	}

	public TrInfo getTr_info() {
		return tr_info;
	}

	public String getUnix_time() {
		return unix_time;
	}

	/**
	 * The track's name, path (rows of [longitude, latitude]) and photos.
	 */
	public static class TrInfo {

		private String tr_name;
		/**
		 * Longitude comes first in each row, the reverse of the SKCoordinate(latitude, longitude)
		 * order that City uses.
		 */
		private float[][] path;
		private TrackImages[] images;

		public String getTr_name() {
			return tr_name;
		}

		public float[][] getPath() {
			return path;
		}

		public TrackImages[] getImages() {
			return images;
		}
	}
}
