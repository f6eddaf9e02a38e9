/*
 * Builds one equal-width TextView tab for each entry of Resource_Class.tab_titles. selectTab then
 * swaps a SelectStickerFragment carrying the tab index into the container, and highlight recolours
 * the strip. selectedTab is the shared state: selectTab skips a repeat of it, highlight sets it,
 * and onSaveInstanceState stores it so a recreated screen only re-highlights. The tabs must be
 * added before any highlight call, since highlight walks the strip's children.
 */
package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.R;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.Resource_Class;

/**
 * The tattoo picker: one tab per Resource_Class.tab_titles, the chosen tab's SelectStickerFragment
 * below. The fragment returns the choice to the caller ("requestfrom"); back returns nothing.
 */
public class Tattoo_Activity extends AppCompatActivity {

    private static final String STATE_TAB = "selectedtab";

    private LinearLayout tabStrip;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) is not taken for a repeat.
     */
    private int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tattoo_activity);

        findViewById(R.id.tattoo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabStrip = findViewById(R.id.tattoo_tabs);
        for (int i = 0; i < Resource_Class.tab_titles.length; i++) {
            // Copied to a final local so each listener keeps its own index; tab i opens position
            // i.
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(Resource_Class.tab_titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setTextColor(ContextCompat.getColor(this, R.color.label_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip; with 4 titles,
            // each takes a quarter.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        // After a recreation the FragmentManager has already put the tab's fragment back.
        if (savedInstanceState == null) {
            selectTab(0);
        } else {
            // Only the highlight is restored here. Calling selectTab would replace the restored
            // fragment with a fresh one, since selectedTab is still -1. A missing key falls back
            // to tab 0.
            highlight(savedInstanceState.getInt(STATE_TAB, 0));
        }
    }

    /** Shows a new SelectStickerFragment for the tab, unless that tab is already shown. */
    private void selectTab(int position) {
        // A tap on the tab already shown keeps its current fragment instead of building a new one.
        if (position == selectedTab) {
            return;
        }
        SelectStickerFragment fragment = new SelectStickerFragment();
        Bundle args = new Bundle();
        args.putInt("tabposition", position);
        fragment.setArguments(args);
        // replace removes whatever fragment the container held, so only one tab's grid exists at a
        // time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tattoo_container, fragment)
                .commit();
        highlight(position);
    }

    private void highlight(int position) {
        // Both selectTab and the restore path go through here, so selectedTab matches the
        // highlighted tab.
        selectedTab = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            // The tab at position is marked selected and gets the accent colour; all other tabs
            // get the bar background.
            tab.setSelected(i == position);
            tab.setBackgroundColor(ContextCompat.getColor(this, i == position ? R.color.colorAccent : R.color.bar_bg));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to re-highlight the same tab after recreation.
        outState.putInt(STATE_TAB, selectedTab);
    }

    /** Leaves the picker without a choice: the caller adds nothing. */
    @Override
    public void onBackPressed() {
        // The result is set before finish() so that the caller receives RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }
}
