/*
 * One tech-news entry with a top flag, a time, a new-item mark, and title, icon and url. Its
 * compareTo puts top entries first and the later time string first inside each group, so sorting a
 * list of these gives that display order.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 技术信息
 *
 */

public class TechNews implements Comparable {
    /**
     * Read through is_top(); this flag is the first key that compareTo checks when ordering
     * entries.
     */
    private boolean is_top;
    private String  time;
    /**
     * Only the setter and getter touch this flag; compareTo and the other methods do not read it.
     */
    private boolean markAsNew;
    private String  title;
    private String  icon;
    private String  url;

    @Override
    public String toString() {
        return "TechNews{" +
                "time='" + time + '\'' +
                ", markAsNew=" + markAsNew +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", is_top=" + is_top +
                '}';
    }

    public boolean is_top() {
        return is_top;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isMarkAsNew() {
        return markAsNew;
    }

    public void setMarkAsNew(boolean markAsNew) {
        this.markAsNew = markAsNew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (another instanceof  TechNews) {
            TechNews anotherTech = (TechNews)another;
            if (anotherTech.is_top()) {
                if (is_top()) {
                    result = anotherTech.getTime().compareTo(time);
                } else {
                    result = 1;
                }
            } else {
                if (is_top()) {
                    result = -1;
                } else {
                    result = anotherTech.getTime().compareTo(time);
                }
            }
        }
        return result;
    }
}
