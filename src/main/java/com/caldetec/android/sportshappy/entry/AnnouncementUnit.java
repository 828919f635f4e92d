/*
 * Read-only announcement record holding an id, the text and a time, all as strings, with getters
 * and no setters.
 */
package com.caldetec.android.sportshappy.entry;

public class AnnouncementUnit {
    private String aid;
    private String announcement;
    private String time;

    public String getAid() {
        return aid;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getTime() {
        return time;
    }
}
