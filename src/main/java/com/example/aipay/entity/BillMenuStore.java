package com.example.aipay.entity;

/**
 * Store entry of the bill filter; the title is the store name. Serializable through StoreCheckEntity.
 */
public class BillMenuStore extends StoreCheckEntity {

    public BillMenuStore(int id, String title, boolean checked) {
        setId(id);
        setStoreName(title);
        setChecked(checked);
    }

    public String getTitle() {
        return getStoreName();
    }
}
