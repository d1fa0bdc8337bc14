package com.example.ytqcwork.entity;

import java.util.List;

/**
 * The detail row under a plan: kind, maintain code, address, contact, phone, hope date and
 * remark, all kept as the strings read from checked_rst.
 */
public class CheckPlanChildEntity {

    private String check;
    private String plan;
    private String address;
    private String contacts;
    private String phone;
    private String finish_date;
    private String remark;
    /**
     * Remedy items listed under the plan. Nothing in the code sets it, so it reads null and
     * ElCheckPlanAdapter then leaves lv_remedy without an adapter.
     */
    private List<RemedyProjectEntity> list;

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<RemedyProjectEntity> getList() {
        return list;
    }
}
