/*
 * Serializable record for one flashcard word, filled field by field from the columns getWord
 * reads.
 */
package org.prilario.games.flashcard;

import java.io.Serializable;

public class Flashcard_Worddetails_Cache implements Serializable {
    public String f_word;
    public String word_en_mp3;
    public String word_id;
    public String sentence;
    public String choice_id;
    public String pronounciation;
    public String f_hint;
}
