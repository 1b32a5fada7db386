/*
 * Holds a store's id and two text values for a picker list from the pickerview library. The picker
 * labels each entry with the startName value.
 */
package com.example.aipay.entity;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * Store item of the store picker, which shows the store name.
 */
public class StoreEntity implements IPickerViewData {
    private int id;
    private String startName;
    private String merchants;

    public StoreEntity(int id, String startName, String merchants) {
        this.id = id;
        this.startName = startName;
        this.merchants = merchants;
    }

    public int getId() {
        return id;
    }

    public String getStartName() {
        return startName;
    }

    public String getMerchants() {
        return merchants;
    }

    /**
     * The picker calls this to get each row's label, so the text shown is startName, not
     * merchants.
     */
    @Override
    public String getPickerViewText() {
        return startName;
    }
}
