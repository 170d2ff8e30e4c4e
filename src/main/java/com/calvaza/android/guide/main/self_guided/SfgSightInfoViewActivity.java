/*
 * Shows one self-guided sight: its name, category and description in the chosen language, a photo
 * pager, the distance to the sight, a small map and an audio toolbar. The parallel lists photos
 * and imagePaths are the pager's shared state. onCreate fills them, the adapter reads both by
 * position, onActivityResult appends camera photos and DeletePhotoListener removes photos, each
 * followed by an adapter refresh and togglePosition. serviceBound guards the audio fields, which
 * are set on service connect and released by stopAudio or onDestroy. Map setup waits for the
 * surface-created callback.
 */
package com.calvaza.android.guide.main.self_guided;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.backup2.AppPreferences;
import app.backup2.BackupData;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Photo;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.main.helpers.CameraActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.AudioToolbar;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.AudioService;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import listeners.ImageClickListener;
import w2.ActionsMenuDismissListener;
import listeners.ActionsMenuClickListener;
import listeners.CancelDialogListener;
import listeners.PhotoPageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This is the activity which displays the information related to a sight in self guided tour
 */
public class SfgSightInfoViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener, AudioToolbar.Screen {

    /**
     * Code 0 means the sight's own text; refreshDescription loads a translation only for nonzero
     * codes. The language dialog maps English to 0, Spanish to 1, Russian to 2, French to 3 and
     * German to 4.
     */
    public static final int DEFAULT_LANGUAGE_CODE = 0;
    /**
     * Restored from the "LngCode" preference in onCreate and written back by setLanguageCode, so
     * the choice persists between openings.
     */
    public int languageCode = DEFAULT_LANGUAGE_CODE;
    public AppPreferences preferences;
    public Sight sight;

    public TextView descriptionText;
    /**
     * Language names available for this sight, matched by exact name in showLanguageDialog. When
     * the list is empty the actions menu hides the language button.
     */
    public List<String> languages;
    public ViewPager2 viewPager;
    /**
     * One entry per photo with a non-null file name, in the same order as photos; the adapter's
     * page count comes from this list.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * The sight's own image comes first with id 0, followed by saved user photos with their stored
     * ids. Id 0 marks the entry that has no delete button and is loaded from the bundled images.
     */
    public final ArrayList<Photo> photos = new ArrayList<>();
    /**
     * Stays null until the runnable posted in onCreate runs, which is why onActivityResult checks
     * it before notifying.
     */
    public PhotoPagerAdapter photoAdapter;
    public TextView positionText;
    /**
     * Mirrors the "isTextSizeLarge" preference; large text is 21 sp and normal text is 18 sp.
     */
    public boolean isTextSizeLarge = false;
    public int sightId;
    public SKMapSurfaceView mapSurface;
    public SKMapViewHolder mapViewHolder;
    public ImageView optionsButton;

    public AudioService audioService;
    /**
     * True between service connection and stopAudio or disconnection. onBackPressed,
     * showAttractionOnMap and onDestroy release audio only while it is set.
     */
    public boolean serviceBound;
    /**
     * Set true by changeParagraph and increaseSpeechSpeed, and false by playbackCompleted and
     * incomingPhoneCall.
     */
    public boolean isPlaying;
    /**
     * The plain description text, kept so that playbackCompleted can restore it after
     * highlightText replaced the view's content.
     */
    public String descriptionContent;
    public AudioToolbar audioToolbar;


    /**
     * Handles the back arrow, the map area (opens the full map without starting navigation) and
     * the options button.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivback) {
                onBackPressed();
            } else if (v.getId() == R.id.mapUpperLayout) {
                showAttractionOnMap(false);
            } else if (v.getId() == R.id.iv_options) {
                ShowActionsMenu(sight);
            }
        }
    };

    /**
     * Takes the service from the local binder once connected. serviceBound then lets stopAudio and
     * onDestroy release the service through this same connection.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AudioService.LocalBinder audioBinder = (AudioService.LocalBinder) binder;
            audioService = audioBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Built with this screen; it is unregistered either through audioToolbar.stop in stopAudio or
     * directly in onDestroy.
     */
    public final AudioService.AudioBroadcastReceiver audioReceiver = new AudioService.AudioBroadcastReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // skip the activity because of missed library
        if (MapUtils.failedSKMapLibrary(this)) return;

        setContentView(R.layout.sight_info);

