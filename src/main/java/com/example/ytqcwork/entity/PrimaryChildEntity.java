package com.example.ytqcwork.entity;

/**
 * One entry under a side-menu group: the text shown, the check kind it lists and its menu code
 * (group number times ten plus the one-based position).
 */
public class PrimaryChildEntity {

    private String title;
    private String kind;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
