/*
 * Fills the given layout with one text checkbox per choice. Each shows the choice text, carries
 * the choice id as its view id, uses a shared set of full-width, equal-weight layout params with a
 * small margin and larger inner padding, and swaps its background colour when toggled.
 */
package org.prilario.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.prilario.model.ChoiceData;
import org.prilario.reading.R;

public class CheckboxText {

    private Context mContext;

    public void loadTest(LinearLayout layout, ArrayList<ChoiceData> mChoiceData) {
        mContext = layout.getContext();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        for( int i =0; i< mChoiceData.size(); i++){
            layout.addView(inflater.inflate(R.layout.checkbox, null));
            // The new checkbox is at index i only if the layout started out empty.
            CheckBox checkBox = (CheckBox) layout.getChildAt(i);
            checkBox.setText(mChoiceData.get(i).getChoice());
            checkBox.setId(mChoiceData.get(i).getChoiceId());

            int margin = (int) mContext.getResources().getDimension(R.dimen.margin_padding_tiny);
            int pad = (int) mContext.getResources().getDimension(R.dimen.margin_padding_xnormal);
            // mParams is one object shared by all checkboxes, so setting the margins on each pass
            // leaves the same values for all of them.
            mParams.setMargins(margin,margin,margin,margin);
            checkBox.setLayoutParams(mParams);
            checkBox.setPadding(pad,pad,pad,pad);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows one colour resource and unchecked the other; the listener
                    // changes only appearance, not any stored state.
                    if (isChecked) {
                        buttonView.setBackgroundColor(mContext.getResources().getColor(R.color.color2));
                    }else {
                        buttonView.setBackgroundColor(mContext.getResources().getColor(R.color.lgrey));
                    }
                }
            });
        }
    }
}
