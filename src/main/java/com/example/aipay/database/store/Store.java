/*
 * Holds one store's values, set once through the constructor and read through getters. These
 * include names, a head image as a Bitmap, phone, QR code, an address kept both as one
 * detailAddress and as province, city and detailed parts, a store number, the interior and door
 * values, and a state.
 */
package com.example.aipay.database.store;

import android.graphics.Bitmap;

/**
 * A row of the store table; id is the server's store id (column store_id).
 */
public class Store {
    private int id;
    private String storeName;
    private String simpleName;
    /**
     * The image is held as a decoded Bitmap, not a path or URL, so each Store keeps its image in
     * memory.
     */
    private Bitmap headImg;
    private String phone;
    private String qrCode;
    private String detailAddress;
    private String province;
    private String city;
    private String detailed;
    private String storeNumber;
    private String interior;
    private String door;
    private int state;

    /**
     * Takes fourteen arguments, most of them Strings, in field order. Arguments of the same type
     * can be swapped without a compile error, so callers must match this order exactly.
     */
    public Store(int id, String storeName, String simpleName, Bitmap headImg, String phone, String qrCode, String detailAddress,
                 String province, String city, String detailed, String storeNumber, String interior, String door, int state) {
        this.id = id;
        this.storeName = storeName;
        this.simpleName = simpleName;
        this.headImg = headImg;
        this.phone = phone;
        this.qrCode = qrCode;
        this.detailAddress = detailAddress;
        this.province = province;
        this.city = city;
        this.detailed = detailed;
        this.storeNumber = storeNumber;
        this.interior = interior;
        this.door = door;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public Bitmap getHeadImg() {
        return headImg;
    }

    public String getPhone() {
        return phone;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDetailed() {
        return detailed;
    }

    public String getStoreNumber() {
        return storeNumber;
    }

    public String getInterior() {
        return interior;
    }

    public String getDoor() {
        return door;
    }

    public int getState() {
        return state;
    }
}
