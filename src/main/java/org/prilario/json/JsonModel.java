/*
 * Holds one lesson entry from the download list: an int id plus locale and order kept as strings.
 * JSONParser fills it and passes it on to LessonViewHolder.
 */
package org.prilario.json;

public class JsonModel {

    /**
     * JSONParser never calls setStatus, so its models return null here.
     */
    String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLesson_id(int lesson_id) {
        this.lesson_id = lesson_id;
    }

    public void setLocale_id(String locale_id) {
        this.locale_id = locale_id;
    }
    public void setLesson_order(String lesson_order) {
        this.lesson_order = lesson_order;
    }

    int lesson_id;

    String locale_id;
    String lesson_order;

    //getter methods
    public int getLesson_id() {
        return lesson_id;
    }
    public String getLocale_id() {
        return locale_id;
    }
    public String getLesson_order() {
        return lesson_order;
    }
    public String getStatus(){
        return  status;
    }

}
