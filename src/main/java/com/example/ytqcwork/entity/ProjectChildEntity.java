/*
 * Carries one check result line together with flags for how it is shown and entered. It implements
 * Serializable so instances, and a ProjectParentEntity holding them, can be written with Java
 * serialization. Next to CheckItemChildEntity it adds flag, color_flag, param, needPhoto and
 * needColor, and it has no data_unit field. Setters assign directly, with no checks.
 */
package com.example.ytqcwork.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing a field changes it, and bytes written before such a change then fail to deserialize
 * with InvalidClassException.
 */
public class ProjectChildEntity implements Serializable {

    private String flag;
    private int color_flag;
    /**
     * param has no matching column in the tables UpDbModel creates.
     */
    private String param;
    private String bad_coder;
    private String bad_item;
    private String data;
    private String second_judge;
    private String remark;
    private String photo1;
    private String photo2;
    private String duty_unit;
    private String duty_grade;
    private String mfg;
    private String pre_date;
    /**
     * needPhoto is a single boolean, while check_table_01 stores need_photo1 and need_photo2 as
     * separate columns; this class does not derive one from the other. Both booleans read false
     * until set.
     */
    private boolean needPhoto;
    private boolean needColor;

    public boolean isNeedPhoto() {
        return needPhoto;
    }

    public void setNeedPhoto(boolean needPhoto) {
        this.needPhoto = needPhoto;
    }

    public boolean isNeedColor() {
        return needColor;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getColor_flag() {
        return color_flag;
    }

    public void setColor_flag(int color_flag) {
        this.color_flag = color_flag;
    }

    public String getBad_coder() {
        return bad_coder;
    }

    public void setBad_coder(String bad_coder) {
        this.bad_coder = bad_coder;
    }

    public String getBad_item() {
        return bad_item;
    }

    public void setBad_item(String bad_item) {
        this.bad_item = bad_item;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSecond_judge() {
        return second_judge;
    }

    public void setSecond_judge(String second_judge) {
        this.second_judge = second_judge;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getDuty_unit() {
        return duty_unit;
    }

    public void setDuty_unit(String duty_unit) {
        this.duty_unit = duty_unit;
    }

    public String getDuty_grade() {
        return duty_grade;
    }

    public void setDuty_grade(String duty_grade) {
        this.duty_grade = duty_grade;
    }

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
}
