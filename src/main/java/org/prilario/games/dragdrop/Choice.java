/*
 * Carries one choice's id, word id, image name and correct value through setters and getters;
 * anim_status has only a getter.
 */
package org.prilario.games.dragdrop;

/**
 * A plain data holder for one drag-drop choice; anim_status stays null (no animation) until set.
 */
public class Choice {
    private int choice_id;
    private int word_id;
    private String choice_image;
    private int correct;
    /**
     * Boxed Boolean, so its value can be null as well as true or false.
     */
    private Boolean anim_status;

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    public int getWord_id() {
        return word_id;
    }

    public void setWord_id(int word_id) {
        this.word_id = word_id;
    }

    public String getChoice_image() {
        return choice_image;
    }

    public void setChoice_image(String choice_image) {
        this.choice_image = choice_image;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public Boolean getAnim_status() {
        return anim_status;
    }
}
