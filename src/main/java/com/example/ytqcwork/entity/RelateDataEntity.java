/*
 * Holds one row made of two name and item pairs, with a num, a type and an int bg. Every setter
 * assigns directly, and nothing checks the values.
 */
package com.example.ytqcwork.entity;

public class RelateDataEntity {

    /**
     * num is a String, so comparing rows by it orders text: "10" sorts before "9".
     */
    private String num;
    private String name1;
    private String item1;
    private String name2;
    private String item2;
    private String type;
    /**
     * An unset bg reads 0, which cannot be told apart from an explicit 0.
     */
    private int bg;  //颜色

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getItem1() {
        return item1;
    }

    public void setItem1(String item1) {
        this.item1 = item1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getItem2() {
        return item2;
    }

    public void setItem2(String item2) {
        this.item2 = item2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
