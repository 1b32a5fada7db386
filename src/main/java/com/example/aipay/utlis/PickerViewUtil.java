/*
 * Shows one of three option pickers and reports the confirmed choice through the interface passed
 * to the constructor. Each constructor sets only one of the three callbacks, so only the matching
 * show method may be used on an instance; the other callbacks are null and would throw when the
 * user confirms. The city and category pickers read their JSON from assets on every call and build
 * parallel nested lists. The picker's selected indices are then used to read those same lists.
 * builder applies the shared title, colours and text size.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.aipay.entity.CityBean;
import com.example.aipay.entity.StoreEntity;
import com.example.aipay.entity.TestBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Option pickers for a store, a province/city/district (assets city.json) or a business category (assets test.json).
 */
public class PickerViewUtil {
    private final Context context;
    private StoreSelect storeSelect;
    private CitySelect citySelect;
    private CateGory cateGory;

    public PickerViewUtil(Context context, StoreSelect storeSelect) {
        this.context = context;
        this.storeSelect = storeSelect;
    }

    public PickerViewUtil(Context context, CitySelect citySelect) {
        this.context = context;
        this.citySelect = citySelect;
    }

    public PickerViewUtil(Context context, CateGory cateGory) {
        this.context = context;
        this.cateGory = cateGory;
    }

    public void showStorePickerView(final List<StoreEntity> stores) {
        // options1 indexes stores, the only column; options2 and options3 are ignored.
        OptionsPickerView<StoreEntity> picker = builder("门店选择", (options1, options2, options3, v) -> {
            StoreEntity store = stores.get(options1);
            storeSelect.setStore(store.getId(), store.getStartName(), store.getMerchants());
        }).build();
        picker.setPicker(stores, null);
        picker.show();
    }

    @SuppressWarnings("unchecked")
    public void showCityPickerView() {
        final List<CityBean> provinces = new Gson().fromJson(new GetJsonDataUtil().getJson(context, "city.json"),
                new TypeToken<List<CityBean>>() {}.getType());
        final List<List<String>> cities = new ArrayList<>();
        final List<List<List<String>>> areas = new ArrayList<>();
        // cities[i] and areas[i][j] are built in the order of provinces and each province's city
        // list, so the three picker indices address all three lists together.
        for (CityBean province : provinces) {
            List<String> cityNames = new ArrayList<>();
            List<List<String>> cityAreas = new ArrayList<>();
            for (CityBean.Shi city : province.city) {
                cityNames.add(city.name);
                // An empty third column still needs a position 0.
                cityAreas.add(city.area == null || city.area.isEmpty() ? Collections.singletonList("") : city.area);
            }
            cities.add(cityNames);
            areas.add(cityAreas);
        }
        OptionsPickerView picker = builder("城市选择", (options1, options2, options3, v) -> {
            String province = provinces.get(options1).name;
            String city = cities.get(options1).get(options2);
            String district = areas.get(options1).get(options2).get(options3);
            // Parts are joined with no separator: 广东省, 广州市 and 天河区 give "广东省广州市天河区".
            citySelect.setCity(province, city, district, province + city + district);
        }).build();
        picker.setPicker(provinces, cities, areas);
        picker.show();
    }

    @SuppressWarnings("unchecked")
    public void showPickerView() {
        // test.json is parsed on every call, and each TestBean's city_list becomes the second
        // column.
        final List<TestBean> categories = JsonUtils.parseData(new GetJsonDataUtil().getJson(context, "test.json"));
        final List<List<String>> subCategories = new ArrayList<>();
        for (TestBean category : categories) {
            subCategories.add(category.getCity_list());
        }
        OptionsPickerView picker = builder("类目选择", (options1, options2, options3, v) ->
                cateGory.setCate(categories.get(options1).getPickerViewText() + subCategories.get(options1).get(options2))).build();
        picker.setPicker(categories, subCategories);
        picker.show();
    }

    /**
     * Callers must call build() and then setPicker before show.
     */
    private OptionsPickerBuilder builder(String title, com.bigkoo.pickerview.listener.OnOptionsSelectListener listener) {
        return new OptionsPickerBuilder(context, listener)
                .setTitleText(title)
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20);
    }

    public interface StoreSelect {
        /**
         * Receives the id, start name and merchants of the chosen StoreEntity.
         */
        void setStore(int storeId, String storeName, String merchants);
    }

    public interface CitySelect {
        void setCity(String province, String city, String district, String address);
    }

    public interface CateGory {
        void setCate(String category);
    }
}
