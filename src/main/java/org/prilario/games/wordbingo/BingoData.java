/*
 * Holds the state of one bingo word as plain fields with getters and setters: its ids, word text
 * and audio names, bonus points, current score, and grid row and column. Each method only reads or
 * writes its own field, so a value set by one caller is seen unchanged by the next.
 */
package org.prilario.games.wordbingo;

public class BingoData {
    private String bonus_id;
    private String bingo_audio;
    private String bingo_word_id;
    private String bingo_word;
    /**
     * Row and column start at -1, so the getters return -1 until a setter runs. The other ints
     * start at 0 and the strings at null.
     */
    private int checkrowno = -1;
    private int columnno = -1;
    private int bonus_point;
    private int bingo_current_score;
    private String bingo_listen_audio;

    public int getColumnno() {
        return columnno;
    }

    public void setColumnno(int assign_column_no) {
        this.columnno = assign_column_no;
    }

    public int getCheckrowno() {
        return checkrowno;
    }

    public void setCheckrowno(int checkrowno) {
        this.checkrowno = checkrowno;
    }

    public int getBonus_point() {
        return bonus_point;
    }

    public void setBonus_point(int bonus_point) {
        this.bonus_point = bonus_point;
    }

    public int getBingo_current_score() {
        return bingo_current_score;
    }

    public void setBingo_current_score(int bingo_current_score) {
        this.bingo_current_score = bingo_current_score;
    }

    public String getBingo_listen_audio() {
        return bingo_listen_audio;
    }

    public void setBingo_listen_audio(String bingo_listen_audio) {
        this.bingo_listen_audio = bingo_listen_audio;
    }

    public String getBonus_id() {
        return bonus_id;
    }

    public void setBonus_id(String bonus_id) {
        this.bonus_id = bonus_id;
    }

    public String getBingo_audio() {
        return bingo_audio;
    }

    public void setBingo_audio(String bingo_audio) {
        this.bingo_audio = bingo_audio;
    }

    public String getBingo_word_id() {
        return bingo_word_id;
    }

    public void setBingo_word_id(String bingo_word_id) {
        this.bingo_word_id = bingo_word_id;
    }

    public String getBingo_word() {
        return bingo_word;
    }

    public void setBingo_word(String bingo_word) {
        this.bingo_word = bingo_word;
    }
}
