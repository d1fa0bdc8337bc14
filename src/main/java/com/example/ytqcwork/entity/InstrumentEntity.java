package com.example.ytqcwork.entity;

/**
 * One instrument row. flag 0 marks the header row, flag 1 an editable instrument; seq is the
 * row number as text. flag reads 0 until it is set.
 */
public class InstrumentEntity {

    private String seq;
    private int flag;
    private String name;
    private String num;
    private String status;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
