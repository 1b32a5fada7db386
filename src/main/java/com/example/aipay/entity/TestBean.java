package com.example.aipay.entity;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Top-level business category of test.json: {"name":..,"city_list":[..]}, its sub-categories in city_list.
 */
public class TestBean implements IPickerViewData {
    public String name;
    public List<String> city_list;

    public List<String> getCity_list() {
        return city_list;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
