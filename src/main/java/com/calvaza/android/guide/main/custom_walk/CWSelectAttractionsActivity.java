/*
 * Lets the user choose which sights belong to a custom tour, showing every sight both as a map
 * marker and as a row in a two-section pinned list, with a button that swaps the two views.
 * onCreate wraps each sight in a CustomAnnotation, marks the ones already in the tour as selected,
 * and splits the annotations into personal and other lists, which the list adapter also holds and
 * refills. Map work waits for onSurfaceCreated, which sets the visible region and redraws the
 * markers for the current filter mode. Typing in the search box resets both filter modes to zero,
 * redraws the matching markers and filters the list.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.SearchView;

import com.calvaza.android.common.AppCompatActivityLocationBase;
import com.calvaza.android.entity.CustomAnnotation;
import com.calvaza.android.entity.Sight;
import com.calvaza.android.entity.Upgrade;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Compass;
import com.calvaza.android.util.GeoUtils;
import com.calvaza.android.util.MapUtils;
import com.calvaza.android.util.Utils;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKAnnotationView;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import comparators.BaseComparator;
import handlers.SightSortKeyFunction;
import listeners.AnnotationCheckedListener;
import listeners.SelectAttractionsClickListener;
import listeners.SightCheckedListener;

/**
 * Listens to the map surface for creation, annotation taps and plain taps; onCreate registers all
 * three on the holder.
 */
