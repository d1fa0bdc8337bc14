/*
 * Holds one result line of a check item as a mutable bean: twelve String fields that start as null
 * and change only through setters, with no checks or conversion. Numeric readings in data
 * therefore stay text. The field names match columns of the check tables made in UpDbModel.
 */
package com.example.ytqcwork.entity;

public class CheckItemChildEntity {

    /**
     * bad_coder and bad_item are set separately, and nothing here keeps them consistent with each
     * other.
     */
    private String bad_coder;
    private String bad_item;
    private String data;
    private String data_unit;
    private String second_judge;
    private String remark;
    /**
     * photo1 and photo2 hold whatever strings are set; the class neither checks nor loads them.
     */
    private String photo1;
    private String photo2;
    private String duty_unit;
    private String duty_grade;
    /**
     * mfg and pre_date are stored on each child, so a child carries its own record keys instead of
     * reading them from a parent.
     */
    private String mfg;
    private String pre_date;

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

    public String getData_unit() {
        return data_unit;
    }

    public void setData_unit(String data_unit) {
        this.data_unit = data_unit;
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
