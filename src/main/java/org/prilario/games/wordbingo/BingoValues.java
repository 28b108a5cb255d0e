/*
 * Bean with a getter and setter per field and no logic beyond them. Nothing validates or converts
 * the text, so a numeric column such as score or level comes back exactly as it was stored.
 */
package org.prilario.games.wordbingo;

/**
 * Plain model of one BingoScoreBoard row, every column kept as text.
 */
public class BingoValues {
    /**
     * Each field stays null until its setter runs; the setters take null or any text, including a
     * score or level that is not a number, so anything needing a number must parse and check it
     * itself.
     */
    private String _id;
    private String user_name;
    private String score;
    private String timeStamp;
    private String level;
    private String word_id;
    private String word_ans_status;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }

    public String getWord_ans_status() {
        return word_ans_status;
    }

    public void setWord_ans_status(String word_ans_status) {
        this.word_ans_status = word_ans_status;
    }
}
