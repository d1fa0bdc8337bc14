/*
 * Mutable holder for one PCB record with a getter and setter for each of its ten String fields.
 * Setters store values as given with no checks or conversion, so any field can be null or empty.
 */
package com.example.ytqcwork.entity;

/**
 * One PCB row: type, system and bad code from qc_pcb, the rest from the matching pcb_version
 * row (site, judge result, duty level and unit, photos and remark).
 */
public class PCBEntity {

    private String type;
    private String system;
    private String bad_code;
    private String site;
    private String result;
    private String level;
    private String unit;
    private String photo1;
    private String photo2;
    private String remark;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * Accessor names keep the field's underscore, so callers use getBad_code and setBad_code.
     */
    public String getBad_code() {
        return bad_code;
    }

    public void setBad_code(String bad_code) {
        this.bad_code = bad_code;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPhoto1() {
        return photo1;
    }

    public void setPhoto1(String photo1) {
        this.photo1 = photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public void setPhoto2(String photo2) {
        this.photo2 = photo2;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
