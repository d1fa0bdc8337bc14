/*
 * Groups ProjectChildEntity rows under one main item with its first_judge. Because it is
 * Serializable, the whole group can be written at once. Serializing only succeeds if the List set
 * here is itself serializable, such as an ArrayList.
 */
package com.example.ytqcwork.entity;

import java.io.Serializable;
import java.util.List;

public class ProjectParentEntity implements Serializable {
    private String main_item;
    private String first_judge;
    private List<ProjectChildEntity> childEntityList;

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
     * Returns the held list itself, not a copy.
     */
    public List<ProjectChildEntity> getChildEntityList() {
        return childEntityList;
    }

    public void setChildEntityList(List<ProjectChildEntity> childEntityList) {
        this.childEntityList = childEntityList;
    }
}
