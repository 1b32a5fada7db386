/*
 * Holds an Integer id and two strings, storename and storenum, with getters, setters and a
 * toString. The constructor's storeName argument is stored in storename. Because id is a boxed
 * Integer, the constructor or setId can leave it null, and toString then prints null.
 */
package com.example.aipay.entity;

public class TestEntity {
    private Integer id;
    private String storename;
    private String storenum;

    public TestEntity(Integer id, String storeName, String storenum) {
        this.id = id;
        this.storename = storeName;
        this.storenum = storenum;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getStorenum() {
        return storenum;
    }

    public void setStorenum(String storenum) {
        this.storenum = storenum;
    }

    @Override
    public String toString() {
        return "TestEntity{" +
                "id=" + id +
                ", storename='" + storename + '\'' +
                ", storenum='" + storenum + '\'' +
                '}';
    }
}
