/*
 * Groups check results under one main item: main_item and first_judge describe the group, and
 * childEntityList holds its rows. The list is null until set.
 */
package com.example.ytqcwork.entity;

import java.util.List;

public class CheckItemParentEntity {
    private String main_item;
    private String first_judge;
    private List<CheckItemChildEntity> childEntityList;

    public String getMain_item() {
        return main_item;
    }

    public void setMain_item(String main_item) {
        this.main_item = main_item;
    }

    public String getFirst_judge() {
        return first_judge;
    }

    public void setFirst_judge(String first_judge) {
        this.first_judge = first_judge;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this entity's
     * children.
     */
    public List<CheckItemChildEntity> getChildEntityList() {
        return childEntityList;
    }

    public void setChildEntityList(List<CheckItemChildEntity> childEntityList) {
        this.childEntityList = childEntityList;
    }
}
