package com.example.aipay.entity;

import java.io.Serializable;

/**
 * A store (or a rule text kept in the store name) with a checked mark for selection lists.
 */
public class StoreCheckEntity implements Serializable {
    private int id;
    private String storeName;
    private String detailAddress;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
