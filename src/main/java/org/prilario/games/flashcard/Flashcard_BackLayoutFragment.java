/*
 * Shows the back face of a flashcard: the hint of the first word in a shared word list, plus a
 * button that swaps the card container back to the front face. The list is a static field, so
 * setWord_details on any instance changes what every back fragment shows, and it must be set
 * before the view is created. Each onViewCreated builds a fresh front fragment handed the same
 * list, which the button's transaction then installs.
 */
package org.prilario.games.flashcard;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.prilario.reading.R;

public class Flashcard_BackLayoutFragment extends Fragment {
    ImageView hintbutton;
    TextView hint_text;
    private String hint;
    /**
     * Static, so all instances share it; the front fragment passes its own list in here before
     * flipping to this face.
     */
    private static List<Flashcard_Worddetails_Cache> word_details;
    private static Flashcard_FrontLayoutFragment frontFragment;

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flash_content_card_back, container, false);

    }

    public void setWord_details(List<Flashcard_Worddetails_Cache> word_details) {
        this.word_details = word_details;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintbutton = view.findViewById(R.id.flash_hint_front_button);
        hint_text=view.findViewById(R.id.texthintBack);
        // As on the front card, a null or empty list leaves the hint blank.
        if (word_details != null && word_details.size() > 0) {
            hint_text.setText(word_details.get(0).f_hint);
        }
        // A new front fragment for each view creation, given the same list so it shows the word
        // this hint belongs to.
        frontFragment = new Flashcard_FrontLayoutFragment();
        frontFragment.setWord_details(word_details);


        hintbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Onclick", "Button clicked");
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.cardContainer, frontFragment)
                                .commit();
                    }
                    else // older devices get the flip animation
                        {
                        // This branch installs a new front fragment rather than frontFragment; it
                        // still shows the same word because the list it reads is static.
                        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                                .replace(R.id.cardContainer, new Flashcard_FrontLayoutFragment())
                                .commit();
                    }
                } catch (Exception ex) {
                    Log.d("hint_button", ex.toString());
                }

            }
        });


    }
}
