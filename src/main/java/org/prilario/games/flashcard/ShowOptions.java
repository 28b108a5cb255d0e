package org.prilario.games.flashcard;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.prilario.reading.R;
import org.prilario.view.RadiobuttonText;

/**
 * View that builds placeholder radio choices labelled "Choice 1" to "Choice n" in a freshly
 * inflated layout.
 */
public class ShowOptions extends View{


    int optionCount;
    RadioGroup radioGroupText;
    RadiobuttonText RBtypeD;

    public Context mcontext;

    public ShowOptions(Context context, int optionCount) {
        super(context);
        this.mcontext = context;
        this.optionCount = optionCount;
    }

    public void show_Radiobutton_Options(){

        try {

            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent, so these buttons are not attached to any
            // visible screen by this class.
            View rowview = inflater.inflate(R.layout.content_flashcard_vocabulary, null);


            String choiceText[] = new String[optionCount];
            ArrayList<Integer> choiceIndex;
            choiceIndex = new ArrayList<Integer>();


            // Choice indices are 1-based, matching the labels built below.
            for (int i = 0; i < optionCount; i++) {
                choiceIndex.add(i + 1);
            }
            RBtypeD = new RadiobuttonText();

            radioGroupText = (RadioGroup) rowview.findViewById(R.id.choices);

            for (int i = 0; i < optionCount; i++) {
                choiceText[i] = "Choice " + (i + 1);
            }
            RBtypeD.loadTest(radioGroupText, choiceText, choiceIndex);

        }catch (Exception elimexception) {
            // A failure is only logged; with an optionCount of zero, both loops are skipped and
            // loadTest gets empty inputs.
            Log.d("exceradiobutton", elimexception.toString());


        }

    }
}
