/*
 * Shows one walk: it loads a Tour by the "tourId" intent extra from BackupData and fills in the
 * name, a sights/duration/distance line, a description that can collapse behind a "read more"
 * link, and a list of its sights. onCreate binds the views, runs initWalkInfo and registers for
 * map surface creation. When the surface is ready, onSurfaceCreated draws the route and numbered
 * pins. A finished route calculation fills in a missing distance and duration and saves the tour.
 * The audio callbacks share isPlaybackActive, serviceBound and the description view with the
 * collapse logic, which keeps its own state in isCollapsed, collapsedMaxLines and readMoreLabel.
 */
package com.calvaza.android.guide.main.helpers;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Tour;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.guide.attractions.SightListAdapter;
import com.calvaza.android.guide.main.MainActivity;
import com.calvaza.android.guide.main.custom_walk.CWBaseActivity;
import com.calvaza.android.guide.main.custom_walk.CsLocViewActivity;
import com.calvaza.android.guide.main.custom_walk.CsWalkInfoViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgMapViewActivity;
import com.calvaza.android.guide.main.self_guided.SfgSightInfoViewActivity;
import com.calvaza.android.u33.R;
import com.calvaza.android.ui.AudioToolbar;
import com.calvaza.android.ui.CustomActionsMenuDialog;
import com.calvaza.android.ui.InterstitialAdMob;
import com.calvaza.android.util.AudioService;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteJsonAnswer;
import com.zentatec.ngx.routing.SKRouteListener;
import com.zentatec.ngx.routing.SKViaPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.backup2.AppPreferences;
import app.backup2.BackupData;
import w2.ActionsMenuClickListener;
import w2.ActionsMenuDismissListener;
import w2.EditTourClickListener;

public class WalkInfoViewBaseActivity  extends AppCompatActivityLocationBase implements SKMapSurfaceCreatedListener, SKRouteListener, AudioToolbar.Screen

{
    /**
     * Label that the layout pass in makeTextViewResizable adds after the trimmed text; it is
     * copied from that method's readMoreLabel argument on each call.
     */
    public String moreText;
    public TextView tourNameView, tourDurationView;
    public ImageView optionsButton;
    /**
     * Read from the intent in onCreate and defaults to 0 when the extra is absent; initWalkInfo
     * looks the tour up by it.
     */
    public int tourId;
    /**
     * Set from the tour in initializeRecyclerView; showSight and showTourDistance index into it or
     * take its size, so initWalkInfo must have filled it first.
     */
    public List<Sight> sights;
    public Tour tour;
    public RecyclerView sightsRecyclerView;
    public TextView readMoreTextView, tourDescriptionView;
    public TextView clickableTextView;
    /**
     * Line limit read by the layout listener: 0 keeps only the first line, a positive value trims
     * at that line, and -1 (expanded) shows everything.
     */
    public int maxLines;
    public String readMoreLabel = "";// == read more or read less...
    /**
     * Holds 4 while collapsed and -1 while expanded; the clickable span swaps it.
     */
    public int collapsedMaxLines = 4;
    public boolean isCollapsed = true;
    public NestedScrollView scrollView;
    public SKMapSurfaceView mapSurfaceView;
    public SKMapViewHolder mapViewHolder;
    public SightListAdapter attractionsAdapter;

    /**
     * Built with this screen and handed to AudioToolbar.stop together with serviceConnection when
     * listening ends.
     */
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

    /**
     * One listener is shared by the options button, the back button and the map header, and it
     * dispatches on the clicked view's id.
     */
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
    public boolean isTextSizeLarge = false;
    /**
     * The first trim uses the line end as it is; every later trim in this activity cuts 4 more
     * characters, because nothing resets this flag.
     */
    public boolean hasTrimmedOnce = false;
    /**
     * Static flag that makes onResume reload the tour once; onCreate and onResume clear it.
     */
    public static boolean forceRefresh;
    public AppPreferences preferences;

    public boolean isPlaybackActive;

