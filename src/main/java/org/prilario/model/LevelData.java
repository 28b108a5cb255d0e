/*
 * Plain holder for one level: an int id and order, a float level value, a name, a description and
 * an int term id, each with a getter and setter.
 */
package org.prilario.model;

public class LevelData {
    private int level_id;
    /**
     * A float, separate from the int level_order, so values such as 1.5 can be stored. It defaults
     * to 0.0f.
     */
    private float level;
    private int level_order;
    private String level_name;
    private String level_description;
    /**
     * Like the other int fields, it reads 0 until its setter is called.
     */
    private int term_id;

    public int getLevel_id() {
        return level_id;
    }

    public void setLevel_id(int level_id) {
        this.level_id = level_id;
    }

    public float getLevel() {
        return level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public int getLevel_order() {
        return level_order;
    }

    public void setLevel_order(int level_order) {
        this.level_order = level_order;
    }

    public String getLevel_name() {
        return level_name;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    public String getLevel_description() {
        return level_description;
    }

    public void setLevel_description(String level_description) {
        this.level_description = level_description;
    }

    public int getTerm_id() {
        return term_id;
    }

    public void setTerm_id(int term_id) {
        this.term_id = term_id;
    }
}
