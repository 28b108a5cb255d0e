package org.prilario.games.wordbingo;

/**
 * Plain holder for one bingo word: its text, its id and its audio file name.
 */
public class Word_audio_cache {
    /**
     * Every field is null until set. audio holds a file name only, so callers resolve where that
     * file lives.
     */
    private String word;
    private String word_id;
    private String audio;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
