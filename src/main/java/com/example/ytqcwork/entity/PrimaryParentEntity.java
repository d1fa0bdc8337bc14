/*
 * Holds one top-level row: a String title and row_id, plus two ints, row_expand and row_icon.
 * Setters assign directly, and both ints read 0 until set.
 */
package com.example.ytqcwork.entity;

public class PrimaryParentEntity {

    /**
     * Being an int, row_expand cannot be null, so an unset value and an explicit 0 look the same.
     */
    private int row_expand;
    private String row_id;
    private String title;
    private int row_icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }
    public String getRow_id() {
        return row_id;
    }

    public int getRow_icon() {
        return row_icon;
    }

    public void setRow_icon(int row_icon) {
        this.row_icon = row_icon;
    }

    public int getRow_expand() {
        return row_expand;
    }

    public void setRow_expand(int row_expand) {
        this.row_expand = row_expand;
    }

}
