// Stand-in for the unserved zxing scanner library's CaptureActivity: with no camera, the code is typed and confirmed.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(this);
        input.setHint("请输入二维码/条码内容");
        layout.addView(input);
        Button confirm = new Button(this);
        confirm.setText("确定");
        // Even empty text returns RESULT_OK here, while the library's scanner returns only after
        // it decodes a code.
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", input.getText().toString()));
            finish();
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
