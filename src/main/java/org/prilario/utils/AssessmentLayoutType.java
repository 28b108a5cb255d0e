/*
 * Picks an exercise layout from a question-type code, inflates it, and appends it to the given
 * container so that it fills the container's width and height.
 */
package org.prilario.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.prilario.reading.R;

public class AssessmentLayoutType {

    /**
     * Codes are matched exactly: "MCT" and "MCI" share one layout, and "CBT" and "CBI" share
     * another. Any other code adds nothing and returns the container unchanged. A null code throws
     * NullPointerException from the String switch.
     */
    public ViewGroup getLayoutView(ViewGroup scrollLayout, String questionType) {
        LayoutInflater inflater = (LayoutInflater) scrollLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View addView = null;

            switch (questionType) {
                case "MCT":
                case "MCI":
                    addView = inflater.inflate(R.layout.exercise_type1, null);
                    break;

                case "FB":
                    addView = inflater.inflate(R.layout.exercise_type2, null);
                    break;

                case "FBA":
                    addView = inflater.inflate(R.layout.exercise_type6, null);
                    break;

                case "MF":
                    addView = inflater.inflate(R.layout.exercise_type7, null);
                    break;

                case "CBT":
                case "CBI":
                    addView = inflater.inflate(R.layout.exercise_type3, null);
                    break;
            }

            if (addView != null) {
                // Inflating with a null parent drops the layout root's own layout params, so
                // match-parent params are set here before the view is added.
                addView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                scrollLayout.addView(addView);
            }
        }
        // The same container that was passed in is returned, whether or not a view was added.
        return scrollLayout;
    }
}
