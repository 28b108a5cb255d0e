/*
 * Plain holder for one answer log row: user name, word id, chosen option status, attempt count and
 * log id, all kept as strings. Each field has a getter and setter that store and return the value
 * unchanged, with no checks on null or format.
 */
package org.prilario.games.flashcard;

public class values {
    String username;
    String word_id;
    String chose_option_status;
    String attempt_count;

    public String getAttempt_count() {
        return attempt_count;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setAttempt_count(String attempt_count) {
        this.attempt_count = attempt_count;
    }

    String log_id;


    public String getChose_option_status() {
        return chose_option_status;
    }

    public void setChose_option_status(String chose_option_status) {
        this.chose_option_status = chose_option_status;
    }



    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWord_id() {
        return word_id;
    }

    public void setWord_id(String word_id) {
        this.word_id = word_id;
    }
}
