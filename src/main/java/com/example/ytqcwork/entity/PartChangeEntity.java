/*
 * Plain holder for one part-change record, with a getter and setter pair for each of its thirteen
 * String fields. Values are stored without parsing or validation. Quantities, dates and photo
 * references therefore stay exactly as the source text gave them.
 */
package com.example.ytqcwork.entity;

/**
 * One part_change_detail_table row. Values are kept as read, so NULL columns give null fields.
 */
public class PartChangeEntity {

    private String mfg;
    private String material_no;
    private String another_coder;
    private String safety_coder;
    /**
     * Kept as text, so a non-numeric or empty amount is stored unchanged; callers that do
     * arithmetic must parse it themselves.
     */
    private String amount;
    private String unit;
    private String product_name;
    private String specifications;
    /**
     * No date format is enforced here; apply_date and delivery_date hold whatever string was read.
     */
    private String apply_date;
    private String delivery_date;
    private String remark;
    /**
     * Photo fields hold text references as read; nothing here checks that a file exists.
     */
    private String photo1;
    private String photo2;

    public String getMfg() {
        return mfg;
    }

    public void setMfg(String mfg) {
        this.mfg = mfg;
    }

    public String getMaterial_no() {
        return material_no;
    }

    public void setMaterial_no(String material_no) {
        this.material_no = material_no;
    }

    public String getAnother_coder() {
        return another_coder;
    }

    public void setAnother_coder(String another_coder) {
        this.another_coder = another_coder;
    }

    public String getSafety_coder() {
        return safety_coder;
    }

    public void setSafety_coder(String safety_coder) {
        this.safety_coder = safety_coder;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getApply_date() {
        return apply_date;
    }

    public void setApply_date(String apply_date) {
        this.apply_date = apply_date;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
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
}
