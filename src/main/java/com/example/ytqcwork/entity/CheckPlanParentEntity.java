package com.example.ytqcwork.entity;

import java.util.List;

/**
 * One plan (one checked_rst row) as a group row of the plan list. check holds "Y" while the
 * row is ticked for download or upload; result is the stored check_result ("Y" shows 合格).
 * childList is null until it is set.
 */
public class CheckPlanParentEntity {

    private String mfg;
    private String pre_date;
    private String kind;
    private String el_type;
    private String machine_type;
    private String name;
    private String check_time;
    private String result;
    private String check;
    /**
     * Shown in the group row. Nothing in the code sets it, so it reads null.
     */
    private String progress;
    private List<CheckPlanChildEntity> childList;

    public String getMfg() {
        return mfg;
    }

    public void setMfg(String mfg) {
        this.mfg = mfg;
    }

    public String getPre_date() {
        return pre_date;
    }

    public void setPre_date(String pre_date) {
        this.pre_date = pre_date;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getEl_type() {
        return el_type;
    }

    public void setEl_type(String el_type) {
        this.el_type = el_type;
    }

    public String getMachine_type() {
        return machine_type;
    }

    public void setMachine_type(String machine_type) {
        this.machine_type = machine_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCheck_time() {
        return check_time;
    }

    public void setCheck_time(String check_time) {
        this.check_time = check_time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getProgress() {
        return progress;
    }

    public List<CheckPlanChildEntity> getChildList() {
        return childList;
    }

    public void setChildList(List<CheckPlanChildEntity> childList) {
        this.childList = childList;
    }
}
