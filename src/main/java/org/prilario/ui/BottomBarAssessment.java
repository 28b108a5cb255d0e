package org.prilario.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.prilario.reading.R;

/**
 * One step marker of an assessment timeline: the label in a box, coloured as reached when its
 * index is below the current position (1 based) and grey otherwise.
 */
public class BottomBarAssessment {

    private Context mContext;
    private String label;
    private int index;
    private int position;

    public BottomBarAssessment(Context context, String label, int index, int position, int total) {
        this.mContext = context;
        this.label = label;
        this.index = index;
        this.position = position;
    }

    /**
     * Builds a new view on every call, so calling it twice gives two markers.
     */
    public View addBottomBarItems() {
        TextView textView = new TextView(mContext);
        textView.setText(label);
        textView.setGravity(Gravity.CENTER);
        // getDimension returns pixels as a float; the cast drops the fraction.
        int pad = (int) mContext.getResources().getDimension(R.dimen.margin_padding_tiny);
        // Equal weights spread the markers over the timeline's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(pad, pad, pad, pad);
        textView.setLayoutParams(params);
        textView.setPadding(pad, pad, pad, pad);
        // With position 3, indices 0, 1 and 2 show as reached and index 3 onward shows grey.
        textView.setBackgroundColor(mContext.getResources().getColor(index < position ? R.color.color2 : R.color.lgrey));
        return textView;
    }
}
