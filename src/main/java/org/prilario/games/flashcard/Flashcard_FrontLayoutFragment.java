/*
 * Shows the front face of a flashcard for the first word in a static, shared word list: the word,
 * its pronunciation and a sample sentence. It also sets up a speaker icon that reads the word
 * aloud and a hint button that swaps the container to a back-face fragment. setWord_details must
 * be called before the view is created, because onViewCreated reads the list once. Both buttons
 * are wired only when the list has at least one word, so a null or empty list leaves the card
 * blank and the buttons inert. Failures while binding or clicking are logged, and binding and
 * speech failures are also sent to Crashlytics.
 */
package org.prilario.games.flashcard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.prilario.reading.R;
import org.prilario.tts.TtsGameAudioConvertor;

public class Flashcard_FrontLayoutFragment extends Fragment {
    public TextView samplesentence;
    public TextView pronounciation;
    public ImageView hintbutton;
    public ImageView sound_image;
    /**
     * Static, so it points at the word view of the most recently created front fragment;
     * getMain_word and the speaker click both read through it.
     */
    public static TextView main_word;
    private static Flashcard_BackLayoutFragment backFragment;
    /**
     * Shared by all instances of this fragment; the back fragment hands its own list back in here
     * before flipping to the front.
     */
    private static List<Flashcard_Worddetails_Cache> word_details;
    /**
     * Set from the inflated view's context on each onCreateView, so it holds whichever activity
     * hosted the latest front card.
     */
    private static Activity _flashactivity;

    public void setWord_details(List<Flashcard_Worddetails_Cache> word_details) {
        this.word_details = word_details;
    }

    public TextView getMain_word() {
        return main_word;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flash_content_card_front, container, false);
        _flashactivity = (Activity) view.getContext();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            pronounciation = view.findViewById(R.id.flash_pronounciationtext);
            samplesentence = view.findViewById(R.id.flashtextsample);
            main_word = view.findViewById(R.id.flash_wordtext);
            if (word_details != null && word_details.size() > 0) {
                main_word.setText(word_details.get(0).f_word);
                pronounciation.setText(word_details.get(0).pronounciation);
                samplesentence.setText(word_details.get(0).sentence);
                hintbutton = view.findViewById(R.id.flash_hint_front_button);
                // Given the same list so the back face shows the hint for the word shown here.
                backFragment = new Flashcard_BackLayoutFragment();
                backFragment.setWord_details(word_details);
                sound_image = view.findViewById(R.id.soundImage);

                // Only the older-device branch below installs this fragment; it gets the hint
                // directly, while its view still reads its hint text from the shared list.
                final Flashcard_BackLayoutFragment flash_prev = new Flashcard_BackLayoutFragment();
                flash_prev.setHint(word_details.get(0).f_hint);

                sound_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View v) {
                        try {
                            // A new speech engine is built on each tap and given the word text as
                            // it currently reads on screen.
                            TtsGameAudioConvertor ttsEngine = new TtsGameAudioConvertor(v.getContext());
                            ttsEngine.speech(main_word.getText().toString());
                        } catch (Exception ex) {
                            Log.d("--TTS Ex", "" + ex);
                            Crashlytics.logException(ex);
                        }
                    }
                });

                hintbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // On API 21 and later the swap has no animation; earlier versions get
                            // the card-flip animators.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                getFragmentManager().beginTransaction()
                                        .replace(R.id.cardContainer, backFragment)
                                        .commit();
                            } else // older devices get the flip animation
                            {
                                getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out, R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                                        .replace(R.id.cardContainer, flash_prev)
                                        .commit();
                            }
                        } catch (Exception ex) {
                            Log.d("flash cardhintcatch", ex.toString());
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.d("FC-front_onViewCreated", ex.toString());
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static void show() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
