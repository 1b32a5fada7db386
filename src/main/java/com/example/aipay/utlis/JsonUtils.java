/*
 * Parses a JSON array into a list of TestBean with Gson.
 */
package com.example.aipay.utlis;

import com.example.aipay.entity.TestBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonUtils {
    // test.json: [{"name":..,"city_list":[..]},..]
    public static ArrayList<TestBean> parseData(String json) {
        // The anonymous TypeToken subclass keeps the generic element type that a plain class
        // literal would lose.
        return new Gson().fromJson(json, new TypeToken<ArrayList<TestBean>>() {}.getType());
    }
}
