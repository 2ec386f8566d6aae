/*
 * Stand-in for the SmileRating library (com.hsalf.smilerating), which no registry here serves:
 * five faces, a tap on face k calls the listeners with k.
 */
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout {

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private static final String[] FACES = {":(", ":/", ":|", ":)", ":D"};

    private final TextView[] faceViews = new TextView[FACES.length];
    private OnSmileySelectionListener smileyListener;
    private OnRatingSelectedListener ratingListener;
    /** The selected face, 1..5, or 0 before the first tap. */
    private int selected = 0;

    public SmileRating(Context context) {
        this(context, null);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < FACES.length; i++) {
            final int level = i + 1;
            TextView face = new TextView(context);
            // Plain text faces stand in for the library's drawn, animated smileys, and only a tap
            // selects a face here, with no dragging between faces.
            face.setText(FACES[i]);
            face.setTextSize(24);
            face.setGravity(Gravity.CENTER);
            face.setTextColor(Color.GRAY);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(level);
                }
            });
            faceViews[i] = face;
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        smileyListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        ratingListener = listener;
    }

    private void select(int level) {
        boolean reselected = level == selected;
        selected = level;
        for (int i = 0; i < faceViews.length; i++) {
            faceViews[i].setTextColor(i + 1 == level ? Color.rgb(255, 152, 0) : Color.GRAY);
        }
        if (smileyListener != null) {
            // The library passes a smiley constant from 0 to 4 here, while this stub passes the
            // 1-to-5 level that the rating listener also gets.
            smileyListener.onSmileySelected(level, reselected);
        }
        if (ratingListener != null) {
            ratingListener.onRatingSelected(level, reselected);
        }
    }
}
