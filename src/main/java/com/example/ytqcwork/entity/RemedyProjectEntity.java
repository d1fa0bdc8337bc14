package com.example.ytqcwork.entity;

/**
 * One remedy item (a spe_main or spe_main_add row). flag identifies an added row; rows read
 * from spe_main leave it null.
 */
public class RemedyProjectEntity {

    private String code;
    private String content;
    private String unit;
    private String grade;
    private String state;
    private String photo1;
    private String photo2;
    private String flag;
    /**
     * Nothing in the code sets it, so it reads null and the adapters show their default code.
     */
    private String bad_code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getBad_code() {
        return bad_code;
    }
}
