/*
 * First builder step, where the user names the walk and picks between map and list. It quits
 * straight away if there is no shared tour. The name is written to the shared tour on every
 * keystroke, and the next button is enabled only while the name is non-empty.
 */
package com.calvaza.android.guide.main.custom_walk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvaza.android.u33.R;

import listeners.ActivityClickListener;

public class CWNameActivity extends CWBaseActivity {
    public static final int defaultMode = 0;

    public RadioButton mapRadio;
    public RadioButton listRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (customTour == null) {
            finish();
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        // The page is inflated into the shared content frame set up by the base class. Hiding the
        // back arrow and its label marks this as the first step.
        View root = inflater.inflate(R.layout.custom_tour_enter_a_walk_name, contentFrame, true);
        titleView.setText("Enter a walk name");
        previousView.setVisibility(View.INVISIBLE);
        findViewById(R.id.previousLabel).setVisibility(View.INVISIBLE);
        EditText tourName = root.findViewById(R.id.tourName);
        if (editMode) {
            // The name is filled in before the watcher is added, so the prefill does not pass
            // through it. The tour already holds this name.
            tourName.setText(customTour.getTourName());
        }
        tourName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                customTour.setTourName(s.toString());
                nextView.setEnabled(s.length() > 0);
            }
        });
        // The watcher only fires on changes, so the starting enabled state is set here from the
        // current text.
        nextView.setEnabled(tourName.getText().toString().length() > 0);
        nextView.setOnClickListener(new ActivityClickListener(this, 3));
        mapRadio = root.findViewById(R.id.radioButtonForMap);
        listRadio = root.findViewById(R.id.radioButtonForList);
        mapRadio.setChecked(true);
        // The radio buttons cannot be clicked themselves. Clicking their surrounding block sets
        // which one is checked and moves the highlight border, keeping exactly one choice
        // selected.
        mapRadio.setClickable(false);
        listRadio.setClickable(false);
        ConstraintLayout mapBlock = root.findViewById(R.id.mapBlock);
        ConstraintLayout listBlock = root.findViewById(R.id.listBlock);
        View.OnClickListener blockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.mapBlock) {
                    mapRadio.setChecked(true);
                    listRadio.setChecked(false);
                    mapBlock.setBackgroundResource(R.drawable.edittext_border);
                    listBlock.setBackground(null);
                } else if (id == R.id.listBlock) {
                    listRadio.setChecked(true);
                    mapRadio.setChecked(false);
                    mapBlock.setBackground(null);
                    listBlock.setBackgroundResource(R.drawable.edittext_border);
                }
            }
        };
        mapBlock.setOnClickListener(blockClickListener);
        listBlock.setOnClickListener(blockClickListener);
    }
}
