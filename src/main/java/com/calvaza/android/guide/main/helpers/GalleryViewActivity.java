/*
 * Full-screen pager of zoomable images with optional author credits. Callers fill the static
 * imagePaths and authors lists through one of the setters before starting the activity, optionally
 * with an "index" extra. The adapter and togglePosition both read those same lists. Left and right
 * buttons step through the pages and are dimmed at the ends, while a counter and a credit line
 * follow the current page.
 */
package com.calvaza.android.guide.main.helpers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.backup2.BackupData;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.calvaza.android.common.AppCompatActivityBase;
import com.calvaza.android.entity.DiscoveryGallery;
import com.calvaza.android.entity.TrackSight;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.ImageUtils;
import com.calvaza.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GalleryViewActivity extends AppCompatActivityBase implements View.OnClickListener {
    /**
     * Shared statics: authors is matched to imagePaths by index and may be shorter, in which case
     * those pages show no credit.
     */
    public static List<String> imagePaths = new ArrayList<>();
    public static List<String> authors = new ArrayList<>();
    public TextView counterView, authorView;
    public ViewPager2 pager;

    /**
     * Keeps the caller's lists themselves, so later changes the caller makes to them show up here.
     */
    public static void setImageList(List<String> imagePathsList, List<String> authorsList) {
        imagePaths = imagePathsList;
        authors = authorsList;
    }

    /**
     * Refills the paths with the sight image names parsed from json and leaves authors empty. It
     * returns the index of the last name matching imageName, ignoring case, or 0 if none matches:
     * names "a", "b", "a" with "A" give 2.
     */
    public static int setTrackList(String imageName, String json) {
        imagePaths.clear();
        authors.clear();
        ArrayList<TrackSight> trackSights = BackupData.parseTrackSights(json);
        int position = 0;
        int count = 0;
        for (TrackSight one : trackSights) {
            if (one.getImgName().equalsIgnoreCase(imageName)) {
                position = count;
            }
            imagePaths.add(one.getImgName());
            count++;
        }
        return position;
    }

    public static void setImageList(List<String> imagePathsList ) {
        imagePaths = imagePathsList;
        authors.clear();
    }
    /**
     * Adds path and author together, so author i always belongs to image i.
     */
    public static void setDiscoveryList(List<DiscoveryGallery> galleries) {
        imagePaths.clear();
        authors.clear();
        for (DiscoveryGallery one : galleries) {
            imagePaths.add(one.getG_img_file());
            authors.add(one.getG_imag_author());
        }
    }


    @Override
    public void onClick(final View v) {
        if ((v.getId() == R.id.backToMainMenu) || (v.getId() == R.id.fullImageBackButtContainer)) {
            onBackPressed();
        } else if (v.getId() == R.id.leftButton) {
            // ViewPager2 clamps out-of-range targets, so left on the first page and right on the
            // last stay put.
            int newPos = pager.getCurrentItem() - 1;
            pager.setCurrentItem(newPos, true);

        } else if (v.getId() == R.id.rightButton) {
            int newPos = pager.getCurrentItem() + 1;
            pager.setCurrentItem(newPos, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_view_activity);
        int position = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("index", 0);
        }
        counterView = findViewById(R.id.counterTextView);
        authorView = findViewById(R.id.authorTextView);
        findViewById(R.id.backToMainMenu).setOnClickListener(this);
        findViewById(R.id.fullImageBackButtContainer).setOnClickListener(this);
        findViewById(R.id.leftButton).setOnClickListener(this);
        findViewById(R.id.rightButton).setOnClickListener(this);

        final ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager = findViewById(R.id.fullImageView);
        pager.setAdapter(adapter);
        try {
            // The page from the "index" extra, defaulting to 0, is shown without animation; any
            // exception is only printed.
            pager.setCurrentItem(position, false);
            togglePosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The navigation bar is hidden when there are fewer than two images.
        if (imagePaths.size() < 2) {
            findViewById(R.id.bottomBar).setVisibility(View.GONE);
        }

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                togglePosition();
            }
        });

    }

    /**
     * The left button is dimmed to alpha 125 on the first page and the right one on the last; with
     * 3 images, page 2 gives a full left, a dim right and "3 of 3". The credit gets the "Image
     * Courtesy of " prefix unless it already starts with it, ignoring case.
     */
    public void togglePosition() {
        int position = pager.getCurrentItem();
        int imageCount = imagePaths.size();
        if (position == 0) {
            findViewById(R.id.leftButton).getBackground().setAlpha(125);
            findViewById(R.id.rightButton).getBackground().setAlpha(255);
        } else if (position < (imageCount - 1)) {
            findViewById(R.id.leftButton).getBackground().setAlpha(255);
            findViewById(R.id.rightButton).getBackground().setAlpha(255);
        } else {
            findViewById(R.id.leftButton).getBackground().setAlpha(255);
            findViewById(R.id.rightButton).getBackground().setAlpha(125);
        }
        if (imageCount > 0) {
            Utils.printMsg("togglePosition().position@" + position);
            counterView.setVisibility(View.VISIBLE);
            counterView.setText((position + 1) + " of " + imageCount);
            // No author when the list is too short for this page, as with track lists, which leave
            // authors empty.
            String author = position + 1 > authors.size() ? null : authors.get(position);
            if (author != null && !author.isEmpty()) {
                authorView.setVisibility(View.VISIBLE);
                author = !author.toLowerCase().startsWith("Image Courtesy of ".toLowerCase()) ? "Image Courtesy of " + author : author;
                authorView.setText(author);

            } else {
                authorView.setVisibility(View.GONE);

            }
        } else {
            counterView.setVisibility(View.GONE);
            authorView.setVisibility(View.GONE);
        }
    }

    public final class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.ZoomImageViewHolder> {
        @Override
        public GalleryViewActivity.ImagePagerAdapter.ZoomImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View photoItemView = LayoutInflater.from(getContext()).inflate(R.layout.image_viewer, parent, false);
            return new GalleryViewActivity.ImagePagerAdapter.ZoomImageViewHolder(photoItemView);
        }

        @Override
        public void onBindViewHolder(GalleryViewActivity.ImagePagerAdapter.ZoomImageViewHolder viewHolder, int position) {
            try {
                // Tries Utils.getBitmapFromImages first, then the file at Utils.getImagePath, then
                // the placeholder; any exception also falls back to the placeholder.
                Bitmap imageMap = Utils.getBitmapFromImages(imagePaths.get(position));
                if (imageMap != null) {
                    // The decoded bitmap is shown whole, with tiling turned off.
                    viewHolder.image.setImage(ImageSource.cachedBitmap(imageMap).tilingDisabled());
                } else {
                    imageMap = ImageUtils.getBitmapFromFile(Utils.getImagePath(imagePaths.get(position)));
                    if (imageMap != null) {
                        viewHolder.image.setImage(ImageSource.cachedBitmap(imageMap).tilingDisabled());
                    } else {
                        viewHolder.image.setImage(ImageSource.resource(R.drawable.img_no_photo_wide));
                    }

                }
            } catch (Exception e) {
                viewHolder.image.setImage(ImageSource.resource(R.drawable.img_no_photo_wide));
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public final class ZoomImageViewHolder extends RecyclerView.ViewHolder {
            public final SubsamplingScaleImageView image;

            public ZoomImageViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.scaleImageView);
            }
        }
    }
}
