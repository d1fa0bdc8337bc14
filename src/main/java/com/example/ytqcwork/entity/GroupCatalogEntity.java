package com.example.ytqcwork.entity;

import java.util.List;
import java.util.Map;

/**
 * One catalog group of the inspection side menu. Each child is a map with "name" (String,
 * the check_item), "icon" (Integer, the item's icon code) and "id" (String). children is null
 * until it is set; CatalogData sets it only when the catalog has rows.
 */
public class GroupCatalogEntity {

    private String title;
    private String id;
    private List<Map<String, Object>> children;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Map<String, Object>> getChildren() {
        return children;
    }

    public void setChildren(List<Map<String, Object>> children) {
        this.children = children;
    }
}
