/*
 * Shows one custom location, looked up by the "sightId" intent extra: its name, its description, a
 * swipeable photo pager, the distance from the current location, and a small map with one marker.
 * The options menu offers three actions: switch the description text size, open the map screen, or
 * take a photo with CameraActivity. A new photo is saved through BackupData and appended to the
 * pager. photoFiles, photos, photoAdapter and viewPager are public and shared with
 * DeletePhotoClickListener, so all of them must stay in step with the pager pages. The static
 * forceRefresh flag makes onResume reload the sight.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.calvaza.android.guide.main.helpers.WalkInfoViewBaseActivity;
import com.calvaza.android.guide.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.CustomActionsMenuDialog;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listeners.PhotoItemClickListener;

public class CsLocViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener {

    /**
     * When this is true at onResume, the sight is reloaded and the flag is reset to false; because
     * it is static it can be set before the activity resumes.
     */
    public static boolean forceRefresh;

    /**
     * Read from the "sightId" extra, defaulting to 0; loadSight looks it up, and
     * showAttractionOnMap forwards it to SfgMapViewActivity.
     */
    public int sightId;
    public Sight sight;
    public ViewPager2 viewPager;
    public TextView indexText;
    /**
     * File names backing each pager page, in page order; getItemCount and togglePosition use its
     * size, and DeletePhotoClickListener removes entries by page index.
     */
    public ArrayList<String> photoFiles = new ArrayList<>();
    /**
     * Every Photo returned by loadPhotos, including ones with no file name, plus photos added from
     * the camera.
     */
    public List<Photo> photos = new ArrayList<>();
    public PhotoPagerAdapter photoAdapter;
    public AppPreferences preferences;
    /**
     * Current description size state; toggleTextSize persists it under "isTextSizeLarge".
     */
    public boolean textSizeLarge = false;
    public ImageView optionsButton;
    public SKMapViewHolder mapViewHolder;
    public SKMapSurfaceView mapSurfaceView;

    /**
     * Shared by the back arrow, the map area and the options icon, dispatching on view id; a
     * map-area tap opens the map without navigation.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivback) {
                onBackPressed();
            } else if (id == R.id.mapUpperLayout) {
                showAttractionOnMap(false);
            } else if (id == R.id.iv_options) {
                ShowActionsMenu(sight);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When MapUtils reports the map library failed, setup stops here, so no layout is set and
        // no views or listeners are bound.
        if (MapUtils.failedSKMapLibrary(this)) {
            return;
        }
        setContentView(R.layout.custom_loc_info);
        sightId = getIntent().getIntExtra("sightId", 0);
        Utils.printMsg("sightId# " + sightId);

        // With flagHideMenu set, the options icon, its label and the map hint are hidden and the
        // map area gets no click handler, leaving only the back arrow active.
        boolean flagHideMenu = getIntent().getBooleanExtra("flagHideMenu", false);

        indexText = findViewById(R.id.tvindex);

        optionsButton = findViewById(R.id.iv_options);
        if (flagHideMenu) {
            optionsButton.setVisibility(View.GONE);
            findViewById(R.id.optionsLabel).setVisibility(View.GONE);
            findViewById(R.id.map_hint).setVisibility(View.GONE);
            findViewById(R.id.mapUpperLayout).setOnClickListener(null);
        } else {
            optionsButton.setOnClickListener(clickListener);
            findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);

        }

        findViewById(R.id.ivback).setOnClickListener(clickListener);

        mapViewHolder = findViewById(R.id.map_surface_holder);
        preferences = new AppPreferences(this);

        // find views, execute queries ...
        loadSight();

        // Registered after loadSight, so sight has already been looked up when onSurfaceCreated
        // reads its coordinates.
        mapViewHolder.setMapSurfaceCreatedListener(this);
    }

    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();

        // Passing false reads the stored preference without flipping it, so a size chosen earlier
        // is applied again on every resume.
        toggleTextSize(false);

        // The distance is only written when a current location is known; otherwise the label keeps
        // whatever it showed before.
        Location currentLocation = Utils.getCurrentLocation();
        if (currentLocation != null) {
            showDistanceToSight(currentLocation);
        }
        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            forceRefresh = false;
            loadSight();
        }
    }

    public void onPause() {
        // The map holder is paused before the base class pauses.
        mapViewHolder.onPause();

        super.onPause();
    }

    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // The distance label is refreshed only when isLocationMoved reports a move, not on every
        // location update.
        if (isLocationMoved(location)) {
            showDistanceToSight(location);
        }
    }

    /**
     * Disables the options icon while the dialog is up so a second menu cannot be opened; the
     * dismiss listener re-enables it.
     */
    public void ShowActionsMenu(final Sight sight) {
        optionsButton.setEnabled(false);

        final CustomActionsMenuDialog dialog = new CustomActionsMenuDialog(this, sight, R.layout.custom_loc_actions_menu);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        TableRow increaseTextContainer = dialog.findViewById(R.id.increaseTextContainer);
        // Checks the field this.sight, not the parameter; the text-size row is shown only when
        // there is a description.
        if (this.sight.getSightDesc().length() != 0) {
            dialog.showDescriptionTextIcon(textSizeLarge);
            increaseTextContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.dismissDialog(dialog);
                    toggleTextSize(true);
                }
            });
            increaseTextContainer.setVisibility(View.VISIBLE);
        } else {
            increaseTextContainer.setVisibility(View.GONE);
        }

        // Directions opens the map screen with initNavigation set to true.
        dialog.findViewById(R.id.getDirections).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.dismissDialog(dialog);
                showAttractionOnMap(true);
            }
        });

        // Starts CameraActivity with request code 18, the same code onActivityResult checks for.
        dialog.findViewById(R.id.addPhotoButt).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.addPhotoButt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.dismissDialog(dialog);
                Intent intent = new Intent(getContext(), CameraActivity.class);
                startActivityForResult(intent, 18);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                optionsButton.setEnabled(true);
            }
        });
    }

    /**
     * Map surface callback: it builds the surface view, applies settings, centres on the sight
     * using 17 as the region's second argument when the guide is unlocked or 16 otherwise, then
     * adds the marker. Any exception is printed and swallowed, so the map can be left partly set
     * up.
     */
    public void onSurfaceCreated(SKMapViewHolder mapViewHolder) {
        try {
            mapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolder);
            applySettingsOnMapView();
            SKCoordinate coordinate = new SKCoordinate(sight.getLocationLat(), sight.getLocationLon());
            mapSurfaceView.changeMapVisibleRegion(new SKCoordinateRegion(coordinate, Upgrade.isGuideUnlocked() ? 17 : 16), false);

            initMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If mapViewHolder is null it is looked up again and re-registered for the surface callback
     * instead of applying settings; otherwise simple settings are applied to mapSurfaceView.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = findViewById(R.id.map_surface_holder);
            mapViewHolder.setMapSurfaceCreatedListener(this);
        } else {
            MapUtils.applySettingsOnMapSimple(mapSurfaceView);
        }
    }

    /**
     * With toggle true the stored size is flipped and committed, for example false becomes true
     * and the text is 21sp; with toggle false the stored value, defaulting to false, is read back
     * and the text is 18sp or 21sp.
     */
    public final void toggleTextSize(boolean toggle) {
        if (toggle) {
            textSizeLarge = !textSizeLarge;
            preferences.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
        } else {
            textSizeLarge = preferences.getData().getBoolean("isTextSizeLarge", false);
        }
        TextView tvDescription = findViewById(R.id.tvSightDescription);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, (textSizeLarge) ? 21 : 18);
    }

    /**
     * Rebuilds the screen content from storage; it replaces photoFiles with a fresh list and posts
     * a new adapter, so it can be called again on refresh.
     */
    public final void loadSight() {
        photoFiles = new ArrayList<>();
        viewPager = findViewById(R.id.view_pager);

        // getSight may return null, for example when no "sightId" extra was passed and 0 is looked
        // up; a toast is then shown and the activity finishes.
        sight = BackupData.getInstance(this).getSight(sightId);

        if (null == sight) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }

        TextView tvSightName = findViewById(R.id.tvSightName);
        tvSightName.setText(sight.getName());

        TextView tvSightDescription = findViewById(R.id.tvSightDescription);

        // An empty description hides the text view entirely.
        if (sight.getSightDesc().length() > 0) {
            tvSightDescription.setText(
                    sight.getSightDesc());
            tvSightDescription.setVisibility(View.VISIBLE);
        } else {
            tvSightDescription.setVisibility(View.GONE);
        }

        photos = sight.loadPhotos();
        // Only photos with a non-null file name get a pager page.
        for (int i = 0; i < photos.size(); i++) {
            String photo_file = photos.get(i).getPhoto_file();
            if (photo_file != null) {
                photoFiles.add(photo_file);
            }
        }
        // Deferred with post, so the adapter, which captures the pager's width and height in its
        // constructor, is created after the current UI pass instead of during onCreate.
        viewPager.post(this::initList);
        // Each page change updates the "n / total" label.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                togglePosition();
            }
        });
    }

    /**
     * Creates a new adapter on each call and then sets the label for the initially selected page.
     */
    private void initList() {
        photoAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoAdapter);
        togglePosition();
    }

    /**
     * Adds a marker for the single current sight; each annotation gets a small ImageView with the
     * MapUtils marker drawable and is added without animation, so mapSurfaceView must already
     * exist.
     */
    public final void initMarkers() {
        ArrayList<Sight> sights = new ArrayList<>();
        sights.add(sight);

        ArrayList<CustomAnnotation> annotList = new ArrayList<>();

        for (Sight currSight : sights) {
            CustomAnnotation annotation = CustomAnnotation.createAnnot(currSight);
            ImageView iv = MapUtils.createImageViewForAnnotSmall(this);
            iv.setImageDrawable(MapUtils.getMarkerDrawable(this, annotation));
            annotation.setImageView(iv);
            mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
            annotList.add(annotation);
        }
    }


    /**
     * Shows the placeholder "__.__" unless a location has been assigned and the sight is loaded;
     * otherwise it shows the formatted distance in kilometres between the given location and the
     * sight.
     */
    public void showDistanceToSight(Location location) {
        String distanceStr = "__.__";
        if (Utils.isLocationAssigned() && sight != null) {
            distanceStr = Utils.formatDistanceAwayString(GeoUtils.distanceKm(location.getLatitude(), location.getLongitude(), sight.getLocationLat(), sight.getLocationLon()));
        }
        try {
            TextView locDistance = findViewById(R.id.sight_distance);
            locDistance.setText(distanceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the guide unlocked this opens SfgMapViewActivity for this sight; otherwise it opens the
     * upgrade screen.
     */
    public void showAttractionOnMap(boolean initNavigation) {
        if (Upgrade.isGuideUnlocked()) {
            Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("sightId", sightId);
            intent.putExtra("initNavigation", initNavigation);
            startActivity(intent);
        } else {
            Utils.openUpgradeActivity(getContext(), true);
        }
    }

    /**
     * Shows a 1-based position only when there is more than one photo; for example page 0 of 3
     * shows "1 / 3", while one or zero photos hide the label.
     */
    public void togglePosition() {
        int photoIndex = viewPager.getCurrentItem();
        int photoCount = photoFiles.size();
        if (photoCount > 1) {
            indexText.setText(String.format("%s / %s", (photoIndex + 1), photoCount));
            indexText.setVisibility(View.VISIBLE);
        } else {
            indexText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code used when CameraActivity was started; the captured image name and path
        // are read from CameraActivity's static fields after imageUriProcess succeeds.
        if (requestCode == 18) {
            if (CameraActivity.imageUriProcess(this)) {
                // Add image to db
                int photoId = (int) BackupData.getInstance(getActivity()).addPhoto(sight, "",
                        CameraActivity.resImageName, null,
                        new File(CameraActivity.resImagePath).length()
                );
                // A positive id means the photo was stored; it is appended to both lists and the
                // pager jumps to the last page, for example from 2 photos to 3, showing "3 / 3".
                if (photoId > 0) {
                    photoFiles.add(CameraActivity.resImageName);
                    Photo photo = new Photo();
                    photo.setId(photoId);
                    photo.setPhoto_file(CameraActivity.resImageName);
                    photos.add(photo);
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                    viewPager.setCurrentItem(photoFiles.size() > 1 ? photoFiles.size() - 1 : 0);
                    togglePosition();
                    // Flags the manage screen and the walk info screens to reload, so they pick up
                    // the new photo.
                    CsLocManageActivity.refreshNeeded = true;
                    WalkInfoViewBaseActivity.forceRefresh = true;
                }
            }
        }
    }

    /**
     * Adapter with one page per entry in photoFiles; the crop size is taken once from the pager in
     * the constructor and is not updated if the pager is resized later.
     */
    public final class PhotoPagerAdapter extends RecyclerView.Adapter<PhotoPagerAdapter.PhotoViewHolder> {
        private final LayoutInflater inflater;
        private final int width;
        private final int height;

        public PhotoPagerAdapter() {
            this.inflater = (LayoutInflater)viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.width = viewPager.getWidth();
            this.height = viewPager.getHeight();
        }

        public PhotoPagerAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sight_images_frame_view, parent, false);
            return new PhotoViewHolder(view);
        }

        /**
         * Every page shows the delete button and its label; the delete tap and the image tap both
         * go to PhotoItemClickListener with the page position, passing 0 and 1 respectively.
         */
        public void onBindViewHolder(PhotoPagerAdapter.PhotoViewHolder holder, int position) {
            ImageView deleteButton = holder.deleteButton;
            deleteButton.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.deleteSightLabel).setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new PhotoItemClickListener(this, position, 0));

            try {
                // The image path comes from the file name; a load failure is printed, and a null
                // bitmap leaves the ImageView unchanged.
                String FilePath = Utils.getImagePath(photoFiles.get(position));
                Bitmap bitmap = ImageUtils.getBitmapFromFile(FilePath);

                if (bitmap != null) {
                    holder.imageView.setImageBitmap(ImageUtils.modifyBitmapCrop(bitmap, width, height));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.imageView.setOnClickListener(new PhotoItemClickListener(this, position, 1));
        }

        /**
         * The count follows photoFiles, so photos without a file name never get a page.
         */
        public int getItemCount() {
            return photoFiles.size();
        }

        /**
         * Caches the photo view and the delete button for each page.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder {
            public final ImageView imageView;
            public final ImageView deleteButton;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.sight_image);
                deleteButton = itemView.findViewById(R.id.deleteSightImg);
            }
        }
    }
}
