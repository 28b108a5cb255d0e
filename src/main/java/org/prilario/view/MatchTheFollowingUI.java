/*
 * Lays out the choice texts as tappable oval labels, wrapped into horizontal rows stacked in a
 * vertical container that is finally added to the given layout. Each label's natural width is
 * added to a running total. When the total reaches the screen width less a fixed 190 pixels, the
 * current row is closed and that label starts a new one. Tapping a label turns it blue with white
 * text, and nothing here switches it back.
 */
package org.prilario.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.prilario.model.ChoiceData;
import org.prilario.reading.R;

public class MatchTheFollowingUI {
    private Context mContext;

    public MatchTheFollowingUI() {
    }

    public void loadTest(final LinearLayout layout, final ArrayList<ChoiceData> mChoiceData) {
        mContext = layout.getContext();
        // If the window service is missing, the metrics keep their zero defaults and the width
        // limit becomes -190. Every label then starts its own row, after an empty first row.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }

        int width = displayMetrics.widthPixels - (190);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_padding_normal);
        mParams.setMargins(0, 0, margin, margin);

        LinearLayout.LayoutParams mParamsHor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsHor.gravity = Gravity.CENTER;

        LinearLayout leftll = new LinearLayout(mContext);
        leftll.setOrientation(LinearLayout.VERTICAL);
        leftll.setGravity(Gravity.FILL);

        LinearLayout columnRow = new LinearLayout(mContext);
        columnRow.setOrientation(LinearLayout.HORIZONTAL);
        columnRow.setGravity(Gravity.FILL);

        Log.d(String.valueOf(mChoiceData.size()), "size");

        int total = 0;
        CreateTextview createTextview = new CreateTextview(mContext);

        for (int i = 0; i < mChoiceData.size(); i++) {
            final TextView textView = createTextview.createTextView(mChoiceData.get(i).getChoice());
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.buttonshape_oval));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.buttonshape_oval_blue));
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                }
            });
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the label's natural
            // single-line width. Margins from mParams are not counted in the total.
            textView.measure(0, 0);
            total = total + textView.getMeasuredWidth();

            Log.d("widthSoFar", total + "==" + width + "--" + i);

            // start a new row once the accumulated width reaches the available width
            if (total >= width) {
                Log.d("in" + i, String.valueOf(total));
                // The label that crosses the limit moves to the next row. With a limit of 500 and
                // widths 200, 200 and 150, the totals run 200, 400, 550, so the third label opens
                // row two and the total restarts at 150. If the first label alone reaches the
                // limit, an empty row is added before it.
                leftll.addView(columnRow, mParamsHor);

                columnRow = new LinearLayout(mContext);
                columnRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                columnRow.setOrientation(LinearLayout.HORIZONTAL);
                columnRow.addView(textView, mParams);
                total = 0 + textView.getMeasuredWidth();
            } else {
                Log.d("else" + i, String.valueOf(total));
                columnRow.addView(textView, mParams);
            }
        }

        // The last row is never closed inside the loop, so it is added here; with no choices this
        // adds one empty row.
        leftll.addView(columnRow, mParamsHor);
        layout.addView(leftll);
    }
}
