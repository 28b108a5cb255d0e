/*
 * Holds one vocabulary word: its id, word text, icon name, description, two audio fields and a
 * type id, each a String. Getters use snake case (getVoc_id, getVoc_word) while several setters
 * use camel case (setVocId, setVocWord). Each pair still reads and writes the same field.
 */
package org.prilario.model;

public class VocabularyData{

    /**
     * The id is a String here, unlike the int ids in the other model classes, so comparing two ids
     * needs equals rather than ==.
     */
    private String vocId;
    private  String vocWord;
    private String icon_name;
    private String desc_audio;
    private String voc_description;
    private String word_audio;
    private String voc_type_id;

    public String getVoc_type_id() {
        return voc_type_id;
    }

    public void setVoc_type_id(String voc_type_id) {
        this.voc_type_id = voc_type_id;
    }

    public void setVocId(String vocId) {
        this.vocId = vocId;
    }

    public void setVocWord(String vocWord) {
        this.vocWord = vocWord;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    public void setDesc_audio(String desc_audio) {
        this.desc_audio = desc_audio;
    }

    public void setVoc_description(String voc_description) {
        this.voc_description = voc_description;
    }

    public void setWord_audio(String word_audio) {
        this.word_audio = word_audio;
    }

    public String getVoc_id() {
        return vocId;
    }

    public String getVoc_word() {
        return vocWord;
    }

    public String getVoc_description() {
        return voc_description;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public String getWord_audio() {
        return word_audio;
    }

    public String getDesc_audio() {
        return desc_audio;
    }

}
