/*
 * Plain holder for one vocabulary entry: an int id plus name, status, description and weight, all
 * strings.
 */
package org.prilario.model;

public class LessonVocabData {

    private int vocab_id;
    private String vocab_name;
    private String vocab_status;
    private String vocab_description;

    /**
     * The weight is a String, so any numeric use needs parsing by the caller. It is null until
     * setVocab_weight runs.
     */
    private String vocab_weight;


    public void setVocab_weight(String vocab_weight) {
        this.vocab_weight = vocab_weight;
    }

    /**
     * vocab_id is an int and reads 0 until set.
     */
    public int getVocab_id() {
        return vocab_id;
    }

    public void setVocab_id(int vocab_id) {
        this.vocab_id = vocab_id;
    }

    public String getVocab_description() {
        return vocab_description;
    }

    public void setVocab_description(String vocab_description) {
        this.vocab_description = vocab_description;
    }

    public String getVocab_name() {
        return vocab_name;
    }

    public void setVocab_name(String vocab_name) {
        this.vocab_name = vocab_name;
    }

    public String getVocab_status() {
        return vocab_status;
    }

    public void setVocab_status(String vocab_status) {
        this.vocab_status = vocab_status;
    }

    public String getVocab_weight() {
        return vocab_weight;
    }
}
