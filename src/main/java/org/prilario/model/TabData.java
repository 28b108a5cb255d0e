package org.prilario.model;

/**
 * Holder for a lesson tab: its lesson_tab_details _id and name.
 */
public class TabData {
    /**
     * tabId is 0 and tabName null until a row is copied in.
     */
    private int tabId;
    private String tabName;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
