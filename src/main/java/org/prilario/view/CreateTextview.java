/*
 * Makes single-line text views with the app's normal text size and grey text colour, using a
 * context given once at construction.
 */
package org.prilario.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import org.prilario.reading.R;

public class CreateTextview {

    private final Context mContext;

    public CreateTextview(Context context) {
        mContext = context;
    }

    public TextView createTextView(String string) {
        TextView textView = new TextView(mContext);

        textView.setText(string);
        // getDimension returns pixels, so the size is set in pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.text_size_normal));
        float fontPx = mContext.getResources().getDimension(R.dimen.margin_padding_normal);
        textView.setTextColor(mContext.getResources().getColor(R.color.greytxt));
        // Single-line mode keeps a long choice on one line instead of wrapping it.
        textView.setSingleLine(true);

        return textView;
    }
}
