/*
 * Mutable record for one question: its id, an int lesson_tab_id, text, image, hint, layout, type,
 * audio, answer type, order and status. Each field has a getter and a setter, and none of them
 * checks its value.
 */
package org.prilario.model;

public class QuestionData {

    /**
     * The three int fields, questionId, lesson_tab_id and qn_order, read 0 until set, and every
     * String field reads null.
     */
    private int questionId;
    private int lesson_tab_id;
    private String qn_text;
    private String qn_image;
    private String qn_hint;
    private String qn_layout;
    private String qn_type;
    /**
     * Image and audio are stored as strings, not as loaded resources, unlike the Drawable held by
     * GamesData.
     */
    private String qn_audio;
    private String ans_type;
    /**
     * An int, so ordering questions by it is numeric, whereas GamesData keeps its order as a
     * String.
     */
    private int qn_order;
    /**
     * Free text; nothing here restricts its values.
     */
    private String qn_status;

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getLesson_tab_id() {
        return lesson_tab_id;
    }

    public void setLesson_tab_id(int lesson_tab_id) {
        this.lesson_tab_id = lesson_tab_id;
    }

    public String getQn_text() {
        return qn_text;
    }

    public void setQn_text(String qn_text) {
        this.qn_text = qn_text;
    }

    public String getQn_image() {
        return qn_image;
    }

    public void setQn_image(String qn_image) {
        this.qn_image = qn_image;
    }

    public String getQn_hint() {
        return qn_hint;
    }

    public void setQn_hint(String qn_hint) {
        this.qn_hint = qn_hint;
    }

    public String getQn_layout() {
        return qn_layout;
    }

    public void setQn_layout(String qn_layout) {
        this.qn_layout = qn_layout;
    }

    public String getQn_type() {
        return qn_type;
    }

    public void setQn_type(String qn_type) {
        this.qn_type = qn_type;
    }

    public String getQn_audio() {
        return qn_audio;
    }

    public void setQn_audio(String qn_audio) {
        this.qn_audio = qn_audio;
    }

    public String getAns_type() {
        return ans_type;
    }

    public void setAns_type(String ans_type) {
        this.ans_type = ans_type;
    }

    public int getQn_order() {
        return qn_order;
    }

    public void setQn_order(int qn_order) {
        this.qn_order = qn_order;
    }

    public String getQn_status() {
        return qn_status;
    }

    public void setQn_status(String qn_status) {
        this.qn_status = qn_status;
    }
}
