package org.prilario.model;

/**
 * Holder for one answer choice of a question (question_choice row). choice_correct is 1 for a
 * right choice and 0 otherwise.
 */
public class ChoiceData {
    /**
     * choiceId defaults to 0 until set.
     */
    private int choiceId;
    private String choice;
    /**
     * An int flag, not a boolean: test it with == 1, since any other value counts as not correct.
     */
    private int choice_correct;

    public int getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public int getChoice_correct() {
        return choice_correct;
    }

    public void setChoice_correct(int choice_correct) {
        this.choice_correct = choice_correct;
    }
}
