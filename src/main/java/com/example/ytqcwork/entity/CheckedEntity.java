package com.example.ytqcwork.entity;

/**
 * One check-box entry: the text shown beside the box and whether it is ticked. CheckBoxAdapter
 * shows both when it binds a row.
 */
public class CheckedEntity {

    private String content;
    private boolean checked;

    public CheckedEntity(String content, boolean checked) {
        this.content = content;
        this.checked = checked;
    }

    public String getContent() {
        return content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
