/*
 * Shows five coach-grade rows and disables those the user may not pick, based on the levels listed
 * in the user info's label_name JSON. Clicking a row marks it as the only selected one and records
 * its label text as grade and a number from 2 to 6 as gradeLevel. "Next" requires a choice, then
 * passes grade, the incoming flag and gradeLevel to IWantConfirmation_secondActivity and closes
 * this page.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

public class IWantConfirmation_oneActivity extends ToolBarBaseActivity {
    /**
     * 标签选择的等级
     **/
    private RelativeLayout gradeLayout1, gradeLayout2, gradeLayout3, gradeLayout4, gradeLayout5;

    /**
     * 选择标签文本
     ***/
    private TextView selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5;

    /**
     * 标签文本
     ***/
    private TextView labelText1, labelText2, labelText3, labelText4, labelText5;

    /**
     * 从上一页传入的 flag
     **/
    private int certificateFlag;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_one_activity);
        toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
        initBackButton();

        labelText1 = (TextView) findViewById(R.id.wyrz_01_tv);
        labelText2 = (TextView) findViewById(R.id.wyrz_02_tv);
        labelText3 = (TextView) findViewById(R.id.wyrz_03_tv);
        labelText4 = (TextView) findViewById(R.id.wyrz_04_tv);
        labelText5 = (TextView) findViewById(R.id.wyrz_05_tv);

        gradeLayout1 = (RelativeLayout) findViewById(R.id.relat_01);
        gradeLayout2 = (RelativeLayout) findViewById(R.id.relat_02);
        gradeLayout3 = (RelativeLayout) findViewById(R.id.relat_03);
        gradeLayout4 = (RelativeLayout) findViewById(R.id.relat_04);
        gradeLayout5 = (RelativeLayout) findViewById(R.id.relat_05);



        selectIcon1 = (TextView) findViewById(R.id.icon_select_01);
        selectIcon2 = (TextView) findViewById(R.id.icon_select_02);
        selectIcon3 = (TextView) findViewById(R.id.icon_select_03);
        selectIcon4 = (TextView) findViewById(R.id.icon_select_04);
        selectIcon5 = (TextView) findViewById(R.id.icon_select_05);
        // Runs after all fifteen views are bound, because it enables rows and recolors labels.
        applyLabelState();

        // Defaults to 0 when the caller sent no "flag"; it is forwarded unchanged as
        // "isCertificate".
        certificateFlag = getIntent().getIntExtra("flag", 0);

    }

    /**
     * 初始化状态
     */
    private void applyLabelState() {
        String label_name = UserPrefs.getSharedInstance().getUserInfo().getLabelName();
        Logger.d("xxx", "取label_name=>" + label_name);
        if (!TextUtils.isEmpty(label_name)) {
            // label_name is a JSON array parsed into LableList entries; only their
            // choreographer_level_type and choreographer_level fields are read here.
            Type type = new TypeToken<LinkedList<UserInfoListEntity.LableList>>() {}.getType();
            List<UserInfoListEntity.LableList> listJson = new Gson().fromJson(label_name, type);

            RelativeLayout[] relats = new RelativeLayout[]{gradeLayout1, gradeLayout2, gradeLayout3, gradeLayout4, gradeLayout5};
            TextView[] labels = new TextView[]{labelText1, labelText2, labelText3, labelText4, labelText5};

            // 根据 label_name 中已认证的等级禁用对应的选项

            if (listJson != null && listJson.size() > 0) {
                // Only entries whose level type is "1" change the rows. Each matching branch first
                // locks or unlocks every row, so the last matching entry decides the final state:
                // entries "2" then "m" leave every row locked. If no entry has type "1", the rows
                // keep their layout state.
                for (int i = 0; i < listJson.size(); i++) {
                    String choreographer_level = listJson.get(i).choreographer_level;//排舞编导等级
                    if ("1".equals(listJson.get(i).choreographer_level_type)) {
                        // "m" locks every row. "s" locks all but row 5. "3" disables row 1, "2"
                        // disables rows 1 and 2, and "1" disables rows 1 to 3. Any other level
                        // changes nothing.
                        if ("m".equals(choreographer_level)) {
                            lockAllLabels();//禁用全部

                        } else if ("s".equals(choreographer_level)) {
                            lockAllLabels();//禁用全部
                            // Row 5 is re-enabled and given the enabled color after the full lock.
                            relats[4].setEnabled(true);// 仅启用第五项
                            labels[4].setTextColor(getResources().getColor(R.color.bg_gray_4));
                        } else if ("3".equals(choreographer_level)) {

                            unlockAllLabels();
                            gradeLayout1.setEnabled(false);
                            labelText1.setTextColor(getResources().getColor(R.color.gray_2));
                        } else if ("2".equals(choreographer_level)) {
                            unlockAllLabels();
                            gradeLayout1.setEnabled(false);
                            labelText1.setTextColor(getResources().getColor(R.color.gray_2));
                            gradeLayout2.setEnabled(false);
                            labelText2.setTextColor(getResources().getColor(R.color.gray_2));

                        } else if ("1".equals(choreographer_level)) {
                            unlockAllLabels();
                            gradeLayout1.setEnabled(false);
                            labelText1.setTextColor(getResources().getColor(R.color.gray_2));
                            gradeLayout2.setEnabled(false);
                            labelText2.setTextColor(getResources().getColor(R.color.gray_2));
                            gradeLayout3.setEnabled(false);
                            labelText3.setTextColor(getResources().getColor(R.color.gray_2));
                        }
                    }
                }

            } else {
                // An empty or null parsed list enables every row, the same as an empty label_name.
                unlockAllLabels();
                Logger.d("xxx:label_name = null");
            }
        } else {
            unlockAllLabels();
            Logger.d("xxx:label_name = null 2");
        }
    }

    /**
     * 禁用全部等级选择
     */
    private void lockAllLabels() {
        // A disabled row gets no clicks, so its grade cannot be chosen; the gray_2 label color
        // marks it.
        gradeLayout1.setEnabled(false);
        gradeLayout2.setEnabled(false);
        gradeLayout3.setEnabled(false);
        gradeLayout4.setEnabled(false);
        gradeLayout5.setEnabled(false);

        labelText1.setTextColor(getResources().getColor(R.color.gray_2));
        labelText2.setTextColor(getResources().getColor(R.color.gray_2));
        labelText3.setTextColor(getResources().getColor(R.color.gray_2));
        labelText4.setTextColor(getResources().getColor(R.color.gray_2));
        labelText5.setTextColor(getResources().getColor(R.color.gray_2));
    }

    /**
     * 解除禁用
     */
    private void unlockAllLabels() {
        gradeLayout1.setEnabled(true);
        gradeLayout2.setEnabled(true);
        gradeLayout3.setEnabled(true);
        gradeLayout4.setEnabled(true);
        gradeLayout5.setEnabled(true);

        // bg_gray_4 is the enabled label color; the "s" branch uses it for row 5 as well.
        labelText1.setTextColor(getResources().getColor(R.color.bg_gray_4));
        labelText2.setTextColor(getResources().getColor(R.color.bg_gray_4));
        labelText3.setTextColor(getResources().getColor(R.color.bg_gray_4));
        labelText4.setTextColor(getResources().getColor(R.color.bg_gray_4));
        labelText5.setTextColor(getResources().getColor(R.color.bg_gray_4));

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {

    }

    /**
     * 当前选择的等级
     */
    String grade;
    /**
     * Set together with grade; row n maps to n + 1, so row 3 gives 4. It stays 0 until a row is
     * clicked.
     */
    int gradeLevel;

    /**
     * 点击事件监听器
     *
     * @param v View对象
     */
    public void OnClick(View v) {
        // A fresh Intent is made on every click, but only the btn_next branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_next:

                // grade stays null until a row is clicked, so "next" first shows a prompt and
                // stays on the page.
                if (TextUtils.isEmpty(grade)) {
                    Toast.makeText(IWantConfirmation_oneActivity.this, "请选择教练等级", Toast.LENGTH_LONG).show();
                } else {
                    intent.putExtra("currentGrade", grade);
                    intent.putExtra("isCertificate", certificateFlag);
                    intent.putExtra("intGrade", gradeLevel);
                    intent.setClass(IWantConfirmation_oneActivity.this, IWantConfirmation_secondActivity.class);
                    startActivity(intent);
                    Logger.d("xxx:pw put()" + grade + "\n" + "intGrade" + gradeLevel);
                    // Closing after the launch means "back" on the next page skips this grade
                    // page.
                    finish();
                }

                break;
            case R.id.relat_01:
                // Each row shows its own marker and hides the other four, so at most one marker is
                // visible. grade is taken from the row's label text, so the text on screen is what
                // is sent.
                selectIcon1.setVisibility(View.VISIBLE);
                selectIcon2.setVisibility(View.INVISIBLE);
                selectIcon3.setVisibility(View.INVISIBLE);
                selectIcon4.setVisibility(View.INVISIBLE);
                selectIcon5.setVisibility(View.INVISIBLE);
                grade = labelText1.getText().toString();
                gradeLevel = 2;
                break;
            case R.id.relat_02:
                selectIcon2.setVisibility(View.VISIBLE);
                selectIcon1.setVisibility(View.INVISIBLE);
                selectIcon3.setVisibility(View.INVISIBLE);
                selectIcon4.setVisibility(View.INVISIBLE);
                selectIcon5.setVisibility(View.INVISIBLE);
                grade = labelText2.getText().toString();
                gradeLevel = 3;
                break;
            case R.id.relat_03:
                selectIcon3.setVisibility(View.VISIBLE);
                selectIcon1.setVisibility(View.INVISIBLE);
                selectIcon2.setVisibility(View.INVISIBLE);
                selectIcon4.setVisibility(View.INVISIBLE);
                selectIcon5.setVisibility(View.INVISIBLE);
                grade = labelText3.getText().toString();
                gradeLevel = 4;
                break;
            case R.id.relat_04:
                selectIcon4.setVisibility(View.VISIBLE);
                selectIcon1.setVisibility(View.INVISIBLE);
                selectIcon2.setVisibility(View.INVISIBLE);
                selectIcon3.setVisibility(View.INVISIBLE);
                selectIcon5.setVisibility(View.INVISIBLE);
                grade = labelText4.getText().toString();
                gradeLevel = 5;
                break;
            case R.id.relat_05:
                selectIcon5.setVisibility(View.VISIBLE);
                selectIcon1.setVisibility(View.INVISIBLE);
                selectIcon2.setVisibility(View.INVISIBLE);
                selectIcon3.setVisibility(View.INVISIBLE);
                selectIcon4.setVisibility(View.INVISIBLE);
                grade = labelText5.getText().toString();
                gradeLevel = 6;
                break;
            default:
                break;
        }

    }

}
