/*
 * Two helpers: one gives a Button its disabled look, and the other removes duplicate entries from
 * a String array.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.widget.Button;

import com.example.aipay.R;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class Common {
    // 按钮初始为不可点击状态
    public void initButtonState(Button button, Context context) {
        button.setBackground(context.getResources().getDrawable(R.drawable.radius_button_02));
        button.setTextColor(context.getResources().getColor(R.color.white));
        button.setEnabled(false);
    }

    // 去重，保留首次出现的顺序
    public static String[] removeRepeat(String[] array) {
        // LinkedHashSet keeps the first occurrence in its original position: {"a","b","a","c"}
        // becomes {"a","b","c"}. A null array throws.
        return new LinkedHashSet<>(Arrays.asList(array)).toArray(new String[0]);
    }
}
