/*
 * Reads the picked image's Uri from a result Intent.
 */
package com.example.aipay.utlis;

import android.content.Intent;
import android.net.Uri;

public class MilletUtil {
    // 取相册返回的图片uri，没有返回数据时为null
    public Uri geturi(Intent intent) {
        // The result is also null when the Intent carries no data Uri.
        return intent == null ? null : intent.getData();
    }
}
