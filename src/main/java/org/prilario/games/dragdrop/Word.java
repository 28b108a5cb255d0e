/*
 * Holds one word for the drag-and-drop game: its name, type, colour, id, image and audio file
 * names, plus two animation flags. Every field is filled through setters after the no-argument
 * constructor, and no value is checked.
 */
package org.prilario.games.dragdrop;

public class Word {
    private String word_name;
    private String word_type;
    private int word_color;
    private int word_id;
    private String word_image;
    private String word_audio;
    /**
     * These flags are boxed, so they start as null, and unboxing an unset one throws
     * NullPointerException.
     */
    private Boolean anim_status;
    private Boolean wrong_anim_status;


    public String getWord_image() {
        return word_image;
    }

    public void setWord_image(String word_image) {
        this.word_image = word_image;
    }

    public String getWord_audio() {
        return word_audio;
    }

    public void setWord_audio(String word_audio) {
        this.word_audio = word_audio;
    }

    public Boolean getAnim_status() { return anim_status; }

    public void setAnim_status( Boolean anim_status) {
        this.anim_status = anim_status;
    }

    public Boolean getWrong_anim_status() { return wrong_anim_status; }

    public void set_wrong_anim_status( Boolean wrong_anim_status) {
        this.wrong_anim_status = wrong_anim_status;
    }

    public Word() {

    }

    public String getWord_name() {
        return word_name;
    }

    public void setWord_name(String word_name) {
        this.word_name = word_name;
    }

    public String getWord_type() {
        return word_type;
    }

    public void setWord_type(String word_type) {
        this.word_type = word_type;
    }

    public int getWord_color() {
        return word_color;
    }

    public void setWord_color(int word_color) {
        this.word_color = word_color;
    }

    /**
     * Stays 0 unless setWord_id is called.
     */
    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }
}
