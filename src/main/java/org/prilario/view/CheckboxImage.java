/*
 * Builds one image checkbox per choice inside the given layout. Each checkbox is inflated from a
 * layout resource and gets its choice picture, read from the lesson's zip archive, as a left
 * compound drawable. It also gets a bottom margin and a listener that switches its background
 * between two colours as it is checked and unchecked. The context comes from the layout and is
 * kept in a field so the listener can reach resources later.
 */
package org.prilario.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;

import java.io.InputStream;
import java.util.ArrayList;

import org.prilario.model.ChoiceData;
import org.prilario.reading.R;
import org.prilario.zip.ZipFileReader;

public class CheckboxImage {

    private Context mContext;

    public void loadTest(LinearLayout layout, ArrayList<ChoiceData> mChoiceData, int lessonId, int pageId) {
        mContext = layout.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < mChoiceData.size(); i++) {

            if (inflater != null) {
                layout.addView(inflater.inflate(R.layout.checkbox_image, null));
                // The new child sits at index i only when the layout had no children before this
                // call.
                CheckBox checkBox = (CheckBox) layout.getChildAt(i);
                try {
                    // The archive path is built from lessonId under the app's external files
                    // directory, and the entry path from lessonId, pageId and the choice value as
                    // file name. Any failure here or below is caught and logged, so the checkbox
                    // is still added, just without a picture.
                    InputStream ims = ZipFileReader.getImageFromZip(mContext.getExternalFilesDir(null).getAbsolutePath() + "/Download/.nomedia/lessons/lesson_" + lessonId + ".zip", "lesson_" + lessonId + "/image/" + pageId + "/choice/" + mChoiceData.get(i).getChoice());
                    Drawable d = Drawable.createFromStream(ims, null);

                    final int maxSize = mContext.getResources().getInteger(R.integer.radiobutton_img_size);

                    int outWidth;
                    int outHeight;
                    int inWidth = d.getIntrinsicWidth();
                    int inHeight = d.getIntrinsicHeight();

                    // Bounds are the intrinsic size multiplied by the integer resource, e.g. 40x30
                    // with a value of 2 gives 80x60. setCompoundDrawables draws nothing sensible
                    // without bounds set first.
                    outWidth = maxSize * inWidth;
                    outHeight = maxSize * inHeight;

                    d.setBounds(0, 0, outWidth, outHeight);
                    checkBox.setCompoundDrawables(d, null, null, null);
                } catch (Exception e) {
                    Log.e("exception", e.toString());
                    Crashlytics.logException(e);
                }

                // One LayoutParams object is shared by every checkbox, so they all get the same
                // bottom margin.
                mParams.setMargins(0, 0, 0, (int) mContext.getResources().getDimension(R.dimen.margin_padding_xtiny));
                checkBox.setLayoutParams(mParams);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d("isChecked",String.valueOf(isChecked));
                        if (isChecked) {
                            buttonView.setBackgroundColor(mContext.getResources().getColor(R.color.color2));
                        } else {
                            buttonView.setBackgroundColor(mContext.getResources().getColor(R.color.lgrey));
                        }
                    }
                });
            }
        }
    }
}