        // A missing extra yields 0.
        sightId = getIntent().getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);

        // When set, the options button and map hint are hidden and the map area loses its click
        // handler, so neither the actions menu nor the full map can be opened.
        boolean flagHideMenu = getIntent().getBooleanExtra("flagHideMenu", false);
        positionText = findViewById(R.id.tvindex);
        optionsButton = findViewById(R.id.iv_options);
        if (flagHideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(clickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
        }
        findViewById(R.id.ivback).setOnClickListener(clickListener);
        audioToolbar = new AudioToolbar(this, this);
        mapViewHolder = findViewById(R.id.map_surface_holder);
        preferences = new AppPreferences(this);
        languageCode = preferences.getData().getInt("LngCode", DEFAULT_LANGUAGE_CODE);
        imagePaths = new ArrayList<>();
        viewPager = findViewById(R.id.view_pager);

        // If the sight is missing, a toast is shown and the screen finishes; the whole setup in
        // the else branch depends on a loaded sight.
        sight = BackupData.getInstance(this).getSight(sightId);
        if (sight == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
        } else {
            languages = BackupData.getInstance(this).loadLanguagesForSight(sightId);
            ((TextView) findViewById(R.id.tvSightName)).setText(sight.getName());
            ((TextView) findViewById(R.id.tvSightCategory)).setText(sight.getType());
            descriptionText = findViewById(R.id.tvSightDescription);
            refreshDescription();



            // The sight's own image is added first with id 0, so it always sits on page 0 ahead of
            // the stored photos.
            photos.clear();
            if (sight.getImage2() != null) {
                String downloadedImage = sight.getImage2();
                Photo photo = new Photo();
                photo.setId(0);
                photo.setPhoto_file(downloadedImage);
                photos.add(photo);
            }
            photos.addAll(sight.loadPhotos());

            // Entries whose file name is null are not added to imagePaths.
            for (int i = 0; i < photos.size(); i++) {
                String path_final = photos.get(i).getPhoto_file();
                Utils.printMsg("i:" + i + " pfile:" + path_final);
                if (path_final != null) {
                    imagePaths.add(path_final);
                }
            }
            // the adapter needs the laid out pager size
            viewPager.post(() -> {
                photoAdapter = new PhotoPagerAdapter();
                viewPager.setAdapter(photoAdapter);
                photoAdapter.notifyDataSetChanged();
                togglePosition();
            });
            // Registered here, before the posted adapter setup runs.
            viewPager.registerOnPageChangeCallback(new PhotoPageChangeListener(this));
        }

        // Runs whether or not the sight was found; onSurfaceCreated is called once the map surface
        // exists.
        mapViewHolder.setMapSurfaceCreatedListener(this);
    }

    @Override
    public void highlightText(CharSequence toPlay) {
        descriptionText.setText(toPlay);
    }

    @Override
    public void playbackCompleted(boolean previousAvailable, boolean nextAvailable) {
        isPlaying = false;
        descriptionText.setText(descriptionContent);
        audioToolbar.showState(false, previousAvailable, nextAvailable);
    }

    @Override
    public void changeParagraph(boolean previousAvailable, boolean nextAvailable) {
        isPlaying = true;
        audioToolbar.showState(true, previousAvailable, nextAvailable);
    }

    @Override
    public void incomingPhoneCall() {
        if (audioService != null && isPlaying) {
            isPlaying = false;
            audioService.pause();
            audioToolbar.showPlaying(false);
        }
    }

    @Override
    public void increaseSpeechSpeed(String speed) {
        if (!isPlaying) {
            // the service speaks on at the new speed
            isPlaying = true;
            audioToolbar.showPlaying(true);
        }
        // The speed string is shown with an x suffix; for example "1.5" becomes "1.5x".
        audioToolbar.speedLabel.setText(String.format(Locale.US, "%sx", speed));
    }

    @Override
    public void displayAudioToolbar(boolean previousAvailable, boolean nextAvailable) {
        changeParagraph(previousAvailable, nextAvailable);
        audioToolbar.bar.setVisibility(View.VISIBLE);
    }

    @Override
    public AudioService getAudioService() {
        return audioService;
    }

    /**
     * Closing the toolbar or leaving the screen stops listening: the service stops, and the screen unbinds and
     * unregisters its receiver.
     */
    @Override
    public void stopAudio() {
        // Cleared first so that a later onBackPressed or onDestroy does not stop or unbind the
        // service a second time.
        serviceBound = false;
        audioToolbar.stop(this, audioService, serviceConnection, audioReceiver);
        // Passing false twice restores the text and shows the toolbar with neither previous nor
        // next available.
        playbackCompleted(false, false);
    }

    @Override
    public void onPause() {
        // The map holder pauses before the activity's own pause.
        mapViewHolder.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapViewHolder.onResume();
        // Passing false reads the stored size without flipping it, so a change made in the menu is
        // reapplied on return.
        toggleTextSize(false);

        // Only a known location updates the distance here; later fixes arrive through
        // onLocationChanged.
        Location location = Utils.getCurrentLocation();
        if (location != null) {
            showDistanceToSight(location);
        }
    }

    /**
     * show the distance from the given location to the sight
     * set the distance to unavailable if it cannot be calculated
     */
   public void showDistanceToSight(Location currentLocation) {
        // This placeholder stays when no location has been assigned or no sight is loaded.
        String distanceAway = "__.__";
        // Is ready distance calculation
        if (Utils.isLocationAssigned() && sight != null) {
            double distance = GeoUtils.distanceKm(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    sight.getLocationLat(), sight.getLocationLon());
            distanceAway = Utils.formatDistanceAwayString(distance);
        }
        // Any error while looking up or setting the distance label is printed rather than thrown.
        try {
            TextView view = findViewById(R.id.sight_distance);
            view.setText(distanceAway);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowActionsMenu(Sight sight) {
        // The options button is disabled before the dialog is built.
        optionsButton.setEnabled(false);
        CustomActionsMenuDialog dialog = new CustomActionsMenuDialog(this, sight, R.layout.sight_actions_menu);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.showDescriptionTextIcon(isTextSizeLarge);
        // The last argument picks the action: 0 text size, 1 directions, 2 add photo, 3 listen, 4 language.
        dialog.findViewById(R.id.increaseTextContainer).setOnClickListener(new ActionsMenuClickListener(this, dialog, 0));
        dialog.findViewById(R.id.getDirections).setOnClickListener(new ActionsMenuClickListener(this, dialog, 1));
        dialog.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.addPhotoButt).setOnClickListener(new ActionsMenuClickListener(this, dialog, 2));
        dialog.findViewById(R.id.listenButt).setOnClickListener(new ActionsMenuClickListener(this, dialog, 3));
        // The language entry appears only when the sight has translations listed.
        if (!languages.isEmpty()) {
            dialog.findViewById(R.id.languageButt).setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.languageButt).setOnClickListener(new ActionsMenuClickListener(this, dialog, 4));
        }
        dialog.setOnDismissListener(new ActionsMenuDismissListener(this, 1));
    }

    public final void toggleTextSize(boolean changeSize) {
        // True flips the size and saves it, while false only reloads it; both apply 21 sp when
        // large and 18 sp otherwise.
        if (changeSize) {
            isTextSizeLarge = !isTextSizeLarge;
            // commit writes the preference synchronously before the size is applied.
            preferences.getEditor().putBoolean("isTextSizeLarge", isTextSizeLarge).commit();
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTextSizeLarge ? 21 : 18);
        } else {
            isTextSizeLarge = preferences.getData().getBoolean("isTextSizeLarge", false);
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTextSizeLarge ? 21 : 18);
        }
    }

    /**
     * Shows the sight name and description in the selected language
     */
    public final void refreshDescription() {
        Utils.printMsg("LngCode#" + languageCode);
        // The loaded sight is the default. With code 3 and a translation found, the translated
        // name and full text are shown; if getSightDetailsForTranslation returns null, the sight's
        // own text is used.
        Sight currentSight = sight;
        if (languageCode != 0) {
            Sight oneSight = BackupData.getInstance(this).getSightDetailsForTranslation(sightId, languageCode);
            if (oneSight != null) {
                currentSight = oneSight;
            }
        }
        // Without the unlock the sight's own text is shown only as lite, also where a chosen
        // language has no translation; translations always show the full text.
        if (!Upgrade.isGuideUnlocked() && currentSight == sight) {
            descriptionContent = currentSight.getSightDescAsLite();
        } else {
            descriptionContent = currentSight.getSightDesc();
        }
        ((TextView) findViewById(R.id.tvSightName)).setText(currentSight.getName());
        descriptionText.setText(descriptionContent);
    }

    /**
     * Saves the code before refreshing, so the description and the stored preference always agree.
     */
    public final void setLanguageCode(int nextLanguageCode) {
        languageCode = nextLanguageCode;
        preferences.getEditor().putInt("LngCode", languageCode).commit();
        refreshDescription();
    }

    public void showLanguageDialog() {
        // English and cancel are always wired; each other language is shown and wired only when
        // its name is in languages.
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_choose_language);

        dialog.show();
        View.OnClickListener dialogListener = view -> {
            // Every button closes the dialog first; the cancel id matches no branch, so it only
            // closes.
            dialog.dismiss();
            int id = view.getId();
            if (id == R.id.english_language) {
                setLanguageCode(DEFAULT_LANGUAGE_CODE);
            } else if (id == R.id.spanish_language) {
                setLanguageCode(1);
            } else if (id == R.id.russian_language) {
                setLanguageCode(2);
            } else if (id == R.id.french_language) {
                setLanguageCode(3);
            } else if (id == R.id.german_language) {
                setLanguageCode(4);
            }
        };
        dialog.findViewById(R.id.cancel_dialog).setOnClickListener(dialogListener);
        dialog.findViewById(R.id.english_language).setOnClickListener(dialogListener);

        // show and set listener to all available languages
        for (String language : languages) {
            switch (language) {
                case "Spanish":
                    dialog.findViewById(R.id.spanish_language).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.spanish_language_separator).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.spanish_language).setOnClickListener(dialogListener);
                    break;
                case "Russian":
                    dialog.findViewById(R.id.russian_language).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.russian_language_separator).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.russian_language).setOnClickListener(dialogListener);
                    break;
                case "French":
                    dialog.findViewById(R.id.french_language).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.french_language_separator).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.french_language).setOnClickListener(dialogListener);
                    break;
                case "German":
                    dialog.findViewById(R.id.german_language).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.german_language_separator).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.german_language).setOnClickListener(dialogListener);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's own back handling runs first, then any bound audio is stopped.
        super.onBackPressed();
        if (serviceBound) {
            stopAudio();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only together with the unbind, so both are assumed to be
        // set up together; the service stops with the screen.
        if (serviceBound) {
            audioService.stopService();
            unbindService(serviceConnection);
            unregisterReceiver(audioReceiver);
        }

        super.onDestroy();
    }

    /**
     * Pages come from imagePaths, while photos is read at the same position to decide deletion and
     * loading. It is created only after layout, inside the post in onCreate.
     */
    public final class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoViewHolder> {
        public LayoutInflater inflater;
        public int viewWidth;
        public int viewHeight;

        PhotoPagerAdapter() {
            // Width and height are cached once for cropping; read before layout, both would be 0.
            inflater = (LayoutInflater) viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewWidth = viewPager.getWidth();
            viewHeight = viewPager.getHeight();
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Only stored photos, with a nonzero id, get the delete button and label; the sight's
            // own image hides both.
            if (photos.get(holder.getAbsoluteAdapterPosition()).getId() != 0) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.deleteSightLabel).setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The position is read again at click time, so it reflects items
                            // shifted by earlier deletions. A stale position such as -1 makes get
                            // throw, and that exception is caught and printed.
                            Utils.printMsg("position@" + holder.getAbsoluteAdapterPosition());
                            Photo photo = photos.get(holder.getAbsoluteAdapterPosition());

                            AlertDialog.Builder builder = new AlertDialog.Builder(SfgSightInfoViewActivity.this, R.style.DialogTheme);
                            // Outside touches and back do not dismiss the dialog. The button
                            // labelled Delete runs DeletePhotoListener with the photo chosen here,
                            // and Cancel only closes the dialog.
                            builder.setTitle(null).setMessage("Are you sure to remove this photo?")
                                    .setCancelable(false)
                                    .setPositiveButton("Cancel", new CancelDialogListener())
                                    .setNegativeButton("Delete", new DeletePhotoListener(SfgSightInfoViewActivity.this, photo));
                            builder.create().show();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.deleteSightLabel).setVisibility(View.GONE);
            }
            try {
                // Either branch crops the decoded bitmap to the cached pager size before showing
                // it.
                Bitmap bmp_final = null;
                // The sight's own image (id 0) is loaded through getBitmapFromImages and the user's
                // photos through getImagePath.
                if (photos.get(position).getId() == 0) {
                    bmp_final = Utils.getBitmapFromImages(imagePaths.get(position));
                    bmp_final = ImageUtils.modifyBitmapCrop(bmp_final, viewWidth, viewHeight);
                    holder.image.setImageBitmap(bmp_final);
                } else {
                    // User photos are decoded from the file path that getImagePath builds from the
                    // stored name. A null result leaves the image view unchanged.
                    Bitmap bitmap = ImageUtils.getBitmapFromFile(Utils.getImagePath(imagePaths.get(position)));
                    if (bitmap != null) {
                        bmp_final = ImageUtils.modifyBitmapCrop(bitmap, viewWidth, viewHeight);
                        holder.image.setImageBitmap(bmp_final);
                    }
                }

            } catch (Exception ex) {
                // Load failures are printed, and the click listener below is still set.
                ex.printStackTrace();
            }
            holder.image.setOnClickListener(new ImageClickListener(this, position, 1));
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The page is inflated against the parent for its layout parameters but not attached,
            // since the pager attaches it.
            View view = inflater.inflate(R.layout.sight_images_frame_view, parent, false);
            return new PhotoViewHolder(view);
        }

        /**
         * Holds the image and delete views looked up once per inflated page.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder{
            public final ImageView image;
            public final ImageView deleteButton;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.sight_image);
                deleteButton = itemView.findViewById(R.id.deleteSightImg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 18 is handled, and a photo is stored only when imageUriProcess reports
        // success.
        if (requestCode == 18) {
            if (CameraActivity.imageUriProcess(this)) {

                // The new photo is stored with an empty first text value, the saved file name and
                // the byte length of the file at resImagePath. A non-positive id means nothing is
                // appended.
                int photoId = (int) BackupData.getInstance(getActivity()).addPhoto(sight, "", CameraActivity.resImageName, null, (new File(CameraActivity.resImagePath)).length());
                if (photoId > 0) {
                    // Both parallel lists receive the same file name, so the adapter can pair them
                    // by position.
                    imagePaths.add(CameraActivity.resImageName);

                    Photo photo = new Photo();
                    photo.setId(photoId);
                    photo.setPhoto_file(CameraActivity.resImageName);
                    photos.add(photo);

                    // The adapter may still be null if the posted setup has not run yet.
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    // The pager jumps to the newly added last page; with 3 images before the add,
                    // the size becomes 4 and page 3 is selected.
                    viewPager.setCurrentItem(imagePaths.size() > 1 ? imagePaths.size() - 1 : 0);
                    togglePosition();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // The distance is refreshed only when isLocationMoved accepts the new location.
        if (isLocationMoved(location)) {
            showDistanceToSight(location);
        }
    }

    public void showAttractionOnMap(boolean initNavigate) {
        // Audio stops before leaving, whether the map or the upgrade screen opens next.
        if (serviceBound) {
            stopAudio();
        }
        if (Upgrade.isGuideUnlocked()) {
            // The sight id and navigation flag are passed as the "sightId" and "initNavigation"
            // extras. Without the unlock, the upgrade screen opens instead.
            final Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("sightId", sightId);
            intent.putExtra("initNavigation", initNavigate);
            startActivity(intent);
        } else {
            Utils.openUpgradeActivity(getContext(), true);
        }
    }

    public final void initMarkers() {
        // The marker loop runs over a one-element list holding this sight.
        ArrayList<Sight> sights = new ArrayList<>();
        sights.add(sight);

        ArrayList<CustomAnnotation> annots = new ArrayList();
        for (Sight sight : sights) {
             CustomAnnotation annot = CustomAnnotation.createAnnot(sight);
             // Each annotation gets a small image view showing its marker drawable, and is added
             // to the surface without animation.
             ImageView imageView = MapUtils.createImageViewForAnnotSmall(this);
             Drawable markerDrawable = MapUtils.getMarkerDrawable(this, annot);
             imageView.setImageDrawable(markerDrawable);
             annot.setImageView(imageView);
             mapSurface.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
             annots.add(annot);
       }
    }

    public void applySettingsOnMapView() {
        // When called from onSurfaceCreated, the holder from onCreate is already set, so that path
        // applies the simple map settings to the new surface.
        if (mapViewHolder == null) {
            // create map surface via XML file setup
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
        } else {
            // update map surface settings
            MapUtils.applySettingsOnMapSimple(mapSurface);
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        try {
            // The surface must exist before settings, region and markers are applied, which is why
            // these steps follow in this order.
            mapSurface = MapUtils.initMapSurfaceView(mapHolder);
            applySettingsOnMapView();

            SKCoordinate coord = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());
            // The map centres on the sight at zoom 17 when the guide is unlocked and at 16
            // otherwise. Any failure in this setup is printed.
            int zoom = Upgrade.isGuideUnlocked() ? 17 : 16;
            SKCoordinateRegion region = new SKCoordinateRegion(coord, zoom);
            mapSurface.changeMapVisibleRegion(region, false);
            initMarkers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void togglePosition() {
        // For 2 or more images the label is 1-based; page index 0 of 3 shows "1 / 3". With 1 or 0
        // images the label is hidden.
        int currentItem = viewPager.getCurrentItem();
        int count = imagePaths.size();
        if (count > 1) {
            positionText.setText(currentItem + 1 + " / " + count);
            positionText.setVisibility(View.VISIBLE);
        } else {
            positionText.setVisibility(View.GONE);
        }
    }

}
