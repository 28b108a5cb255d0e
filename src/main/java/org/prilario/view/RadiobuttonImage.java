package org.prilario.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.prilario.reading.R;

/**
 * Adds one image radio button per choice to the group. The image is the asset at path + content
 * (or what an override of open reads there);
 * each button's view id is the numeric value of the matching entry in ids.
 */
public class RadiobuttonImage {

    public void loadTest(RadioGroup group, String path, ArrayList contents, ArrayList ids) {
        Context mContext = group.getContext();
        // ids needs at least as many entries as contents, or get(i) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < contents.size(); i++) {
            RadioButton radioButton = new RadioButton(mContext);
            // Outside the try: an id that is not a number throws NumberFormatException out of the
            // loop.
            radioButton.setId(Integer.parseInt(String.valueOf(ids.get(i))));
            try {
                // createFromStream gives null for data it cannot decode. The null then fails at
                // setBounds, and the failure is logged.
                Drawable d = Drawable.createFromStream(open(mContext, path + contents.get(i)), null);
                // As in CheckboxImage, the integer is a multiplier of the intrinsic size.
                int size = mContext.getResources().getInteger(R.integer.radiobutton_img_size);
                // A size of 2 on a 40x30 image gives 80x60 bounds.
                d.setBounds(0, 0, size * d.getIntrinsicWidth(), size * d.getIntrinsicHeight());
                radioButton.setCompoundDrawables(d, null, null, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // The button is added even when its image failed to load.
            group.addView(radioButton);
        }
    }

    /**
     * Subclasses can take images from somewhere else by overriding this.
     */
    protected InputStream open(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }
}
