package org.prilario.games.flashcard;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

import org.prilario.reading.R;
import org.prilario.view.RadiobuttonText;

/**
 * View that builds placeholder radio choices labelled "Choice 1" to "Choice n" in the choices
 * group of the screen it is given.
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

            // The choices go into the group that the screen shows.
            View screenView = ((Activity) mcontext).getWindow().getDecorView();


            String choiceText[] = new String[optionCount];
            ArrayList<Integer> choiceIndex;
            choiceIndex = new ArrayList<Integer>();


            // Choice indices are 1-based, matching the labels built below.
            for (int i = 0; i < optionCount; i++) {
                choiceIndex.add(i + 1);
            }
            RBtypeD = new RadiobuttonText();

            radioGroupText = screenView.findViewById(R.id.choices);

            for (int i = 0; i < optionCount; i++) {
                choiceText[i] = "Choice " + (i + 1);
            }
            RBtypeD.loadTest(radioGroupText, choiceText, choiceIndex);

        }catch (Exception e) {
            // A failure is only logged; with an optionCount of zero, both loops are skipped and
            // loadTest gets empty inputs.
            Log.d("exceradiobutton", e.toString());


        }

    }
}