    /**
     * Disables the options button before the dialog opens and passes this activity to each
     * listener. Codes 0, 1 and 2 select the text size, directions and listen actions. The text
     * size entry is wired only for tours that are not custom.
     */
    public void ShowActionsMenu(Tour tour) {
        optionsButton.setEnabled(false);
        final CustomActionsMenuDialog actionsDialog = new CustomActionsMenuDialog(this, tour, R.layout.tour_actions_menu);
        if (!actionsDialog.isShowing())
            actionsDialog.show();

        if (tour.isCustomTour()) {
            // the text size option is not offered for custom tours
        } else {
            // text size button
            actionsDialog.showDescriptionTextIcon(this.isTextSizeLarge);
            actionsDialog.findViewById(R.id.increaseTextContainer).setOnClickListener(new ActionsMenuClickListener(this, actionsDialog, 0));
        }

        // for directions (maps)
        actionsDialog.findViewById(R.id.getDirections).setOnClickListener(new ActionsMenuClickListener(this, actionsDialog, 1));
        actionsDialog.findViewById(R.id.listenButt).setOnClickListener(new ActionsMenuClickListener(this, actionsDialog, 2));

        // edit this tour
        actionsDialog.findViewById(R.id.editButtContainer).setOnClickListener(new EditTourClickListener(this, actionsDialog, tour));

        actionsDialog.setOnDismissListener(new ActionsMenuDismissListener(this, 0));
    }



    /**
     * Draws the route through the given via points with the false flag of
     * MapUtils.ShowOfflineRoute.
     */
    public void ShowOfflineRouteForTour(SKMapSurfaceView mapView, List<SKViaPoint> routePoints) {
        MapUtils.ShowOfflineRoute(mapView, routePoints, false);
    }

