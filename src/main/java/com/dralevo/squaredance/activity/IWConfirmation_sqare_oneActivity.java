/*
 * First page of square-dance coach certification: the user picks one of five grade rows, and Next
 * passes that grade's label, its number and the SQARE_TAG value to the second page. Before any
 * choice, initView parses the profile's label JSON with Gson and, for entries of
 * choreographer_level_type "2", disables rows according to choreographer_level. Clicks arrive in
 * OnClick, which is not registered in initListener and has the View-argument signature that
 * android:onClick expects.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.util.Logger;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * 广场舞认证（广场舞教练认证） 第一页
 *
 */
public class IWConfirmation_sqare_oneActivity extends ToolBarBaseActivity{
    /**
     * Row captions. The tapped row's text becomes editGrade and is shown on the next page.
     */
    private TextView tv_wyrz_01;
	private TextView tv_wyrz_02;
	private TextView tv_wyrz_03;
	private TextView tv_wyrz_04;
	private TextView tv_wyrz_05;
	/**
	 * Grade rows. A disabled row receives no clicks, so its grade cannot be chosen.
	 */
	private RelativeLayout relat_01;
	private RelativeLayout relat_02;
	private RelativeLayout relat_03;
	private RelativeLayout relat_04;
	private RelativeLayout relat_05;
	/**
	 * Check markers. After a tap, exactly one of the five is visible.
	 */
	private TextView icon_select_01;
	private TextView icon_select_02;
	private TextView icon_select_03;
	private TextView icon_select_04;
	private TextView icon_select_05;

	/**
	 * editGrade stays null until a row is tapped, and Next refuses to continue while it is empty.
	 */
	Button btn_next;
	/**
	 * Read from SQARE_TAG with default 0, then forwarded unchanged as isCertificate.
	 */
	private int tag;
    String editGrade;
    /**
     * Rows 1 to 5 map to 2 to 6. The value stays 0 until a row is tapped.
     */
    private int intGrade;
	@Override
	protected void initView() {
		setContentView(R.layout.iwantconfirmation_sqare_one_activity);
		toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);
		initBackButton();
		btn_next = (Button) findViewById(R.id.btn_next);
        tv_wyrz_01 = (TextView) findViewById(R.id.wyrz_01_tv);
		tv_wyrz_02 = (TextView) findViewById(R.id.wyrz_02_tv);
		tv_wyrz_03 = (TextView) findViewById(R.id.wyrz_03_tv);
		tv_wyrz_04 = (TextView) findViewById(R.id.wyrz_04_tv);
		tv_wyrz_05 = (TextView) findViewById(R.id.wyrz_05_tv);
		relat_01 = (RelativeLayout) findViewById(R.id.relat_01);
		relat_02 = (RelativeLayout) findViewById(R.id.relat_02);
		relat_03 = (RelativeLayout) findViewById(R.id.relat_03);
		relat_04 = (RelativeLayout) findViewById(R.id.relat_04);
		relat_05 = (RelativeLayout) findViewById(R.id.relat_05);
		icon_select_01 = (TextView) findViewById(R.id.icon_select_01);
		icon_select_02 = (TextView) findViewById(R.id.icon_select_02);
		icon_select_03 = (TextView) findViewById(R.id.icon_select_03);
		icon_select_04 = (TextView) findViewById(R.id.icon_select_04);
		icon_select_05 = (TextView) findViewById(R.id.icon_select_05);

