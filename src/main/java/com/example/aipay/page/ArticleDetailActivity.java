/*
 * Displays one merchant activity article passed in by the launching Intent. initView binds the
 * action bar and five text views. initData then reads a Serializable map stored under "data" and
 * copies its title, time, content, rule and mode values into those views, so initView must run
 * first.
 */
package com.example.aipay.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.example.aipay.R;
import com.example.aipay.custom.CustomActionBar;
import com.example.aipay.utlis.StatusBarUtils;

import java.util.Map;

public class ArticleDetailActivity extends Activity {
    private TextView articleTit;
    private TextView articleTime;
    private CustomActionBar customBar;
    private TextView articleContent;
    private TextView articleRule;
    private TextView articleMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.three_tab_background);
        setContentView(R.layout.activity_article_detail);
        initView();
        initData();
    }

    private void initData() {
        // The map is a raw type and each value is cast to String, so a value of any other type
        // throws ClassCastException, while a missing key yields null.
        Map mapData = (Map)getIntent().getSerializableExtra("data");
        // If the Intent carries no "data" extra, the views keep the text from the layout.
        if(mapData!=null){
            articleTit.setText((String)mapData.get("title"));
            articleTime.setText((String)mapData.get("time"));
            articleContent.setText((String)mapData.get("content"));
            articleRule.setText((String)mapData.get("rule"));
            articleMode.setText((String)mapData.get("mode"));
        }
    }

    private void initView() {
        customBar = (CustomActionBar) findViewById(R.id.custom_action_bar);
        customBar.setStyle("商家活动");

        articleTit = (TextView) findViewById(R.id.article_tit);
        articleTime = (TextView) findViewById(R.id.article_time);
        articleContent = (TextView) findViewById(R.id.article_content);
        articleRule = (TextView) findViewById(R.id.article_rule);
        articleMode = (TextView) findViewById(R.id.article_mode);
    }
}