    /**
     * Copies the spanned text and puts a clickable span over the first occurrence of readMoreText;
     * if the label is not in the text, the copy is returned without a span. viewMore is the
     * isCollapsed value passed in, so a tap while collapsed (viewMore true) expands: maxLines
     * becomes -1 and the label becomes "read less". The next layout pass then appends that label
     * to the full text.
     */
    public SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv, final String readMoreText, final boolean viewMore) {
        clickableTextView = tv;
        String plainText = strSpanned.toString();
        SpannableStringBuilder clickableTextSPB = new SpannableStringBuilder(strSpanned);
        ClickableSpan clickableSpan;

        if (plainText.contains(readMoreText)) {
            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Reloads the full description from the tour, because the view currently holds
                    // the trimmed text.
                    String newtext = tour.getTourDescription().replace(System.lineSeparator(), "<br/>");
                    clickableTextView.setLayoutParams(clickableTextView.getLayoutParams());
                    clickableTextView.setText(Utils.HtmlToSpanned(newtext), TextView.BufferType.SPANNABLE);
                    // Stores the full description in the tag, since makeTextViewResizable only
                    // sets the tag when it is null.
                    readMoreTextView.setTag(tour.getTourDescription());
                    clickableTextView.invalidate();
                    if (viewMore) {
                        isCollapsed = false;
                        collapsedMaxLines = -1;
                        readMoreLabel = getString(R.string.read_less);
                    } else {
                        isCollapsed = true;
                        collapsedMaxLines = 4;
                        readMoreLabel = getString(R.string.read_more);
                    }
                    makeTextViewResizable(clickableTextView, collapsedMaxLines, readMoreLabel, isCollapsed);

                    // Collapsing scrolls back to the top, and expanding stops any nested scroll in
                    // progress.
                    if (isCollapsed)
                        scrollView.smoothScrollTo(0, 0);
                    else scrollView.stopNestedScroll();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#d5483c"));
                }
            };

            // Example: in "abc... Read more" with the label "Read more", the span covers indexes 7
            // to 16.
            clickableTextSPB.setSpan(clickableSpan, plainText.indexOf(readMoreText), plainText.indexOf(readMoreText) + readMoreText.length(), 0);
        }
        return clickableTextSPB;
    }

    /**
     * A menu action flips the size and commits it to preferences at once. Any other call only
     * reads the saved value, which defaults to false. The description is then set to 21sp when
     * large and 18sp otherwise.
     */
    public void applyDescriptionTextSize(boolean isMenuAction) {
        if (isMenuAction) {
            isTextSizeLarge = !isTextSizeLarge; //if true it will set false, if false it will set to true. Just reverse the current condition.
            preferences.getEditor().putBoolean("isTextSizeLarge", isTextSizeLarge).commit();
        } else {
            isTextSizeLarge = preferences.getData().getBoolean("isTextSizeLarge", false);
        }

        float desiredTextSize = isTextSizeLarge ? 21 : 18; // desired text size
        tourDescriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, desiredTextSize); // set the text size

    }

    /**
     * When the holder is missing, this only looks it up and registers for surface creation, then
     * returns without applying settings. onSurfaceCreated calls it with the holder already set, so
     * there the settings are applied.
     */
    public void applySettingsOnMapView() {
        if (mapViewHolder == null) {
            mapViewHolder = this.findViewById(R.id.map_surface_holder);
            // listen for map surface creation
            setMapActionListeners();
            return;
        }

        MapUtils.applySettingsOnMapSimple(mapSurfaceView);
    }

    // AudioBroadcastReceiver
    @Override
    public void changeParagraph(boolean previousAvailable, boolean nextAvailable) {
        // Marks playback as running and shows the toolbar as playing, with the previous and next
        // buttons enabled as given.
        this.isPlaybackActive = true;
        audioToolbar.showState(true, previousAvailable, nextAvailable);
    }

    @Override
    public void displayAudioToolbar(boolean previousAvailable, boolean nextAvailable) {
        changeParagraph(previousAvailable, nextAvailable);
        audioToolbar.bar.setVisibility(View.VISIBLE);
    }


    @Override
    public void highlightText(CharSequence paragraph) {
        // Replaces the description with the paragraph sent by the service; playbackCompleted
        // restores the normal text through showTourDescription.
        tourDescriptionView.setText(paragraph);
    }

    @Override
    public void increaseSpeechSpeed(String speed) {
        // A speed change while paused puts the toolbar back in the playing state. The label uses
        // Locale.US, so "1.5" shows as "1.5x" whatever the device locale.
        if (!this.isPlaybackActive) {
            // the service speaks on at the new speed
            this.isPlaybackActive = true;
            audioToolbar.showPlaying(true);
        }
        audioToolbar.speedLabel.setText(String.format(Locale.US, "%sx", speed));
    }

    /**
     * Adds one small pin for each tour sight, numbered in list order, so three sights get pins 1,
     * 2 and 3. The camera is fitted to all pins only after every pin has been added.
     */
    public void initMarkers() {

        ArrayList<CustomAnnotation> mapPinAnnotations = new ArrayList<>();
        // 1. Init and show markers
        ImageView currentImgView;

        List<Sight> sights = tour.getTourSights();
        for (int i = 0; i < sights.size(); i++) {
            CustomAnnotation annot = CustomAnnotation.createAnnot(sights.get(i));
            // pin numbers start at 1
            annot.numberOnPin = i + 1;

            currentImgView = MapUtils.createImageViewForAnnotSmall(this);
            Drawable image = MapUtils.createDrawableForAnnotSmall(this, annot);
            currentImgView.setImageDrawable(image);
            annot.setImageView(currentImgView);
            this.mapSurfaceView.addAnnotation(annot, SKAnimationSettings.ANIMATION_NONE);
            mapPinAnnotations.add(annot);
        }

        MapUtils.fitAllPointsInScreen(mapSurfaceView, mapPinAnnotations);
    }
    /**
     * If the id is not found, this shows a toast, finishes and returns so nothing reads a null
     * tour. initializeRecyclerView must run before showTourDistance, because that method reads the
     * sights field set there.
     */
    public void initWalkInfo() {
        tour = BackupData.getInstance(this).getTour(tourId);
        if (tour == null) {
            Utils.showToast(this, R.string.not_found);
            finish();
            return;
        }

        initializeRecyclerView();
        tourNameView.setText(tour.getTourName());
        showTourDistance();
        showTourDescription();
    }

    /**
     * System line separators become <br/> because the text is parsed as HTML, which ignores plain
     * newlines. An empty description hides the view. Custom tours show their full text, and other
     * tours go through the collapse logic with the current state.
     */
    public void showTourDescription() {
        // if text has newlines in it, supply html code <br/> instead
        if (!tour.getTourDescription().equals("")) {
            String newtext = tour.getTourDescription().replace(System.lineSeparator(), "<br/>");
            tourDescriptionView.setText(Utils.HtmlToSpanned(newtext));
            tourDescriptionView.setVisibility(View.VISIBLE);
            if (tour.isCustomTour()) {
                // no needs for making the custom tour text expandable
            } else {
                makeTextViewResizable(tourDescriptionView, collapsedMaxLines, readMoreLabel, isCollapsed);
            }
        } else {
            tourDescriptionView.setText("");
            tourDescriptionView.setVisibility(View.GONE);
        }
    }


    public void initializeRecyclerView() {
        sights = tour.getTourSights();
        attractionsAdapter = new SightListAdapter(this, sights, R.layout.attractions_list_row);
        // A row tap opens the sight at that adapter position.
        attractionsAdapter.setOnItemClickListener(position -> showSight(position));
        sightsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sightsRecyclerView.setAdapter(attractionsAdapter);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String readMoreLabel, final boolean viewMore) {
        this.readMoreTextView = tv;
        this.maxLines = maxLine;
        moreText = readMoreLabel;
        // The tag keeps the first text the view was given and is only set when empty.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removed on its first callback, so each call trims exactly once.
                readMoreTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String text;

                try {
                    if (maxLines == 0) {
                        int lineEndIndex = readMoreTextView.getLayout().getLineEnd(0);
                        text = readMoreTextView.getText().subSequence(0, lineEndIndex - moreText.length()) + "... " + moreText;
                    } else if (maxLines > 0 && readMoreTextView.getLineCount() >= maxLines) {
                        int lineEndIndex = readMoreTextView.getLayout().getLineEnd(maxLines - 1);
                        if (!hasTrimmedOnce) {
                            hasTrimmedOnce = true;
                        } else {
                            lineEndIndex = lineEndIndex - 4;// after the first pass, cut 4 more characters
                        }
                        text = readMoreTextView.getText().subSequence(0, lineEndIndex - moreText.length()) + "... " + moreText;
                    } else {
                        int lineEndIndex = readMoreTextView.getLayout().getLineEnd(readMoreTextView.getLayout().getLineCount() - 1);
                        text = readMoreTextView.getText().subSequence(0, lineEndIndex) + "  " + moreText;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    text = "";
                }
                // convert the newlines back...
                text = text.replace(System.lineSeparator(), "<br/>");
                readMoreTextView.setText(text);
                // Without LinkMovementMethod the ClickableSpan would not receive taps.
                readMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
                readMoreTextView.setText(addClickablePartTextViewResizable(Utils.HtmlToSpanned(text), readMoreTextView, moreText, viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }

    // reopen the info screen for the saved custom walk
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for request code 1 with a positive saved id: it finishes this screen and
        // starts a new CsWalkInfoViewActivity for that id.
        if (requestCode == 1) {
            if (CWBaseActivity.savedTourId > 0) {
                finish();
                startActivity(new Intent(this, CsWalkInfoViewActivity.class).putExtra("tourId", CWBaseActivity.savedTourId));
            }
        }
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
        // stopAudio clears serviceBound first, so the call here and the one in showTourOnMap only
        // run while bound.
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
        // Cleared before the hand-off, so the bound checks in onDestroy and showTourOnMap skip a
        // second stop. playbackCompleted then resets the toolbar and restores the description.
        serviceBound = false;
        audioToolbar.stop(this, audioService, serviceConnection, audioReceiver);
        playbackCompleted(false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView when the map library failed, so no view or field below is
        // set up.
        if (MapUtils.failedSKMapLibrary(this))
            return;

        setContentView(R.layout.tour_info);
        preferences = new AppPreferences(this);
        forceRefresh = false;
        tourId = getIntent().getIntExtra("tourId", 0);
        Utils.printMsg("tourId#" + tourId);

        // Sets the localized label before initWalkInfo builds the collapsed description.
        readMoreLabel = getString(R.string.read_more);

        optionsButton = findViewById(R.id.iv_options);
        optionsButton.setOnClickListener(clickListener);

        findViewById(R.id.ivback).setOnClickListener(clickListener);
        findViewById(R.id.mapUpperLayout).setOnClickListener(clickListener);
        audioToolbar = new AudioToolbar(this, this);

        scrollView = findViewById(R.id.nestedScrollView);
        tourNameView = findViewById(R.id.tvtour_name);
        tourDurationView = findViewById(R.id.tvtour_duration);
        sightsRecyclerView = findViewById(R.id.recyclerView);
        tourDescriptionView = findViewById(R.id.tourDescription);
        mapViewHolder = this.findViewById(R.id.map_surface_holder);
        mapViewHolder.setOnClickListener(clickListener);
        initWalkInfo();
        setMapActionListeners();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Refreshes the sight list only when the adapter exists and the base class reports that
        // the location has moved.
        if (attractionsAdapter != null && isLocationMoved(location)) {
            attractionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // The map holder is paused before super and resumed after super in onResume.
        this.mapViewHolder.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // call onResume in opengl mapview
        mapViewHolder.onResume();
        // Reapplies the saved text size on every resume, then reloads the tour once if
        // forceRefresh was raised.
        applyDescriptionTextSize(false);
        if (forceRefresh) {
            Utils.showToastDebug(getLocalClassName() + ".forceRefresh");
            forceRefresh = false;
            initWalkInfo();
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // update distance if needed
        if (tour.getDistanceInMeters() > 0)
            return;

        // derive walk duration from the distance
        double duration = Utils.getCustomWalkDurationHrs(skRouteInfo.getDistance(), tour.getTourSights().size());

        tour.setDistanceInMeters(skRouteInfo.getDistance());
        // The helper returns hours, so 1.5 hours is stored as 90 minutes.
        tour.setDurationInMinutes(duration * 60);
        showTourDistance();

        // save calculated distance
        BackupData backupData = BackupData.getInstance(this);
        backupData.saveTour(this.tour);

        // Raises MainActivity's static flag after the tour is saved.
        MainActivity.forceRefresh = true;
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // Creates the map, applies settings, then draws the route before the pins. Custom tours
        // use an offline route through the sights' via points, and other tours use stored route
        // points. Exceptions are printed and swallowed, so a map failure leaves the rest of the
        // screen in place.
        try {
            this.mapSurfaceView = MapUtils.initMapSurfaceView(mapHolder);
            this.applySettingsOnMapView();
            if (tour.isCustomTour()) {
                this.ShowOfflineRouteForTour(mapSurfaceView, tour.getTourSightsViaPoints());
            } else {
                MapUtils.drawRoute(this.mapSurfaceView, tour.getRoutePoints(this));
            }
            this.initMarkers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // AudioBroadcastReceiver
    @Override
    public void playbackCompleted(boolean previousAvailable, boolean nextAvailable) {
        // Clears the playing state and restores the description that highlightText replaced.
        this.isPlaybackActive = false;
        showTourDescription();
        audioToolbar.showState(false, previousAvailable, nextAvailable);
    }


    public void setMapActionListeners() {
        // listen for map surface creation
        mapViewHolder.setMapSurfaceCreatedListener(this);
    }

    /**
     * Custom sights open CsLocViewActivity and the others open SfgSightInfoViewActivity, both with
     * "sightId". The launch goes through InterstitialAdMob.startAdBlock with the unlock state.
     */
    public void showSight(int position) {        // showSightinfo
        int sightId = sights.get(position).getSightId();
        Intent sightIntent;
        if (sights.get(position).isCustomSight()) {
            sightIntent = new Intent(this, CsLocViewActivity.class);
        } else {
            sightIntent = new Intent(this, SfgSightInfoViewActivity.class);
        }


        sightIntent.putExtra("sightId", sightId);
        InterstitialAdMob.startAdBlock(this, sightIntent, Upgrade.isGuideUnlocked());
    }

    public void showTourDistance() {
        // Builds "N sights / duration / distance", with the stored meters divided by 1000 before
        // formatting.
        String durationStr = "" + sights.size() +
                " sights / " + Utils.formatDurationString(tour.getDurationInMinutes()) +
                " / " + Utils.formatDistanceString(tour.getDistanceInMeters() / 1000);

        tourDurationView.setText(durationStr);
    }

    /**
     * Stops listening first if bound. An unlocked guide opens the map screen for this tour, and
     * otherwise the upgrade screen opens.
     */
    public void showTourOnMap() {
        if (serviceBound) {
            stopAudio();
        }
        if (Upgrade.isGuideUnlocked()) {
            Intent intent = new Intent(this, SfgMapViewActivity.class);
            intent.putExtra("tourId", tour.getTourId());
            startActivity(intent);
        } else {
            Utils.openUpgradeActivity(this.getContext(), true);
        }
    }

    @Override
    public void incomingPhoneCall() {// AudioBroadcastReceiver
        // Pauses only when a service exists and audio is playing, then shows the toolbar as
        // paused.
        if (audioService != null && isPlaybackActive) {
            isPlaybackActive = false;
            audioService.pause();
            audioToolbar.showPlaying(false);
        }
    }

    /**
     * The other routing callbacks do nothing, so a failed or hanging route leaves the stored
     * distance line unchanged.
     */
    @Override
    public void onAllRoutesCompleted() {

    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }
}
