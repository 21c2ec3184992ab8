/*
 * Shows a certification description page whose title, background image and text depend on the
 * "type" extra.
 */
package com.dralevo.squaredance.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;

public class SummitActivity extends ToolBarBaseActivity {
    private ImageView bgImage;
    private TextView descText;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_summit);
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        descText = (TextView) findViewById(R.id.tv_desc);
        initBackButton();
    }

    @Override
    protected void initData() {
        // Set to -1 when the extra is missing; any value other than 1, including the missing case,
        // shows the square dance version.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
            bgImage.setVisibility(View.VISIBLE);
            bgImage.setImageResource(R.mipmap.pic_renzheng_bg_paiwu);
            descText.setText(R.string.paiwu_summit);
        } else {
            toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);
            bgImage.setVisibility(View.VISIBLE);
            bgImage.setImageResource(R.mipmap.pic_renzheng_gcw);
            descText.setText(R.string.gcw_summit);
        }
    }

    @Override
    protected void initListener() {

    }
}
