/*
 * Mutable bean for one game's details, icon, type, level, order and status, with a getter and
 * setter for each field and no validation.
 */
package org.prilario.model;

import android.graphics.drawable.Drawable;

public class GamesData {
    private int game_id;
    private String game_name;
    private String game_desc;
    /**
     * Holds a Drawable object itself, unlike LessonData, whose icon field is a String.
     */
    private Drawable game_icon;
    private String game_type;
    private int game_level;
    private String status;

    public Boolean getDownload_status() {
        return download_status;
    }

    public void setDownload_status(Boolean download_status) {
        this.download_status = download_status;
    }

    /**
     * A boxed Boolean, so it is null until setDownload_status is called. Assigning that null
     * result to a boolean variable throws NullPointerException.
     */
    private Boolean download_status;




    /**
     * Kept as a String, unlike the int game_level. Compared as text, "10" comes before "9".
     */
    private String game_order;




    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public String getGame_type() {
        return game_type;
    }

    public void setGame_type(String game_type) {
        this.game_type = game_type;
    }

    public Drawable getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(Drawable game_icon) {
        this.game_icon = game_icon;
    }

    public String getGame_desc() {
        return game_desc;
    }

    public void setGame_desc(String game_desc) {
        this.game_desc = game_desc;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGame_order() {
        return game_order;
    }

    public void setGame_order(String game_order) {
        this.game_order = game_order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
