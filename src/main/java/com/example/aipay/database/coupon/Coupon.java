/*
 * Holds one coupon as written to or read from the coupon table by DataBaseService, plus an
 * isChecked flag that is never stored. The constructor fills every field except id and isChecked,
 * so id stays 0 and isChecked starts false. No setter for id exists. Face value and validity time
 * are kept as strings, and the counts are boxed Integers that setters may set to null.
 */
package com.example.aipay.database.coupon;

/**
 * 卡券实体类
 */
public class Coupon {
     /**
      * Never assigned in this class, so toString always shows 0.
      */
     private int id;
     /**
      * Held only in memory: couponAdd does not write it, so coupons read back start unchecked.
      */
     private boolean isChecked = false;
     private String cardId;//卡券编号
     private String name;//卡券名称
     private String money;//卡券面额
     private String term;//使用对象
     private String time;//有效时间
     private String applyStore;//适用门店
     private Integer drawNum;//领取张数
     /**
      * No column backs this field, so coupons rebuilt from the table carry 0 here.
      */
     private Integer writeOffNum;//核销张数
     private Integer quantity;//库存数量
     private Integer getLimit;//领取限制
     private String description;//描述


    /**
     * quantity comes before getLimit here. Both are Integer, so passing them in swapped order
     * still compiles and stores the values in the wrong fields.
     */
    public Coupon(String cardId, String name, String money, String term, String time, String applyStore, Integer drawNum, Integer writeOffNum, Integer quantity, Integer getLimit, String description) {
        this.cardId = cardId;
        this.name = name;
        this.money = money;
        this.term = term;
        this.time = time;
        this.applyStore = applyStore;
        this.drawNum = drawNum;
        this.writeOffNum = writeOffNum;
        this.quantity = quantity;
        this.getLimit = getLimit;
        this.description = description;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getApplyStore() {
        return applyStore;
    }

    public void setApplyStore(String applyStore) {
        this.applyStore = applyStore;
    }

    public Integer getDrawNum() {
        return drawNum;
    }

    public void setDrawNum(Integer drawNum) {
        this.drawNum = drawNum;
    }

    public Integer getWriteOffNum() {
        return writeOffNum;
    }

    public void setWriteOffNum(Integer writeOffNum) {
        this.writeOffNum = writeOffNum;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getGetLimit() {
        return getLimit;
    }

    public void setGetLimit(Integer getLimit) {
        this.getLimit = getLimit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // String fields print in single quotes, while numbers and the flag print bare; null fields
        // print as null.
        return "Coupon{" +
                "id=" + id +
                ", isChecked=" + isChecked +
                ", cardId='" + cardId + '\'' +
                ", name='" + name + '\'' +
                ", money='" + money + '\'' +
                ", term='" + term + '\'' +
                ", time='" + time + '\'' +
                ", applyStore='" + applyStore + '\'' +
                ", drawNum=" + drawNum +
                ", writeOffNum=" + writeOffNum +
                ", quantity=" + quantity +
                ", getLimit=" + getLimit +
                ", description='" + description + '\'' +
                '}';
    }
}
