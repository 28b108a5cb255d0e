package org.prilario.view;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Adds one text radio button per choice to the group. Each button's view id is the numeric value
 * of the matching entry in ids (an Integer or a numeric String), so callers read the answer from
 * the checked id.
 */
public class RadiobuttonText {

    public void loadTest(RadioGroup group, String[] texts, ArrayList ids) {
        for (int i = 0; i < texts.length; i++) {
            RadioButton radioButton = new RadioButton(group.getContext());
            radioButton.setText(texts[i]);
            // ids needs at least texts.length entries, and a non-numeric entry throws
            // NumberFormatException before that button is added.
            radioButton.setId(Integer.parseInt(String.valueOf(ids.get(i))));
            group.addView(radioButton);
        }
    }
}
