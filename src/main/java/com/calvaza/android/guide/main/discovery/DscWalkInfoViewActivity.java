/*
 * Shows one discovery walk, chosen by the "tourId" extra, as its name, its description, a pager of
 * gallery images with a position counter, and a small map with the walk's path. The tour and
 * gallery come from BackupData in initWalkInfo. The map surface listener is attached only after
 * that, so onSurfaceCreated finds the tour already loaded. An options dialog lets the user enlarge
 * the description (saved in preferences), open the full map screen, or hear the description
 * through a bound AudioService. The service's callbacks drive the audio toolbar and swap the
 * description between highlighted and plain text.
 */
package com.calvaza.android.guide.main.discovery;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.backup2.AppPreferences;
import app.backup2.BackupData;
import listeners.ImageClickListener;
import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.City;
import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.AudioToolbar;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.util.AudioService;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DscWalkInfoViewActivity extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener, AudioToolbar.Screen {
    /**
     * Gallery image file names in gallery order; both the pager adapter and the position counter
     * use its size.
     */
    public ArrayList imagePaths = new ArrayList();
    public SKMapViewHolder mapHolder;
    public TextView descriptionView, nameView, indexView;
    public SKMapSurfaceView mapSurface;
    public ViewPager2 pager;
    /**
     * Falls back to 0 when the launching intent has no "tourId" extra.
     */
    public int tourId;
    public AppPreferences settings;
    /**
     * Mirrors the "isTextSizeLarge" preference: it is reloaded on every resume and flipped from
     * the options menu.
     */
    public boolean textSizeLarge = false;
    public Tour tour;
    public ImageView optionsButton;
    /**
     * Set while speech is active, so speed changes and incoming calls know whether the toolbar and
     * service need updating.
     */
    public boolean isPlaying;
    public String tourDescription;
    public static final int DEFAULT_POSITION = 0;

    public List<DiscoveryGallery> galleries;

    // Kept, so that the screen can register it while listening and unregister it after.
    public final AudioService.AudioBroadcastReceiver audioReceiver = new AudioService.AudioBroadcastReceiver(this);
    public AudioService audioService;
    public boolean serviceBound;
    public AudioToolbar audioToolbar;

    /**
     * serviceBound is set when the audio service connects and cleared when it disconnects.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = ((AudioService.LocalBinder) binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the map library check fails, setup stops before any layout is set, so none of the
        // view fields are assigned.
        if (MapUtils.failedSKMapLibrary(this)) {
            return;
        }

        setContentView(R.layout.discovery_walk_info);
        tourId = getIntent().getIntExtra("tourId", 0);
        Utils.printMsg("tourId#" + tourId);
        optionsButton = findViewById(R.id.iv_options);
        optionsButton.setOnClickListener(clickListener);
        findViewById(R.id.ivback).setOnClickListener(clickListener);
        findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
        audioToolbar = new AudioToolbar(this, this);
        descriptionView = findViewById(R.id.dsc_info);
        nameView = findViewById(R.id.dsc_name);
        indexView = findViewById(R.id.tvindex);
        mapHolder = findViewById(R.id.map_surface_holder);
        mapHolder.setOnClickListener(clickListener);
        settings = new AppPreferences(this);
        initWalkInfo();
        // Attached after initWalkInfo so that onSurfaceCreated can read tour's path.
        mapHolder.setMapSurfaceCreatedListener(this);
    }


    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_options) {
                ShowActionsMenu(tour);
            } else if (view.getId() == R.id.ivback) {
                onBackPressed();
            } else if (view.getId() == R.id.mapUpperLayout) {
                showTourOnMap();
            }
        }
    };

    /**
     * The options button stays disabled while the dialog is up and is re-enabled by the dismiss
     * listener, so repeated taps cannot stack dialogs.
     */
    public void ShowActionsMenu(final Tour tour) {
        optionsButton.setEnabled(false);
        final CustomActionsMenuDialog menuDialog = new CustomActionsMenuDialog(this, tour, R.layout.tour_actions_menu);
        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
        // The dialog's text-size icon reflects the size currently in use.
        menuDialog.showDescriptionTextIcon(textSizeLarge);

        menuDialog.findViewById(R.id.increaseTextContainer).setOnClickListener(v -> {
            Utils.dismissDialog(menuDialog);
            // true means flip the size and save it, rather than reload it.
            toggleTextSize(true);
        });

        menuDialog.findViewById(R.id.getDirections).setOnClickListener(v -> {
            Utils.dismissDialog(menuDialog);
            showTourOnMap();
        });

        menuDialog.findViewById(R.id.listenButt).setOnClickListener(v -> {
            Utils.dismissDialog(menuDialog);
            // Passing serviceConnection lets the binding set audioService and serviceBound when
            // the service connects.
            AudioToolbar.listen(this, tourDescription, serviceConnection, audioReceiver);
        });
        menuDialog.setOnDismissListener(dialog -> optionsButton.setEnabled(true));
    }

    public void initWalkInfo() {
        imagePaths = new ArrayList();
        pager = findViewById(R.id.view_pager);
        // A missing tour shows a toast and closes the screen before any view text is set.
        tour = BackupData.getInstance(this).loadDiscoveryTour(tourId);
        if (tour == null) {
            Utils.showToast(DscWalkInfoViewActivity.this, R.string.not_found);
            finish();
            return;
        }
        Utils.printMsg("tourId@" + tourId);
        galleries = BackupData.getInstance(this).getDiscoveryWalkGallery(tourId);
        tourDescription = tour.getTourDescription();
        descriptionView.setText(tourDescription);
        nameView.setText(tour.getTourName());
        // With an empty gallery the pager gets no adapter and no page callback.
        if ((galleries.size() < 1)) {
            return;
        }
        for (DiscoveryGallery one : galleries) {
            imagePaths.add(one.getG_img_file());
        }
        // Posted so the adapter is built after the pager is laid out; SightImagesAdapter reads the
        // pager's width and height when constructed, and these are 0 before layout.
        pager.post(this::configureViewPager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int index) {
                togglePosition(index);
            }
        });

    }

    /**
     * Attaches the adapter and shows the counter for the first image; it is skipped when there are
     * no image paths.
     */
    private void configureViewPager() {
        if (imagePaths.size() == 0) {
            return;
        }
        SightImagesAdapter imageAdapter = new SightImagesAdapter();
        pager.setAdapter(imageAdapter);

        //set the current image index
        try {
            pager.setCurrentItem(0, false);
            togglePosition(DEFAULT_POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If mapHolder is missing, it is looked up and the listener re-registered, and settings are
     * applied on the next surface creation instead of now.
     */
    public void applySettingsOnMapView() {
        if (mapHolder == null) {
            mapHolder = findViewById(R.id.map_surface_holder);
            mapHolder.setMapSurfaceCreatedListener(this);
            return;
        }
        MapUtils.applySettingsOnMapSimple(mapSurface);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Leaving the screen, by back too, stops listening.
     */
    @Override
    public void onDestroy() {
        // Only a bound service is stopped; otherwise there is nothing to unbind.
        if (serviceBound) {
            stopAudio();
        }
        super.onDestroy();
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
        // Cleared first, so later checks in onDestroy or showTourOnMap do not run stopAudio again.
        serviceBound = false;
        audioToolbar.stop(this, audioService, serviceConnection, audioReceiver);
        // Restores the plain description and shows the toolbar as stopped, with no previous or
        // next paragraph.
        playbackCompleted(false, false);
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        try {
            mapSurface = MapUtils.initMapSurfaceView(skMapViewHolder);
            applySettingsOnMapView();
            // A walk with path points gets its route drawn and the view fitted to them; an empty
            // path centres the map on the current city at its zoom. Any exception is only printed,
            // leaving the map as it is.
            if (tour.getPath().size() > 0) {
                MapUtils.drawRoute(mapSurface, tour.getPath());
                MapUtils.fitMapToMarkerList(mapSurface, tour.getPath());
            } else {
                City city = Utils.getCurrentCity();
                mapSurface.changeMapVisibleRegion(new SKCoordinateRegion(city.getSKCoordinate(), city.getCenterZoom()), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        mapHolder.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapHolder.onResume();
        // Reloads the saved size, so a change made elsewhere shows when the screen returns.
        toggleTextSize(false);
    }

    /**
     * With newChange it flips textSizeLarge and commits it; without, it reads the saved value,
     * defaulting to false. The description is then set to 21sp if large, else 18sp.
     */
    public final void toggleTextSize(boolean newChange) {
        if (newChange) {
            textSizeLarge = !textSizeLarge;
            settings.getEditor().putBoolean("isTextSizeLarge", textSizeLarge).commit();
        } else {
            textSizeLarge = settings.getData().getBoolean("isTextSizeLarge", false);
        }
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeLarge ? 21 : 18);
    }

    /**
     * Speech is stopped before leaving. The full map screen opens with the same tourId only when
     * the guide is unlocked; otherwise the upgrade screen opens.
     */
    public void showTourOnMap() {
        if (serviceBound) {
            stopAudio();
        }
        if (Upgrade.isGuideUnlocked()) {
            Intent intent = new Intent(this, DscMapViewActivity.class);
            intent.putExtra("tourId", tourId);
            startActivity(intent);
        } else {
            Utils.openUpgradeActivity(getContext(), true);
        }
    }

    /**
     * The counter is 1-based: page index 2 of 5 images shows "3 / 5". It is hidden when there are
     * zero or one images.
     */
    public void togglePosition(int position) {
        int imageCount = imagePaths.size();
        if (imageCount > 1) {
            indexView.setText((position + 1) + " / " + imageCount);
            indexView.setVisibility(View.VISIBLE);
        } else {
            indexView.setVisibility(View.GONE);
        }
    }

    @Override
    public void playbackCompleted(boolean previousAvailable, boolean nextAvailable) {
        isPlaying = false;
        descriptionView.setText(tourDescription);
        audioToolbar.showState(false, previousAvailable, nextAvailable);
    }

    @Override
    public void changeParagraph(boolean previousAvailable, boolean nextAvailable) {
        isPlaying = true;
        audioToolbar.showState(true, previousAvailable, nextAvailable);
    }

    @Override
    public void highlightText(CharSequence cs) {
        // Replaces the description with the styled text of the paragraph being spoken.
        descriptionView.setText(cs);
    }

    @Override
    public void increaseSpeechSpeed(String newSpeed) {
        // Changing speed while stopped marks playback as running again and switches the toolbar to
        // playing.
        if (!isPlaying) {
            // the service speaks on at the new speed
            isPlaying = true;
            audioToolbar.showPlaying(true);
        }

        // Locale.US keeps the label format fixed; "1.5" becomes "1.5x".
        String newSpeedText = String.format(Locale.US, "%sx", newSpeed);
        audioToolbar.speedLabel.setText(newSpeedText);
    }

    @Override
    public void incomingPhoneCall() {
        // Pauses only when a service exists and speech is running, so a call while stopped changes
        // nothing.
        if (audioService != null && isPlaying) {
            isPlaying = false;
            audioService.pause();
            audioToolbar.showPlaying(false);
        }
    }

    @Override
    public void displayAudioToolbar(boolean previousAvailable, boolean nextAvailable) {
        // Marks playback as running and updates the toolbar buttons before making the bar visible.
        changeParagraph(previousAvailable, nextAvailable);
        audioToolbar.bar.setVisibility(View.VISIBLE);
    }

    /**
     * Pager adapter that crops each gallery image to the pager's size, which is captured when the
     * adapter is created.
     */
    public final class SightImagesAdapter extends RecyclerView.Adapter<SightImagesAdapter.SightImageViewHolder> {
        public LayoutInflater inflater = (LayoutInflater) pager.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        public int imageWidth, imageHeight;

        public SightImagesAdapter() {
            if (imageWidth == 0) {
                imageWidth = pager.getWidth();
                imageHeight = pager.getHeight();
            }

        }

        @Override
        public SightImagesAdapter.SightImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View photoItemView = inflater.inflate(R.layout.sight_images_frame_view, parent, false);
            return new SightImagesAdapter.SightImageViewHolder(photoItemView);
        }

        @Override
        public void onBindViewHolder(SightImagesAdapter.SightImageViewHolder viewHolder, int position) {
            // The placeholder goes in first, so a recycled holder whose image fails to load shows
            // it instead of the previous picture.
            viewHolder.image.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.img_no_photo_wide));
            // The item layout includes a delete button, which this read-only gallery keeps
            // invisible.
            viewHolder.deleteButton.setVisibility(View.INVISIBLE);
            try {
                Bitmap imageMap = Utils.getBitmapFromImages((String) imagePaths.get(position));
                Bitmap scaledImage = ImageUtils.modifyBitmapCrop(imageMap, imageWidth, imageHeight);
                viewHolder.image.setImageBitmap(scaledImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.image.setOnClickListener(new ImageClickListener(this, position, 0));
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public final class SightImageViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image, deleteButton;

            public SightImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.sight_image);
                deleteButton = itemView.findViewById(R.id.deleteSightImg);

            }
        }
    }
}
