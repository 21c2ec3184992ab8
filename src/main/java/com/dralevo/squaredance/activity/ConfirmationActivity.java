/*
 * Shows the coach certification screen: the user's avatar, up to two certification labels, and
 * entries for the two certification kinds, becoming a coach and the rules page. Each resume
 * requests fresh user info, which onSuccess tag 22 copies into rank, dvRank, avatarAddress and
 * labels before redrawing the profile. A certification click records its kind in authType and asks
 * for the previous auth status; onSuccess tag 2059 then routes to a mentor or rule page based on
 * labels, or shows a toast.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.UserInfoCallback;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

public class ConfirmationActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private RelativeLayout certLayout;
    private RelativeLayout introLayout;
    private ImageView titleIcon;
    private RelativeLayout wantLayout;
    private TextView ruleText;

    /**
     * rank and dvRank start from the intent extras and are overwritten by each successful user
     * info reply.
     */
    private int rank = 0;
    private int dvRank = 0;
    private String avatarAddress;

    private TextView gradeText;
    private TextView squareGradeText;

    private View lineView;
    /**
     * Set only from a user info reply with a non-empty label list; while still null, routing
     * always opens a rule page.
     */
    private List<UserInfoListEntity.LableList> labels;
    private int authType = 0;//1表示认证普舞教练，2表示认证广场舞指导员


    @Override
    protected void initView() {
        setContentView(R.layout.activity_confirmation);
        toolBar.setHeaderTitlesSimple("返回", "认证",null);
        initBackButton();

        // Marks the session as logged in each time this screen is created.
        UserPrefs.getInstance().setHasLogin(true);

        certLayout = (RelativeLayout) findViewById(R.id.rel_rz);
        introLayout = (RelativeLayout) findViewById(R.id.rel_jj);
        lineView = findViewById(R.id.view_line);
        wantLayout = (RelativeLayout) findViewById(R.id.rel_want);
        titleIcon = (ImageView) findViewById(R.id.icon_title);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        squareGradeText = (TextView)findViewById(R.id.tv_grade_sqare);
        ruleText = (TextView)findViewById(R.id.rel_rule);

        Intent intent = getIntent();
        rank = intent.getIntExtra("rank", 0);
        dvRank = intent.getIntExtra("dv_rank", 0);
        avatarAddress = intent.getStringExtra("avatar_address");
        Log.i("coachRank111", "cocahRank = " + rank+".......cocahDvRank ="+ dvRank);
        // Draws labels and avatar from stored data at once, before any server reply arrives.
        refreshProfile();
    }

    @Override
    protected void initData() {
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.coach_rule));
        // The resource text must be at least 34 characters or setSpan throws; characters 0 to 17
        // turn gray, 19 to 33 red, and character 18 keeps the default color.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_gray_2)),  0, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_agree_red)),  19, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ruleText.setText(spannableString);

        ImageLoader.loadCircle(this,avatarAddress,titleIcon);
        Logger.d(TAG,"avatar_address=>"+avatarAddress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so labels and avatar are refetched whenever the screen comes
        // back into view.
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new UserInfoCallback(this));
    }

    @Override
    protected void initListener() {
        certLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        wantLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_rule:
                startActivity(new Intent().setClass(this,CoachRuleActivity.class));
                break;
            case R.id.rel_rz:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdjlrz, TrackingConstants.Labels.lineDanceCoachCert);
                // authType is kept in a field because the status reply is handled later in
                // onSuccess, which picks the route from it; here authType 1 goes with the request
                // argument "2", while rel_jj pairs 2 with "1".
                authType = 1;
                //获取上次认证状态
                ApiManager.getInstance().getPrimaryProvider().requestAuthStatus(this,"2");
                break;
            case R.id.rel_jj:
                MobclickAgent.onEvent(this, TrackingConstants.Codes.wdjlrz, TrackingConstants.Labels.squareDanceCoachCert);
                authType = 2;
                //获取上次认证状态
                ApiManager.getInstance().getPrimaryProvider().requestAuthStatus(this,"1");
                break;

            case R.id.rel_want:
                MobclickAgent.onEvent(this,TrackingConstants.Codes.wdjlrz,TrackingConstants.Labels.wantToBeCoach);
                startActivity(new Intent().setClass(this,IWantBeCoachActivity.class));
                break;
        }
    }

    /**
     * Opens SummitActivity at the first label with level "m" and level type "2"; with no match, or
     * null or empty labels, opens Sqare_ruleActivity instead.
     */
    private void routeSquareRule(List<UserInfoListEntity.LableList> labels) {
        boolean isSquare = false;
        if (labels != null && labels.size() > 0) {
            for (int i = 0; i < labels.size(); i++) {
                String levelType = labels.get(i).choreographer_level_type;
                String level = labels.get(i).choreographer_level;
                // A label with level "m" but a null level type does not match.
                if (!TextUtils.isEmpty(level)&&level.equals("m")&&"2".equals(levelType)) {
                    startActivity(new Intent().setClass(ConfirmationActivity.this, SummitActivity.class));
                    isSquare = true;
                    Logger.d("xxx 3=>","您已经是导师级广场舞教练\nlevel=>"+level+"\nlevel_type=>"+levelType);
                    break;
                }
            }
        }
        if (!isSquare) {
            startActivity(new Intent().setClass(ConfirmationActivity.this, Sqare_ruleActivity.class));
            Logger.d("xxx:","Sqare_ruleActivity");
        }
    }

    /**
     * Same scan as routeSquareRule but matching level type "1", and SummitActivity gets extra type
     * 1; a list holding only a level "m", type "2" label still opens Paiwu_ruleActivity.
     */
    private void routePaiwuRule(List<UserInfoListEntity.LableList> labels) {
        //  根据标签的等级和类型路由页面
        boolean isPW = false;
        if (labels != null && labels.size() > 0) {
            for (int i = 0; i < labels.size(); i++) {
                String level = labels.get(i).choreographer_level;
                String levelType = labels.get(i).choreographer_level_type;
                if (!TextUtils.isEmpty(level)&&level.equals("m")&&"1".equals(levelType)) {
                    startActivity(new Intent(ConfirmationActivity.this, SummitActivity.class).putExtra("type", 1));
                    isPW = true;
                    Logger.d("xxx 2=>","您已经是导师级排舞教练\nlevel=>"+level+"\nlevel_type=>"+levelType);

                    break;
                }
            }
        }
        if (!isPW) {
            startActivity(new Intent().setClass(ConfirmationActivity.this, Paiwu_ruleActivity.class));
            Logger.d("xxx:", "Paiwu_ruleActivity");
        }
    }

    @Override
    public void onSuccess(int tag, String msg, Object result) {
        super.onSuccess(tag, msg, result);
        switch (tag) {
            case 22:
                UserInfoListEntity userinfo = (UserInfoListEntity) result;
                // Fields change only on a success reply, but the profile is redrawn either way.
                if (userinfo.isSuccess()) {
                    List<UserInfoListEntity.UserInfo> user_ids = userinfo.res_data.user_ids;

                    // user_ids must be non-empty, and rank must parse as an int or parseInt
                    // throws.
                    dvRank = user_ids.get(0).dv_rank;
                    rank = Integer.parseInt(user_ids.get(0).rank);
                    avatarAddress = user_ids.get(0).avatar_address;

                    // A missing or empty label list leaves the previous labels in place rather
                    // than clearing them.
                    UserInfoListEntity.UserInfo userinfo1 = user_ids.get(0);
                    if (!(userinfo1.lables == null || userinfo1.lables.size() <= 0)) {
                        labels = user_ids.get(0).lables;
                        Logger.d("xxx 1=>", "\nlables=>" + labels.toString());
                    }
                }
                // refreshProfile draws labels from the JSON stored in UserPrefs, not from the
                // labels field set above.
                refreshProfile();
                break;
            case 2059:
                Logger.d("否提交过申请:result=>" + msg);
                // A null result is ignored without any toast.
                if (result != null) {
                    MapEntity auth_status = (MapEntity) result;
                    if (auth_status.isSuccess()) {
                        // Status "2" routes by authType, "1" shows the in-progress toast, and
                        // anything else, null included, shows the server's message; if authType is
                        // still 0 a "2" reply does nothing.
                        String status = auth_status.res_data.get("auth_status");
                        if("2".equals(status)){
                            if(authType == 1){
                                routePaiwuRule(labels);
                                Logger.d("xxx:否提交过申请","进pw");
                            }
                            if(authType == 2){
                                routeSquareRule(labels);
                                Logger.d("xxx:否提交过申请","进gcw");
                            }
                        } else if (!TextUtils.isEmpty(status) && status.equals("1")) {
                            ToastUtils.showShortToast(this, R.string.identification_ing);
                        } else {
                            ToastUtils.showShortToast(this, auth_status.msg);
                        }
                    } else {
                        ToastUtils.showShortToast(this, auth_status.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int tag, String msg) {
        super.onFailure(tag, msg);
        // Only auth status failures are shown to the user; a failed user info request stays
        // silent.
        if (tag == 2059) {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        }
    }

    private void refreshProfile() {
        loadLabels();
        if (avatarAddress != null) {
            ImageLoader.loadCircle(this, avatarAddress, titleIcon);
        }
    }

    /**
     * Nothing changes when the stored label string is empty. A parsed list puts its first name in
     * gradeText and, only when it holds exactly two, shows the divider and squareGradeText with
     * the second, so a third label is never shown; a parsed empty list shows the no certification
     * text.
     */
    private void loadLabels() {
        String labels_string = UserPrefs.getSharedInstance().getUserInfo().getLabelName();
        if (!TextUtils.isEmpty(labels_string)) {
            Type listType = new TypeToken<LinkedList<UserInfoListEntity.LableList>>(){}.getType();
            Gson gson = new Gson();
            List<UserInfoListEntity.LableList> list = gson.fromJson(labels_string, listType);
            if (list != null && list.size() > 0) {
                Logger.d("xxx","list:"+list.size());

                // The divider is hidden first so a single label shows no line.
                lineView.setVisibility(View.GONE);

                gradeText.setVisibility(View.VISIBLE);
                gradeText.setText(list.get(0).label_name);
                if(list.size() == 2) {
                    lineView.setVisibility(View.VISIBLE);

                    squareGradeText.setVisibility(View.VISIBLE);
                    squareGradeText.setText(list.get(1).label_name);
                }

            } else {
                showNoIdentification();
                squareGradeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns gradeText into a gray no certification placeholder and hides the divider.
     */
    private void showNoIdentification() {
        lineView.setVisibility(View.GONE);

        gradeText.setVisibility(View.VISIBLE);
        gradeText.setTextColor(getResources().getColor(R.color.labels_gray));
        gradeText.setText(R.string.no_identification);
    }
}
