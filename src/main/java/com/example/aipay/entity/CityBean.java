package com.example.aipay.entity;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Top-level picker entry. getPickerViewText shows name, and city holds Shi entries, each with its
 * own list of area names.
 */
public class CityBean implements IPickerViewData {
    public String name;
    public List<Shi> city;

    public static class Shi {
        public String name;
        public List<String> area;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

}
