/*
 * Help screen for building a custom walk. One step's text gets an inline screenshot in place of a
 * single character. A second paragraph is built from HTML with the filter icon shown inline,
 * scaled to the measured text height. The close button finishes the activity.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvaza.android.common.AppCompatActivityBaseNoCity;
import com.calvaza.android.u33.R;
import com.calvaza.android.util.Utils;

public class CsWalkHelpActivity extends AppCompatActivityBaseNoCity {

    public int iconSize;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_tour_help);

        String step_2_1_0 = getString(R.string.step_2_1_0);
        int len_step_2_1_0 = step_2_1_0.length();
        String step_2_1_1 = getString(R.string.step_2_1_1);
        // The combined text is step_2_1_0 + " a " + step_2_1_1, and the span covers only the "a";
        // for example, with a first part of length 10, the "a" sits at index 11, and the span runs
        // from 11 to 12.
        ImageSpan span = new ImageSpan(this, R.drawable.screen_2_2_1);
        Spannable spannable = new SpannableString(step_2_1_0.concat(" a " + step_2_1_1));
        spannable.setSpan(span, len_step_2_1_0 + 1, len_step_2_1_0 + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextView tv = findViewById(R.id.textView15);
        tv.setText(spannable);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The icon size is the tight bounds height of tv's whole text, measured with textView11's
        // paint; it must be set before Html.fromHtml below calls imageGetter.
        Rect textBounds = new Rect();
        TextView tvSample = findViewById(R.id.textView11);
        TextPaint tPaint = tvSample.getPaint();
        tPaint.getTextBounds(
                tv.getText().toString(), 0, tv.getText().length(), textBounds);
        iconSize = textBounds.height();

        TextView textView5 = findViewById(R.id.textView5);
        String filterIcon = "<img src=\"alphabetically.png\"/>";
        String htmlText_5 = "<html><body><b>Filter attractions.</b> In map view, you can filter attractions by tapping the " + filterIcon +
                " icon located next to the  search field. For example, if you want to create a custom walk with just your bookmarked sights," +
                "you can tap " + filterIcon + " and select \"" + getString(R.string.show_bookmarked_sights) +
                "\". Then only the bookmarked sights will appear on the map.\n After you have selected the sights to be included in this walk, click \">\" to go to the next step.</body></html>";
        // Html.fromHtml calls imageGetter for each <img> tag while parsing, and both tags here get
        // the same icon.
        Spanned spannedText5 = Html.fromHtml(
                htmlText_5,
                Html.FROM_HTML_MODE_LEGACY,
                imageGetter,
                null);
        textView5.setText(spannedText5);
        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Ignores the source name and returns the same drawable for every image, sized to a square of
     * iconSize pixels.
     */
    public final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable icon = Utils.getDrawable(getContext(), R.drawable.alphabetically);

            icon.setBounds(0,0, iconSize, iconSize);

            return icon;
        }
    };

}