        //获取Label
        String labelJson = UserPrefs.getSharedInstance().getUserInfo().getLabelName();
        Logger.d("xxx","取label_name=>"+labelJson);
        // With no label JSON, every row is enabled.
        if (!TextUtils.isEmpty(labelJson)) {

            // The TypeToken keeps the generic element type so Gson builds LableList objects rather
            // than plain maps.
            Type type = new TypeToken<LinkedList<UserInfoListEntity.LableList>>() {
            }.getType();
            Gson gson = new Gson();
            List<UserInfoListEntity.LableList> labels = gson.fromJson(labelJson, type);
            // Indexes 0 to 4 correspond to rows 1 to 5.
            RelativeLayout[] levelLayout = {relat_01, relat_02, relat_03, relat_04, relat_05};
            TextView[] level = {tv_wyrz_01, tv_wyrz_02, tv_wyrz_03, tv_wyrz_04, tv_wyrz_05};
            if (labels != null && labels.size() > 0) {

                // Each known level first enables or disables all rows and then adjusts, so the
                // last matching entry decides the final state. Entries of another type or with an
                // unknown level change nothing.
                for (int i = 0; i < labels.size(); i++) {
                    String choreographerLevel = labels.get(i).choreographer_level;
                    if ("2".equals(labels.get(i).choreographer_level_type)) {  //舞蹈等级认证类型
                        // With "m" all five rows are disabled, so only the Next toast is
                        // reachable.
                        if ("m".equals(choreographerLevel)) {    //限制全部
                            disableAllLevels();
                        } else if ("s".equals(choreographerLevel)) {
                            disableAllLevels();
                            levelLayout[4].setEnabled(true);  //只有最后一项可点
                            level[4].setTextColor(getResources().getColor(R.color.bg_gray_4));
                        } else if ("3".equals(choreographerLevel)) {  //限制一级
                            enableAllLevels();
                            relat_01.setEnabled(false);
                            tv_wyrz_01.setTextColor(getResources().getColor(R.color.gray_2));
                        } else if ("2".equals(choreographerLevel)) {   //限制二级
                            enableAllLevels();
                            relat_01.setEnabled(false);
                            tv_wyrz_01.setTextColor(getResources().getColor(R.color.gray_2));
                            relat_02.setEnabled(false);
                            tv_wyrz_02.setTextColor(getResources().getColor(R.color.gray_2));
                        } else if ("1".equals(choreographerLevel)) {   //限制三级
                            enableAllLevels();
                            relat_01.setEnabled(false);
                            tv_wyrz_01.setTextColor(getResources().getColor(R.color.gray_2));
                            relat_02.setEnabled(false);
                            tv_wyrz_02.setTextColor(getResources().getColor(R.color.gray_2));
                            relat_03.setEnabled(false);
                            tv_wyrz_03.setTextColor(getResources().getColor(R.color.gray_2));
                        }
                    }
                }
            } else {
                // A list that is present but empty enables every row, like missing JSON.
                enableAllLevels();
                Logger.d("xxx:label_name = null");
            }
        }else {
            enableAllLevels();
            Logger.d("xxx:label_name = null 2");
        }
	}

    //限制教练等级
    private void disableAllLevels() {
        relat_01.setEnabled(false);
        relat_02.setEnabled(false);
        relat_03.setEnabled(false);
        relat_04.setEnabled(false);
        relat_05.setEnabled(false);
        tv_wyrz_01.setTextColor(getResources().getColor(R.color.gray_2));
        tv_wyrz_02.setTextColor(getResources().getColor(R.color.gray_2));
        tv_wyrz_03.setTextColor(getResources().getColor(R.color.gray_2));
        tv_wyrz_04.setTextColor(getResources().getColor(R.color.gray_2));
        tv_wyrz_05.setTextColor(getResources().getColor(R.color.gray_2));
    }
    private void enableAllLevels() {
        relat_01.setEnabled(true);
        relat_02.setEnabled(true);
        relat_03.setEnabled(true);
        relat_04.setEnabled(true);
        relat_05.setEnabled(true);
        tv_wyrz_01.setTextColor(getResources().getColor(R.color.bg_gray_4));
        tv_wyrz_02.setTextColor(getResources().getColor(R.color.bg_gray_4));
        tv_wyrz_03.setTextColor(getResources().getColor(R.color.bg_gray_4));
        tv_wyrz_04.setTextColor(getResources().getColor(R.color.bg_gray_4));
        tv_wyrz_05.setTextColor(getResources().getColor(R.color.bg_gray_4));
    }


	@Override
	protected void initData() {
		Intent i = getIntent();
		tag = i.getIntExtra("SQARE_TAG", 0);
	}

	@Override
	protected void initListener() {

	}

    public void OnClick(View view){
        Intent intent = new Intent();
        switch (view.getId()) {
        // Keys currentGrade, isCertificate and intGrade are the ones the second page reads. This
        // page finishes so Back skips it.
        case R.id.btn_next:
            if (TextUtils.isEmpty(editGrade)) {
                Toast.makeText(this, "请选择教练等级", Toast.LENGTH_LONG)
                        .show();
            } else {
                intent.putExtra("currentGrade", editGrade);
                intent.putExtra("isCertificate", tag);
                intent.putExtra("intGrade", intGrade);
                intent.setClass(this, IWConfirmation_sqare_secondActivity.class);
                startActivity(intent);
                Logger.d("xxx:dev put()"+editGrade+"\n"+"intGrade"+intGrade);
                finish();
            }
            break;

        case R.id.relat_01:
            // Each row case shows its own marker, hides the other four, and stores its caption and
            // number. For example, row 3 sets intGrade to 4.
            icon_select_01.setVisibility(View.VISIBLE);
            icon_select_02.setVisibility(View.INVISIBLE);
            icon_select_03.setVisibility(View.INVISIBLE);
            icon_select_04.setVisibility(View.INVISIBLE);
            icon_select_05.setVisibility(View.INVISIBLE);
            editGrade = tv_wyrz_01.getText().toString();
             intGrade = 2;
            break;

        case R.id.relat_02:
            icon_select_02.setVisibility(View.VISIBLE);
            icon_select_01.setVisibility(View.INVISIBLE);
            icon_select_03.setVisibility(View.INVISIBLE);
            icon_select_04.setVisibility(View.INVISIBLE);
            icon_select_05.setVisibility(View.INVISIBLE);
            editGrade = tv_wyrz_02.getText().toString();
            intGrade = 3;
            break;

        case R.id.relat_03:
            icon_select_03.setVisibility(View.VISIBLE);
            icon_select_01.setVisibility(View.INVISIBLE);
            icon_select_02.setVisibility(View.INVISIBLE);
            icon_select_04.setVisibility(View.INVISIBLE);
            icon_select_05.setVisibility(View.INVISIBLE);
            editGrade = tv_wyrz_03.getText().toString();
            intGrade = 4;
            break;

        case R.id.relat_04:
            icon_select_04.setVisibility(View.VISIBLE);
            icon_select_01.setVisibility(View.INVISIBLE);
            icon_select_02.setVisibility(View.INVISIBLE);
            icon_select_03.setVisibility(View.INVISIBLE);
            icon_select_05.setVisibility(View.INVISIBLE);
            editGrade = tv_wyrz_04.getText().toString();
            intGrade = 5;
            break;

        case R.id.relat_05:
            icon_select_05.setVisibility(View.VISIBLE);
            icon_select_01.setVisibility(View.INVISIBLE);
            icon_select_02.setVisibility(View.INVISIBLE);
            icon_select_03.setVisibility(View.INVISIBLE);
            icon_select_04.setVisibility(View.INVISIBLE);
            editGrade = tv_wyrz_05.getText().toString();
            intGrade = 6;
            break;

        default:
            break;
        }

    }


}
