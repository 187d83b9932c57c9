package com.obdelia.mipa.model;

/**
 * One About Us row: its icon, the address it opens ("Email" for mail), its title and its info.
 */
public class AboutUsItem {
    private final int icon;
    private final String url;
    private final String title;
    private final String info;

    public AboutUsItem(int icon, String url, String title, String info) {
        this.icon = icon;
        this.url = url;
        this.title = title;
        this.info = info;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }
}
