package com.example.ytqcwork.entity;

/**
 * One last_check_record row: the item, the data and time of the last check, and the data,
 * time and result of this check.
 */
public class LastCheckEntity {

    /**
     * Shown in the row. Nothing in the code sets it, so it reads null.
     */
    private String num;
    private String code;
    private String content;
    private String last_data;
    private String last_time;
    private String current_data;
    private String current_time;
    private String result;

    public String getNum() {
        return num;
    }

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

    public String getLast_data() {
        return last_data;
    }

    public void setLast_data(String last_data) {
        this.last_data = last_data;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getCurrent_data() {
        return current_data;
    }

    public void setCurrent_data(String current_data) {
        this.current_data = current_data;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
