/*
 * Holds one timeline step's title, subtitle, state and icon value. All are set in the constructor
 * and read through getters.
 */
package com.example.aipay.entity;

/**
 * One step of the vertical timeline. State 1 审核通过, 2 审核失败, -1 其他状态.
 */
public class VerticalLineEntity {
    private String title;
    private String subTitle;
    private int state;
    private int icon;

    public VerticalLineEntity(String title, String subTitle, int state, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.state = state;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getState() {
        return state;
    }

    public int getIcon() {
        return icon;
    }
}
