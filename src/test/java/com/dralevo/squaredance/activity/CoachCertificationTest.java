package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.QureyCommitEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.call;
import static com.dralevo.squaredance.TestUtil.settle;
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachCertificationTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    /** The hub (opened as the My tab opens it) shows my level from the server, opens the coach rules and starts a line-dance certification. */
    @Test
    public void hubShowsLevelAndStartsCertification() throws Exception {
        TestUtil.registerAndLogin("13700010001", "教练甲");
        Intent intent = new Intent().putExtra("rank", 0).putExtra("dv_rank", 0).putExtra("avatar_address", "");
        ConfirmationActivity hub = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
        TextView grade = hub.findViewById(R.id.tv_grade);
        waitFor(() -> "未认证".contentEquals(grade.getText()));
        hub.findViewById(R.id.rel_rule).performClick();
        assertTrue(next(hub) instanceof CoachRuleActivity);
        hub.findViewById(R.id.rel_rz).performClick();
        assertTrue(next(hub) instanceof Paiwu_ruleActivity);
    }

    /** While a square-dance application is reviewed the hub refuses another with its message; line dance stays open. */
    @Test
    public void pendingApplicationIsRefused() throws Exception {
        TestUtil.registerAndLogin("13700010002", "教练乙");
        UserApi api = ApiManager.getInstance().getSquareApi();
        String authId = ((ApplyConfirmationEntity) call(cb -> api.applyAuth(cb, "1", 3, "1"))).res_data.auth_id;
        call(cb -> api.submitAuth(cb, authId, "3", "a.png", "b.png", null, 3, 1, "王丽", "11010519491231002X", null, null, null, "文化路8号"));
        ConfirmationActivity hub = Robolectric.buildActivity(ConfirmationActivity.class).setup().get();
        hub.findViewById(R.id.rel_jj).performClick();
        waitFor(() -> "认证审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        hub.findViewById(R.id.rel_rz).performClick();
        assertTrue(next(hub) instanceof Paiwu_ruleActivity);
    }

    /** Line-dance certification with a certificate: a grade (refused while none is chosen), the certificate, the ID step. */
    @Test
    public void lineDanceWithCertificate() throws Exception {
        String uid = TestUtil.registerAndLogin("13700010003", "教练丙");
        Activity grade = choose(Paiwu_ruleActivity.class, R.id.rel1);
        grade.findViewById(R.id.btn_next).performClick();
        assertEquals("请选择教练等级", ShadowToast.getTextOfLatestToast());
        grade.findViewById(R.id.relat_02).performClick();
        grade.findViewById(R.id.btn_next).performClick();
        assertTrue(idStep(certificate(next(grade))) instanceof ConfirmationCommitSuccessActivity);
        QureyCommitEntity.quertCommit_data apply = application(uid, "2");
        assertEquals(1, apply.status);
        assertEquals("3", apply.apply_rank);
    }

    /** Without a certificate a team under 300 members must add an award photo, then the certificate and the ID step. */
    @Test
    public void lineDanceWithoutCertificate() throws Exception {
        String uid = TestUtil.registerAndLogin("13700010004", "教练丁");
        call(cb -> ApiManager.getInstance().getGroupApi().createGroup(cb, "丁丁舞队", "", ""));
        Activity award = choose(Paiwu_ruleActivity.class, R.id.rel2);
        TextView members = award.findViewById(R.id.tv_dancer_num);
        waitFor(() -> "1".contentEquals(members.getText()));
        award.findViewById(R.id.btn_finish).performClick();
        assertEquals("请上传获奖照片", ShadowToast.getTextOfLatestToast());
        pick(award, R.id.icon_uploadphoto);
        award.findViewById(R.id.btn_finish).performClick();
        assertTrue(idStep(certificate(next(award))) instanceof ConfirmationCommitSuccessActivity);
        assertEquals(1, application(uid, "2").status);
    }

    /** Square-dance instructor certification with a certificate ends on the square-dance success screen. */
    @Test
    public void squareDanceWithCertificate() throws Exception {
        String uid = TestUtil.registerAndLogin("13700010005", "教练戊");
        Activity grade = choose(Sqare_ruleActivity.class, R.id.rel1);
        grade.findViewById(R.id.relat_03).performClick();
        grade.findViewById(R.id.btn_next).performClick();
        assertTrue(idStep(certificate(next(grade))) instanceof ConfirmationCommitSuccessActivity_Sqare);
        QureyCommitEntity.quertCommit_data apply = application(uid, "1");
        assertEquals(1, apply.status);
        assertEquals("4", apply.apply_rank);
    }

    /**
     * Without a certificate, under 100 students "next" stays off; the rest of the path (from the intent that step
     * sends) uploads the certificate and the ID step, and ends on the square-dance success screen.
     */
    @Test
    public void squareDanceWithoutCertificate() throws Exception {
        String uid = TestUtil.registerAndLogin("13700010006", "教练己");
        Activity students = choose(Sqare_ruleActivity.class, R.id.rel2);
        TextView msg = students.findViewById(R.id.msg_dancer);
        waitFor(() -> "注：当前学员不足100人，不符要求".contentEquals(msg.getText()));
        assertEquals("0人", ((TextView) students.findViewById(R.id.tv_dancer_num)).getText().toString());
        assertFalse(students.findViewById(R.id.btn_next).isEnabled());
        Activity cert = Robolectric.buildActivity(IWConfirmation_sqare_no_secondActivity.class).setup().get();
        assertTrue(idStep(certificate(cert)) instanceof ConfirmationCommitSuccessActivity_Sqare);
        assertEquals(1, application(uid, "1").status);
    }

    /** Waits for the screen that a starts and opens it with that intent. */
    private static Activity next(Activity a) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }

    /** From a rules screen: "next", then the chooser's row (rel1 with a certificate, rel2 without). */
    private static Activity choose(Class<? extends Activity> rules, int row) throws Exception {
        Activity rule = Robolectric.buildActivity(rules).setup().get();
        settle();
        rule.findViewById(R.id.btn_next).performClick();
        Activity chooser = next(rule);
        chooser.findViewById(row).performClick();
        return next(chooser);
    }

    /** Taps the image view and answers the picker as MultiImageSelectorActivity does, with a small PNG. */
    private static void pick(Activity a, int view) throws Exception {
        a.findViewById(view).performClick();
        File png = new File(a.getFilesDir(), view + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png.getPath())));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /** The certificate step (it applies on opening): picks the certificate and uploads it with "next". */
    private static Activity certificate(Activity a) throws Exception {
        settle();
        pick(a, R.id.icon_uploadConfirmation);
        a.findViewById(R.id.btn_next).performClick();
        return next(a);
    }

    /** The ID step: both sides of the card; refused while the name is empty, then committed. */
    private static Activity idStep(Activity a) throws Exception {
        pick(a, R.id.icon_SFZ_1);
        pick(a, R.id.icon_SFZ_2);
        ((EditText) a.findViewById(R.id.edt_sfznum)).setText("11010519491231002X");
        ((EditText) a.findViewById(R.id.edt_detalarea)).setText("文化路8号");
        a.findViewById(R.id.btn_commit).performClick();
        assertEquals("请将资料填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edt_realname)).setText("王丽");
        a.findViewById(R.id.btn_commit).performClick();
        return next(a);
    }

    private static QureyCommitEntity.quertCommit_data application(String uid, String version) throws Exception {
        return ((QureyCommitEntity) call(cb -> ApiManager.getInstance().getSquareApi().queryCommit(cb, uid, version))).res_data;
    }
}
