/*
 * Mutable state for one lesson: title, description, icon name, pass percentage, lock, open and
 * download flags, and separate status strings. Setter names do not mirror the getter names, so the
 * pairs are matched below.
 */
package org.prilario.model;

public class LessonData {


    private int lessonId;

    private String title;
    private String description;
    private String imageId;
    private int percentage;
    /**
     * Written by setLesson_open_status and read by getLesson_status. It is a different field from
     * status.
     */
    private String lesson_status;
    private boolean isLessonOpen;
    private boolean lock_status;
    private boolean download_status;

    public String getText_status() {
        return text_status;
    }

    public void setText_status(String text_status) {
        this.text_status = text_status;
    }

    /**
     * Independent of both other status fields; only its own setter and getter touch it.
     */
    private String text_status;



    /**
     * Set through setLastLessonLog(int id). As an int, it reads 0 until set.
     */
    private int lastLessonLog;

    /**
     * Written by set_lesson_status, not by setLesson_open_status, and getStatus returns this one.
     */
    private String status;

    public int getLessonId() {
        return lessonId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageId() {
        return imageId;
    }

    public int getPercentage() {
        return percentage;
    }
    public String getLesson_status() {
        return lesson_status;
    }

    public boolean isLessonOpen() {
        return isLessonOpen;
    }

    public boolean isLock_status() {
        return lock_status;
    }

    public boolean isDownload_status() {
        return download_status;
    }

    public int getLastLessonLog() {
        return lastLessonLog;
    }

    public String getStatus() {
        return status;
    }

    public void setDownload_status(boolean download_status) {
        this.download_status = download_status;
    }

    public void setLock_status(boolean lock_status) {
        this.lock_status = lock_status;
    }

    public void setLesson_open_status(String status){
        this.lesson_status = status;
    }

    public void setLessonOpen(boolean open){
        this.isLessonOpen = open;
    }

    public void setLastLessonLog(int id){
        this.lastLessonLog = id;
    }


    public void set_lesson_id(int lesson_id) {
        this.lessonId = lesson_id;
    }
    public void set_lesson_name(String lesson_name) {
        this.title = lesson_name;
    }
    public void set_lesson_description(String lesson_description) {
        this.description = lesson_description;
    }
    public void set_lesson_icon(String lesson_icon) {
        this.imageId = lesson_icon;
    }
    /**
     * The value lands in percentage and is read back by getPercentage. Nothing here limits it to
     * 0–100.
     */
    public void set_lesson_pass_percentage(int lesson_pass_percentage) {
        this.percentage = lesson_pass_percentage;
    }
    public void set_lesson_status(String lesson_status) {
        this.status = lesson_status;
    }
}
