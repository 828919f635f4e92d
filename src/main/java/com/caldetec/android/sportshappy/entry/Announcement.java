/*
 * Holds the whole announcement payload: a flag saying whether announcements may be edited, and the
 * list of announcement units, with plain getters and setters for both.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告整体数据，包含可编辑标志和公告列表
 *
 */

public class Announcement {
    private boolean         editable;
    private List<AnnouncementUnit>  announcements = new ArrayList<>();

    /**
     * The list is stored by reference, not copied, so later changes by the caller show through
     * getAnnouncements; a null argument replaces the initial empty list with null.
     */
    public Announcement(boolean editable, List<AnnouncementUnit> announcements) {
        this.editable = editable;
        this.announcements = announcements;
    }
    @Override
    public String toString() {
        return "AnnouncementUnit{" +
                "editable=" + editable +
                ", announcements=" + announcements +
                '}';
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<AnnouncementUnit> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<AnnouncementUnit> announcements) {
        this.announcements = announcements;
    }
}