public class CWSelectAttractionsActivity extends CWBaseActivity implements SKMapSurfaceCreatedListener,
                                                                           SKAnnotationListener,
                                                                           SKMapTapListener
{
  // =============================================================================================
  public final ArrayList allAnnotations = new ArrayList();
  /**
   * Every annotation is in allAnnotations, and these two split it by isCustomSight. The adapter
   * keeps references to these same two lists and its filter clears and refills them, so after a
   * search they hold only the matching annotations.
   */
  public final ArrayList personalAnnotations = new ArrayList();
  public final ArrayList sightAnnotations = new ArrayList();

  public static final int DEFAULT_INDEX = 0;
  public SKMapViewHolder mapViewHolder;
  /**
   * Map centre and zoom saved in onPause and restored by onSurfaceCreated when the surface is
   * built again; it stays null until the first pause after the surface exists.
   */
  public SKCoordinateRegion lastMapRegion;
  /**
   * Starts false, so the first onSurfaceCreated turns the location layer off until
   * enableMyLocation succeeds.
   */
  public boolean myLocationEnabled;
  /**
   * Null until onSurfaceCreated runs; applyMapFilter and addAnnotationToMap use it without
   * checking.
   */
  public SKMapSurfaceView mapSurfaceView;
  public SKCalloutView calloutView;
  public ViewSwitcher viewSwitcher;
  public ImageButton toggleButton;
  public ImageButton myLocationButton;
  public SearchView searchView;
  /**
   * The annotation whose callout is open; a second tap on it is ignored until
   * hideKeyboardAndCallout clears this field.
   */
  public SKAnnotation selectedAnnotation;
  public SightListAdapter sightAdapter;

  public PinnedSectionListView listView;
  // To remember the current position of the first visible list item.
  public int listFirstPosition;
  // To remember the top position of the first visible list item.
  public int listTopOffset;
  public Compass compass;

  /**
   * Current marker filter as applyMapFilter reads it: 0 all sights, 1 must-see, 2 bookmarked, 3
   * personal; -1 is set only to force a redraw.
   */
  public int mapFilterMode = 0;
  /**
   * Current list filter, 0 for all sights and 1 for must-see only, stored by applyFilterAndSort.
   */
  public int listFilterMode = 0;

  public Dialog sortMapDialog;
  public Dialog sortListDialog;
  public RadioButton displayAllSightsButton;
  public RadioButton displayMustSeeButton;
  public RadioButton displayBookmarkedButton;
  public RadioButton displayPersonalButton;
  public RadioButton cancelMapButton;
  public RadioButton showAllSightsButton;
  public RadioButton showMustSeeButton;
  public RadioButton sortByNameButton;
  public RadioButton sortByDistanceButton;
  public RadioButton sortByCategoryButton;
  public RadioButton cancelListButton;

  // =============================================================================================
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // With no tour or no sight to choose from, the activity closes and none of the views below are
    // built.
    super.onCreate(savedInstanceState);
    if (customTour == null || allSights == null || allSights.size() < 1) {
      finish();
      return;
    }

    // Sort the sights, wrap each one in an annotation and split them into personal and other sights.
    // Mark as selected any sights from this tour in case of editing an already existing tour.
    allSights.sort(Comparator.comparing(new SightSortKeyFunction(4)));
    // Runs after the sort, so allAnnotations and both split lists keep the sorted order.
    // Pre-selection uses contains on the tour's sight list, so it depends on how Sight defines
    // equality.
    for (final Sight sight : (ArrayList<Sight>) allSights) {
      if (customTour.getTourSights().contains(sight)) {
        sight.setSelected(true);
      }

      final CustomAnnotation customAnnotation = CustomAnnotation.createAnnot(sight);
      customAnnotation.entity = sight;
      allAnnotations.add(customAnnotation);
      // The same isCustomSight test decides the list sections and map filter mode 3.
      if (customAnnotation.entity.isCustomSight()) {
        personalAnnotations.add(customAnnotation);
      } else {
        sightAnnotations.add(customAnnotation);
      }
    }

    // The layout is inflated straight into contentFrame, and every view lookup below goes through
    // the returned view.
    final View mainView = getLayoutInflater().inflate(R.layout.custom_tour_select_attractions, contentFrame, true);
    titleView.setText("Select Attractions");
    nextView.setOnClickListener(new SelectAttractionsClickListener(this, 0));
    /* Create the map holder */
    mapViewHolder = mainView.findViewById(R.id.map_surface_holder);
    /* Set the callback for notifying the application about the status of the surface */
    mapViewHolder.setMapSurfaceCreatedListener(this);
    /* Set the callback for receiving the map events */
    mapViewHolder.setMapAnnotationListener(this);
    /* Set the callback for receiving tap events */
    mapViewHolder.setMapTapListener(this);

    ImageButton sortButton = mainView.findViewById(R.id.sortButton);
    sortButton.setOnClickListener(sortClickListener);
    toggleButton = mainView.findViewById(R.id.toggleButton);
    toggleButton.setOnClickListener(toggleClickListener);
    viewSwitcher = mainView.findViewById(R.id.viewSwitcher);
    searchView = mainView.findViewById(R.id.searchView);
    searchView.setOnQueryTextListener(queryTextListener);
    // Built here but attached to listView only when toggleClickListener shows the list.
    sightAdapter = new SightListAdapter(this, R.layout.custom_tour_select_sight_row,
                                        personalAnnotations, sightAnnotations);

    listView = mainView.findViewById(R.id.listView);
    // Any change of scroll state, such as starting a drag, hides the keyboard if the search box
    // has focus.
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        Utils.hideSoftKeyboardIfFocused(searchView);
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) { }
    });

    myLocationButton = mainView.findViewById(R.id.myLocationButt);
    myLocationButton.setOnClickListener(myLocationClickListener);
    (compass = new Compass(this)).needle = mainView.findViewById(R.id.needle);

    /* Initialize the dialogs window */
    sortMapDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
    // Both sort dialogs are built once, and their radio buttons are kept in fields so that the
    // query listener can reset them to the all-sights choice.
    sortMapDialog.setContentView(R.layout.custom_tour_select_attractions_sort_map_view);
    displayAllSightsButton = sortMapDialog.findViewById(R.id.displayAllSights);
    displayMustSeeButton = sortMapDialog.findViewById(R.id.displayMustSee);
    displayBookmarkedButton = sortMapDialog.findViewById(R.id.displayBookmarked);
    displayPersonalButton = sortMapDialog.findViewById(R.id.displayPersonal);
    cancelMapButton = sortMapDialog.findViewById(R.id.cancel);

    sortListDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
    sortListDialog.setContentView(R.layout.custom_tour_select_attractions_sort_list_view);
    showAllSightsButton = sortListDialog.findViewById(R.id.showAllSights);
    showMustSeeButton = sortListDialog.findViewById(R.id.showMustSeeSights);
    sortByNameButton = sortListDialog.findViewById(R.id.sortByName);
    sortByDistanceButton = sortListDialog.findViewById(R.id.sortByDistance);
    sortByCategoryButton = sortListDialog.findViewById(R.id.sortByCategory);
    cancelListButton = sortListDialog.findViewById(R.id.cancel);

    // The count is used only in the log message at the end.
    int selectedCount = 0;
    for (final Sight sight : (ArrayList<Sight>) allSights) {
      if (sight.isSelected()) {
        ++selectedCount;
      }
    }
    // Posted to the switcher's queue, so the toggle runs after onCreate returns rather than during
    // it; callOnClick goes through toggleClickListener, which also attaches the adapter.
    viewSwitcher.post(new Runnable() {
      @Override
      public void run() {
        boolean isLstBtnChecked = getIntent().getBooleanExtra("isLstBtnChecked", false);
        Utils.showToastDebug("isLstBtnChecked=" + isLstBtnChecked);
        // Show the list view when the intent asks for it.
        if (isLstBtnChecked) {
          toggleButton.callOnClick();
        }
      }
    });

    Utils.printMsg("Tour name: " + customTour.getTourName() + "\nTotal sights: " + allSights.size() +
                   "\nSelected sights: " + selectedCount);
  }

  // =============================================================================================
  @Override public void onPause() {
    // mapSurfaceView is null if the surface was never created; then no region is saved and
    // onSurfaceCreated falls back to the city centre.
    if (mapSurfaceView != null) {
      lastMapRegion = new SKCoordinateRegion(mapSurfaceView.getMapCenter(),
                                             mapSurfaceView.getZoomLevel());
    }
    mapViewHolder.onPause();
    // Stopping here pairs with compass.start in onResume, so the compass runs only while the
    // screen is in the foreground.
    compass.stop();
    super.onPause();
  }

  // =============================================================================================
  @Override public void onResume() {
    super.onResume();
    mapViewHolder.onResume();
    compass.start();
  }

  // =============================================================================================
  @Override public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
    GeoUtils.reportCurrentSKPosition();
  }

  // =============================================================================================
  public void applySettingsOnMapView() {
    // When no holder exists yet, it is looked up and its three listeners are registered, and the
    // surface settings wait for onSurfaceCreated; otherwise the settings are pushed to the live
    // surface with the current location flag.
    if (mapViewHolder == null) {
      mapViewHolder = findViewById(R.id.map_surface_holder);
      mapViewHolder.setMapSurfaceCreatedListener(this);
      mapViewHolder.setMapAnnotationListener(this);
      mapViewHolder.setMapTapListener(this);
    } else {
      MapUtils.applySettingsOnMapView(mapSurfaceView, myLocationEnabled);
    }
  }

  // =============================================================================================
  public void disableMyLocationOnMap() {
    myLocationEnabled = false;
    myLocationButton.setBackgroundResource(R.drawable.findme_off);
    MapUtils.disableLocationSettingsOnMap(mapSurfaceView);
  }

  // =============================================================================================
  public final void addAnnotationToMap(final CustomAnnotation annotation) {
    // The icon is set just before adding, because the marker image depends on the sight's selected
    // and must-see state at this moment.
    setAnnotationIcon(annotation);
    mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
  }

  // =============================================================================================
  /** Shows on the map only the annotations of the given filter mode whose names contain the text. */
  public static void applyMapFilter(CWSelectAttractionsActivity activity, int filterMode, String text) {
    // Returns without redrawing when the mode is unchanged, even if the text differs, so a caller
    // that needs a redraw at the same mode sets mapFilterMode to -1 first, as onSurfaceCreated
    // does. Example: mode 2 with text "Tow" clears the map and adds only bookmarked sights whose
    // lowercased name contains "tow". A mode outside 0 to 3 clears the map, adds nothing and is
    // still stored.
    if (activity.mapFilterMode == filterMode) {
      return;
    }
    // Both the text and each name are lowercased, so the match ignores case; an empty text matches
    // every name.
    final String name = text.toLowerCase();
    activity.mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();

    if (filterMode == 0) {
      for (final CustomAnnotation customAnnotation : (ArrayList<CustomAnnotation>) activity.allAnnotations) {
        if (customAnnotation.entity.getName().toLowerCase().contains(name)) {
          activity.addAnnotationToMap(customAnnotation);
        }
      }
    } else if (filterMode == 1) {
      for (final CustomAnnotation customAnnotation : (ArrayList<CustomAnnotation>) activity.allAnnotations) {
        if (customAnnotation.entity.isMustSee() &&
            customAnnotation.entity.getName().toLowerCase().contains(name)) {
          activity.addAnnotationToMap(customAnnotation);
        }
      }
    } else if (filterMode == 2) {
      for (final CustomAnnotation customAnnotation : (ArrayList<CustomAnnotation>) activity.allAnnotations) {
        // A sight counts as bookmarked only when getBookMarked returns exactly 1.
        if (customAnnotation.entity.getBookMarked() == 1 &&
            customAnnotation.entity.getName().toLowerCase().contains(name)) {
          activity.addAnnotationToMap(customAnnotation);
        }
      }
    } else if (filterMode == 3) {
      for (final CustomAnnotation customAnnotation : (ArrayList<CustomAnnotation>) activity.allAnnotations) {
        if (customAnnotation.entity.isCustomSight() &&
            customAnnotation.entity.getName().toLowerCase().contains(name)) {
          activity.addAnnotationToMap(customAnnotation);
        }
      }
    }
    activity.mapFilterMode = filterMode;
  }

  // =============================================================================================
  @Override public void onSurfaceCreated(final SKMapViewHolder mapViewHolder) {
    // Any exception in this setup is caught and printed, and the steps after it are skipped for
    // this surface.
    try {
      /* Get the map surface and set different values of it */
      mapSurfaceView = MapUtils.initMapSurfaceView(mapViewHolder);
      compass.setMapView(mapSurfaceView);
      applySettingsOnMapView();

      MapUtils.setMaximumZoomLimit(mapSurfaceView, Upgrade.isGuideUnlocked());

      // A region saved in onPause comes first, so returning to the screen keeps the user's last
      // view instead of jumping back to the city centre.
      if (lastMapRegion != null) {
        mapSurfaceView.changeMapVisibleRegion(lastMapRegion, true);

      } else {
        SKCoordinateRegion region = new SKCoordinateRegion(Utils.getCurrentCity().getSKCoordinate(),
                                                           Utils.getCurrentCity().getCenterZoom());
        mapSurfaceView.changeMapVisibleRegion(region, false);
      }
      // Set before any marker is added below; onAnnotationSelected uses it without a null check.
      calloutView = mapViewHolder.getCalloutView();

      // Applies the stored location flag to the new surface; enableMyLocation can still turn it
      // off when GPS is off or the user is outside the city.
      if (myLocationEnabled) {
        enableMyLocation();
      } else {
        disableMyLocationOnMap();
      }

      // Add the ones that match the current filter and search text to the map; the mode is
      // unset first, as applyMapFilter skips the mode already shown.
      int filterMode = mapFilterMode;
      mapFilterMode = -1;
      applyMapFilter(this, filterMode, searchView.getQuery().toString());

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // =============================================================================================
  @Override public void onDoubleTap(SKScreenPoint point) { }
  @Override public void onLongPress(SKScreenPoint point) { }

  // =============================================================================================
  @Override
  public void onSingleTap(SKScreenPoint skScreenPoint) {
    // A tap on the bare map closes both the keyboard and the callout.
    hideKeyboardAndCallout(true, true);
  }

  // =============================================================================================
  /** Hides the keyboard and/or the callout bubble. */
  public final void hideKeyboardAndCallout(boolean keyboard, boolean callout) {
    // Each part has its own check, so either can be hidden alone, and a null view from before
    // setup is skipped.
    if (keyboard && searchView != null && searchView.hasFocus()) {
      searchView.clearFocus();
    }
    if (callout && calloutView != null && calloutView.getVisibility() == View.VISIBLE) {
      calloutView.hide();
      // forget the selected annotation
      selectedAnnotation = null;
    }
  }

  // =============================================================================================
  // A click on an annotation while in SELECT ATTRACTIONS view.
  @Override
  public void onAnnotationSelected(SKAnnotation skAnnotation) {
    // A tap on the marker whose callout is already open does nothing; once the callout is hidden,
    // selectedAnnotation is null and the same marker opens it again.
    if (selectedAnnotation == skAnnotation) {
      return;
    }
    // Only the keyboard is hidden here: the callout is reused and gets new content below.
    hideKeyboardAndCallout(true, false);

    View customView = getLayoutInflater().inflate(R.layout.custom_tour_bubble, null, false);
    TextView distanceTextView = customView.findViewById(R.id.distance);
    TextView nameTextView = customView.findViewById(R.id.name);
    TextView categoryTextView = customView.findViewById(R.id.category);
    CheckBox checkBox = customView.findViewById(R.id.checkbox);

    nameTextView.setSelected(true);
    categoryTextView.setSelected(true);
    calloutView.setVerticalOffset(30f);
    calloutView.setCustomView(customView);
    calloutView.showAtLocation(skAnnotation.getLocation(), false);

    CustomAnnotation customAnnotation = (CustomAnnotation) skAnnotation;
    nameTextView.setText(customAnnotation.mName);
    categoryTextView.setText(customAnnotation.mCategory);
    distanceTextView.setText(Utils.isLocationAssigned() ? customAnnotation.getDistanceToCurrentLocationNL() : "__.__");
    checkBox.setChecked(customAnnotation.entity.isSelected());

    // The marker icon is rebuilt from the current selection state and pushed to the map, so the
    // marker shows the right checked image when it is opened.
    setAnnotationIcon(customAnnotation);
    mapSurfaceView.updateAnnotation(customAnnotation);
    this.selectedAnnotation = skAnnotation;

    // The listener is attached after setChecked, so filling the box from the sight's state does
    // not trigger it.
    checkBox.setOnCheckedChangeListener(new AnnotationCheckedListener(this, customAnnotation));
  }

  // =============================================================================================
  public final void setAnnotationIcon(final CustomAnnotation customAnnotation) {
    // Must-see takes priority over personal when the colour is picked: a selected must-see
    // personal sight gets marker_red_checked. Each call makes a new view, which replaces the
    // annotation's old one.
    final SKAnnotationView annotationView = new SKAnnotationView();
    final ImageView viewForAnnot = MapUtils.createImageViewForAnnotSmall(this);
    if (customAnnotation.entity.isSelected()) {
      if (customAnnotation.mIsMustSee) {
        viewForAnnot.setImageResource(R.drawable.marker_red_checked);
      } else if (customAnnotation.mIsCustomSight) {
        viewForAnnot.setImageResource(R.drawable.marker_blue_checked);
      } else {
        viewForAnnot.setImageResource(R.drawable.marker_green_checked);
      }
    } else {
      if (customAnnotation.mIsMustSee) {
        viewForAnnot.setImageResource(R.drawable.marker_red);
      } else if (customAnnotation.mIsCustomSight) {
        viewForAnnot.setImageResource(R.drawable.marker_blue);
      } else {
        viewForAnnot.setImageResource(R.drawable.marker_green);
      }
    }
    annotationView.setView(viewForAnnot);
    customAnnotation.setAnnotationView(annotationView);
  }

  // =============================================================================================
  /** When entered any text matching available sights, show them as annotations until it changes. */
  public final void showAnnotationsMatching(String text) {
    // Unlike applyMapFilter, this neither clears the map nor looks at the filter mode, so the
    // caller clears the markers first, as onQueryTextChange does.
    final String name = text.toLowerCase();
    for (final CustomAnnotation customAnnotation : (ArrayList<CustomAnnotation>) allAnnotations) {
      if (customAnnotation.entity.getName().toLowerCase().contains(name)) {
        addAnnotationToMap(customAnnotation);
      }
    }
  }

  // =============================================================================================
  // <SORT, TOGGLE AND QUERY>
  // =============================================================================================
  public final SelectAttractionsClickListener sortClickListener = new SelectAttractionsClickListener(this, 1);
  /**
   * Field initialisers run when the activity object is constructed, before onCreate, so these
   * listeners and the ones below already exist when onCreate attaches them.
   */
  public final SelectAttractionsClickListener myLocationClickListener = new SelectAttractionsClickListener(this, 2);

  // =============================================================================================
  public final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
    // Submitting only hides the keyboard, because filtering already happened as the text changed;
    // returning true tells SearchView the event was handled.
    @Override public boolean onQueryTextSubmit(String text) { // Pressed ENTER.
      Utils.hideSoftKeyboardIfFocused(searchView);
      return true;
    }

    @Override public boolean onQueryTextChange(String text) {
      // Any text change drops both filters back to all sights and checks the matching radio
      // buttons, because the text filter below ignores filter modes. The map part runs only once
      // the surface exists; the list is filtered either way.
      mapFilterMode = listFilterMode = 0;
      displayAllSightsButton.setChecked(true);
      showAllSightsButton.setChecked(true);
      hideKeyboardAndCallout(false, true);
      if (mapSurfaceView != null) {
        mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        showAnnotationsMatching(text);
      }
      // Filter the list too.
      sightAdapter.getFilter().filter(text);
      return true;
    }
  };

  // =============================================================================================
  public final void enableMyLocation() {
    // Check and show alert for GPS disabled or unknown location.
    if (Utils.isGpsEnabled(getContext())) {
      // With GPS on but no fix assigned, a dialog is shown and the location state stays as it is.
      if (!AppCompatActivityLocationBase.isLocationAssigned()) {
        Utils.showLocationUnknownDialog(this);
        return;
      }
      // The location may not be known yet.
      if (Utils.getCurrentLocation() == null) {
        return;
      }
      // Location display is turned on only inside the current city; outside it, the flag is
      // cleared and the out-of-map dialog is shown.
      if (MapUtils.insideCity(Utils.getCurrentCity(), Utils.getCurrentLocation())) {
        myLocationEnabled = true;
        myLocationButton.setBackgroundResource(R.drawable.findme_on);
        MapUtils.enableLocationSettingsOnMap(mapSurfaceView, true);
      } else {
        disableMyLocationOnMap();
        Utils.showOutOfMapDialog(getContext());
      }
    } else {
      disableMyLocationOnMap();
      Utils.showNoGpsDialog(this);
    }
  }

  // =============================================================================================
  public final View.OnClickListener toggleClickListener = new View.OnClickListener() {
    // getNextView returns the list while the map is showing, so that branch switches to the list.
    // The adapter is attached only while the list is visible, and the scroll position saved on
    // leaving is restored on return.
    @Override
    public void onClick(View v) {
      hideKeyboardAndCallout(true, false);
      // ListView is at second placement in ViewSwitcher
      View listView = viewSwitcher.getNextView();
      if (listView instanceof PinnedSectionListView) {
        // Switch to the list view
        viewSwitcher.showNext();
        CWSelectAttractionsActivity.this.listView.setAdapter(sightAdapter);
        toggleButton.setImageResource(R.drawable.tb_map);
        CWSelectAttractionsActivity.this.listView.setSelectionFromTop(listFirstPosition, listTopOffset);
      } else {
        // Switch to the map view
        viewSwitcher.showPrevious();
        // Save the position of the first visible item and its offset from the top of the list.
        listFirstPosition = CWSelectAttractionsActivity.this.listView.getFirstVisiblePosition();
        // The offset is the first child's top minus the list's top padding: a row scrolled 25
        // pixels above the padding gives -25, and setSelectionFromTop puts it back at the same
        // place. With no child, the offset is 0.
        View firstVisChild = CWSelectAttractionsActivity.this.listView.getChildAt(0);
        listTopOffset = (firstVisChild == null) ? 0 : firstVisChild.getTop() - CWSelectAttractionsActivity.this.listView.getPaddingTop();
        // Detached only after the position was read, because clearing the adapter removes the
        // children used above.
        CWSelectAttractionsActivity.this.listView.setAdapter(null);
        toggleButton.setImageResource(R.drawable.tb_list);
      }
    }
  };

  // =============================================================================================
  // </SORT, TOGGLE AND QUERY>
  // =============================================================================================

  // =============================================================================================
  /** ListView's Adapter class for the custom listView in custom_tour_select_attractions.xml. */
  public final class SightListAdapter extends ArrayAdapter<CustomAnnotation>
                implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Zero, used both as the empty size of the personal list and as the shortest query that still
     * filters.
     */
    public static final int DEFAULT_VALUE = 0;
    public final LayoutInflater inflater;
    /**
     * These are the activity's personalAnnotations and sightAnnotations lists themselves;
     * publishResults clears and refills them.
     */
    public final List<CustomAnnotation> customAnnotations;
    public final List<CustomAnnotation> sightAnnotations;
    // Customized annotation handles the section header layout in PinnedListView lib.
    public final CustomAnnotation sectionHeaderPersonal;
    public final CustomAnnotation sectionHeaderSights;

    /** Default constructor. */
    public SightListAdapter(Context context, int layoutResId,
                            List<CustomAnnotation> customAnnotations,
                            List<CustomAnnotation> sightAnnotations) {
      // The super call gets no data, so the item order comes from the add calls at the end:
      // personal header, personal rows, sights header, sight rows.
      super(context, layoutResId);
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.customAnnotations = customAnnotations;
      this.sightAnnotations = sightAnnotations;

      // Workaround to use both lists in the PinnedListView.
      sectionHeaderPersonal = new CustomAnnotation(0);
      // Each header is a CustomAnnotation around an empty Sight whose sectionPosition, 0 or 1,
      // marks it as a header; the personal one is flagged custom, so getView gives it its own
      // title.
      Sight sightCus = new Sight();
      sectionHeaderPersonal.entity = sightCus;
      sightCus.sectionPosition = 0;
      sightCus.setCustomSight(true);

      sectionHeaderSights = new CustomAnnotation(0);
      Sight sightDyn = new Sight();
      sectionHeaderSights.entity = sightDyn;
      sightDyn.sectionPosition = 1;

      add(sectionHeaderPersonal);
      addAll(customAnnotations);
      add(sectionHeaderSights);
      addAll(sightAnnotations);
    }

    @Override public int getViewTypeCount() {
      // Two view types for recycling, taken from sectionPosition in getItemViewType.
      return 2;
    }

    @Override public int getItemViewType(int position) {
      // The type is the sight's sectionPosition, so the two headers give 0 and 1; any other item
      // is drawn as a normal row only if its sight's sectionPosition is below zero.
      return getItem(position).entity.sectionPosition;
    }

    @Override public boolean isItemViewTypePinned(int viewType) {
      // Any type of 0 or more is pinned, which covers both headers.
      return viewType > -1;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      CustomAnnotation customAnnotation = getItem(position);
      final Sight sight = customAnnotation.entity;

      // Headers are inflated fresh on every call instead of reusing convertView, so a header never
      // picks up a row's ViewHolder.
      if (isItemViewTypePinned(sight.sectionPosition)) {
        convertView = inflater.inflate(R.layout.custom_tour_select_sight_list_header, null);
        if (sight.isCustomSight()) {
          TextView locationheader = convertView.findViewById(R.id.locationheader);
          TextView add_personal_places = convertView.findViewById(R.id.add_personal_places);
          locationheader.setText("Personal Places");
          // The add-personal-places hint appears only when the personal list is empty; it is not
          // hidden here, so the fresh inflation above is what keeps it hidden otherwise.
          if (customAnnotations.size() == DEFAULT_VALUE) {
            add_personal_places.setVisibility(View.VISIBLE);
          }
        }

      } else {
        final ViewHolder holder;
        // A new row finds its child views once and stores them in its tag; a recycled row reads
        // them back.
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.custom_tour_select_sight_row, null);
          holder = new ViewHolder();
          holder.rowContainer = convertView.findViewById(R.id.viewRowDescContainer);
          holder.imageView = convertView.findViewById(R.id.imageAttraction);
          holder.nameView = convertView.findViewById(R.id.attractionName);
          holder.distanceView = convertView.findViewById(R.id.distancefromCurrentLocation);
          holder.typeView = convertView.findViewById(R.id.attractionType);
          holder.mustSeeMark = convertView.findViewById(R.id.mustSeesMark);
          holder.visitedView = convertView.findViewById(R.id.VisitedSightView);
          holder.checkBox = convertView.findViewById(R.id.checkBox1);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call, visibility in both directions included, because a
        // recycled row still shows the sight it held before.
        holder.nameView.setText(sight.getName());
        holder.typeView.setText(sight.getType());
        holder.mustSeeMark.setVisibility(sight.isMustSee() ? View.VISIBLE : View.INVISIBLE);
        holder.visitedView.setVisibility(sight.isStamped() ? View.VISIBLE : View.INVISIBLE);
        // A reused row's listener still holds its earlier sight: it goes before the box is set.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(sight.isSelected());

        // Distance runs from the current location to the sight; without an assigned location, the
        // placeholder is shown.
        String distText = Utils.isLocationAssigned() ?
            Utils.formatDistanceAwayString(GeoUtils.distanceKm(
                Utils.getCurrentLocation().getLatitude(),
                Utils.getCurrentLocation().getLongitude(),
                sight.getLocationLat(), sight.getLocationLon())) :
            "__.__";
        holder.distanceView.setText(distText);

        // Set the thumbnail icon.
        sight.setThumbForImageView(getActivity(), holder.imageView);

        // Select a sight from the list.
        holder.checkBox.setOnCheckedChangeListener(new SightCheckedListener(this, sight, position));

        // Handle a click on the row.
        holder.rowContainer.setOnClickListener(new com.google.android.material.snackbar.SightRowClickListener(this, sight, 1));
      }
      return convertView;
    }

    /**
     * Holds a row's child views so that recycled rows skip the lookups.
     */
    public final class ViewHolder {
      public RelativeLayout rowContainer;
      public TextView nameView;
      public TextView typeView;
      public TextView distanceView;
      public ImageView imageView;
      public ImageView mustSeeMark;
      public ImageView visitedView;
      public CheckBox checkBox;
    }

    /**
     * Lets the static applyFilterAndSort reach the activity that owns this adapter.
     */
    private CWSelectAttractionsActivity outerActivity() {
      return CWSelectAttractionsActivity.this;
    }

    // Filters both lists by name and mode, sorts them and refills the adapter.
    public static void applyFilterAndSort(final SightListAdapter adapter,
                                          final String queryString, int listFilterMode, int sort)
    {
      // Create the different lists that will be used to store the filtered results.
      List<CustomAnnotation> _sightAnnotations = new ArrayList();
      // Works from the adapter's lists, which the last text filter may already have narrowed, not
      // from allAnnotations.
      List<CustomAnnotation> _customAnnotations = new ArrayList();

      // Goe through customAnnotations and apply the filter by text constraint.
      for (final CustomAnnotation customAnnotation : adapter.customAnnotations) {
        // queryString is used as given while the names are lowercased, so a query with capitals
        // matches nothing.
        if (customAnnotation.entity.getName().toLowerCase().contains(queryString)) {
            _customAnnotations.add(customAnnotation);
        }
      }
        // Goe through sightAnnotations and apply the filter by text constraint.
      for (final CustomAnnotation customAnnotation : adapter.sightAnnotations) {
        // The mode applies only to non-personal sights: every personal sight that matches the text
        // is kept. A mode other than 0 or 1 leaves the sights section empty.
        if (customAnnotation.entity.getName().toLowerCase().contains(queryString)) {
            if (listFilterMode == 0) {
                _sightAnnotations.add(customAnnotation);
            }else if (listFilterMode == 1){
                if(customAnnotation.entity.isMustSee()) {
                    _sightAnnotations.add(customAnnotation);
                }
            }
        }
      }

      // Sort the results with the supplied methods value.
      if (sort == 4) {
        // Sort codes 4, 5 and 6 each pick a pair of comparators, one per section; any other code
        // keeps the filtered order.
        Collections.sort(_customAnnotations, new BaseComparator(2));
        Collections.sort(_sightAnnotations, new BaseComparator(3));
      } else if (sort == 5) {
        Collections.sort(_customAnnotations, new BaseComparator(4));
        Collections.sort(_sightAnnotations, new BaseComparator(5));
      } else if (sort == 6) {
        Collections.sort(_customAnnotations, new BaseComparator(6));
        Collections.sort(_sightAnnotations, new BaseComparator(7));
      }

      // The mode is stored on the activity, then the adapter is refilled in the same
      // header-and-rows order the constructor uses.
      adapter.outerActivity().listFilterMode = listFilterMode;
      adapter.clear();
      adapter.add(adapter.sectionHeaderPersonal);
      adapter.addAll(_customAnnotations);
      adapter.add(adapter.sectionHeaderSights);
      adapter.addAll(_sightAnnotations);
    }

    //=========================Query filters============================================
    @Override public Filter getFilter() {
      // Returns a new Filter on each call; Android runs performFiltering on a worker thread and
      // publishResults on the main thread.
      return new Filter() {
        @Override public FilterResults performFiltering(CharSequence s) {
          // Lowercasing the text makes the match ignore case. The search covers allAnnotations and
          // ignores the filter modes, and an empty text returns allAnnotations itself rather than
          // a copy.
          String filterText = s.toString().toLowerCase();

          FilterResults results = new FilterResults();
          if (filterText.length() > DEFAULT_VALUE) {
            ArrayList filteredList   = new ArrayList();
            ArrayList<CustomAnnotation> modelDataList = allAnnotations;
            for (CustomAnnotation item : modelDataList) {
              if(item.entity.getName().toLowerCase().contains(filterText)){
                filteredList.add(item);
              }
            }
            results.values = filteredList;
            results.count = filteredList.size();

          } else {
            results.values = allAnnotations;
            results.count = allAnnotations.size();
          }
          return results;
        }

        @Override public void publishResults(CharSequence constraint, FilterResults filterResults) {
          // Splits the results back into personal and other sights by isCustomSight and rebuilds
          // both sections. Example: results with two personal sights and five others give personal
          // header, 2 rows, sights header, 5 rows.
          clear();
          customAnnotations.clear();
          sightAnnotations.clear();

          for (final CustomAnnotation customAnnotation : (List<CustomAnnotation>) filterResults.values) {
            if (customAnnotation.entity.isCustomSight()) {
              customAnnotations.add(customAnnotation);
            } else {
              sightAnnotations.add(customAnnotation);
            }
          }
          add(sectionHeaderPersonal);
          addAll(customAnnotations);
          add(sectionHeaderSights);
          addAll(sightAnnotations);
            // Moves the list back to its first item after each new result set.
            listView.setSelectionAfterHeaderView();

        }
      };
    }
  }
}
