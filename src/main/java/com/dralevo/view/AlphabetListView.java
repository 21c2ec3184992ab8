/*
 * Stacks a full-size ListView and a vertical column of index letters pinned to the right edge in
 * one FrameLayout. A press or slide on the column maps the touch's y position to a letter, asks
 * the SectionIndexer passed to bindAdapter for that letter's list position, and scrolls the list
 * there. Until bindAdapter is called there is no indexer, so touches on the column change nothing.
 */
package com.dralevo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.R;

/**
 * List with a letter index bar on the right: pressing or sliding over a letter jumps the list to that letter's position
 */
public class AlphabetListView extends FrameLayout {

    /**
     * The touch handler turns a slice of the column's height into an index in this array, so the
     * letter views are built in this same order.
     */
    private static final String[] ALPHABET = {"☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private ListView listView;
    private LinearLayout alphabetLayout;
    private SectionIndexer indexer;

    public AlphabetListView(Context context) {
        this(context, null);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        alphabetLayout = new LinearLayout(context);
        alphabetLayout.setOrientation(LinearLayout.VERTICAL);
        alphabetLayout.setGravity(Gravity.CENTER);
        // 4dp converted to pixels; for example, a density of 2.0 gives 8 pixels on each side.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        alphabetLayout.setPadding(padding, 0, padding, 0);
        for (String alpha : ALPHABET) {
            TextView letterView = new TextView(context);
            letterView.setText(alpha);
            letterView.setTextSize(11);
            letterView.setTextColor(getResources().getColor(R.color.alphabet_letter_color));
            letterView.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 gives each letter an equal share of the column height, which
            // the index arithmetic in the touch listener relies on.
            alphabetLayout.addView(letterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        }
        alphabetLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    // With a column 560px tall and 28 letters, y = 100 gives 100 / 560 * 28 = 5,
                    // which is "E"; a slide above or below the column gives an index outside the
                    // array, which the check below drops.
                    int index = (int) (event.getY() / v.getHeight() * ALPHABET.length);
                    if (index >= 0 && index < ALPHABET.length) {
                        selectAlpha(ALPHABET[index]);
                    }
                }
                // Claiming every event keeps MOVE events coming to this listener after DOWN, so
                // sliding keeps updating the list.
                return true;
            }
        });
        addView(alphabetLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    private void selectAlpha(String alpha) {
        if (indexer == null) {
            return;
        }
        int position = indexer.getPosition(alpha);
        // A negative position, the indexer's answer for a letter with no items, leaves the list
        // where it is.
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    public ListView getmListView() {
        return listView;
    }

    public View getAlphabetLayout() {
        return alphabetLayout;
    }

    public void bindAdapter(ListAdapter adapter, SectionIndexer indexer) {
        this.indexer = indexer;
        listView.setAdapter(adapter);
        alphabetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the list position for a letter
     */
    public interface SectionIndexer {
        /**
         * @return list position, or -1 when no item has that letter
         */
        int getPosition(String alpha);
    }
}
