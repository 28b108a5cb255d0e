package org.prilario.model;

/**
 * One term of a lesson or of the lesson filter; term_active marks it as checked in the filter.
 */
public class LessonTermData {

    private int term_id;
    private String term_name;
    /**
     * A Boolean object, so it is null until set; unboxing it in a condition before then throws
     * NullPointerException.
     */
    private Boolean term_active;

    public int getTerm_id() {
        return term_id;
    }

    public void setTerm_id(int term_id) {
        this.term_id = term_id;
    }

    public String getTerm_name() {
        return term_name;
    }

    public void setTerm_name(String term_name) {
        this.term_name = term_name;
    }

    public Boolean getTerm_active() {
        return term_active;
    }

    public void setTerm_active(Boolean term_active) {
        this.term_active = term_active;
    }
}
