/*
 * Gathers the seven sections of a retrieved backup into one object, each section a list of that
 * section's entity class, read through getters. A caller restoring a kind of data must check its
 * list for null first, because an absent section is null rather than empty.
 */
package com.calvaza.android.account.entity;

import java.util.ArrayList;

/**
 * A retrieved backup. Field names match the section keys of the backup JSON; a section the
 * backup does not hold stays null.
 */
public class RetrieveBackupEntity {

	private ArrayList<PostTakenVisit> post_taken_visits;
	private ArrayList<PostCustomSightLocation> post_cs_locations;
	private ArrayList<PostCustomSightTour> post_cs_tours;
	private ArrayList<PostStampVisit> post_stamp_visits;
	private ArrayList<PostBookmark> post_bookmarks;
	private ArrayList<PostUserTrack> post_user_tracks;
	private ArrayList<PostPersonalPhotos> post_personal_photos;

	/**
	 * Each getter returns the list itself, so a caller's changes to it are seen by later calls.
	 */
	public ArrayList<PostTakenVisit> getPost_taken_visits() {
		return post_taken_visits;
	}

	public ArrayList<PostCustomSightLocation> getPost_cs_locations() {
		return post_cs_locations;
	}

	public ArrayList<PostCustomSightTour> getPost_cs_tours() {
		return post_cs_tours;
	}

	public ArrayList<PostStampVisit> getPost_stamp_visits() {
		return post_stamp_visits;
	}

	public ArrayList<PostBookmark> getPost_bookmarks() {
		return post_bookmarks;
	}

	public ArrayList<PostUserTrack> getPost_user_tracks() {
		return post_user_tracks;
	}

	public ArrayList<PostPersonalPhotos> getPost_personal_photos() {
		return post_personal_photos;
	}
}
