/*
 * Walks the two-step promotion application against the shared backend. The award screen first
 * loads its member count and refuses to finish without a photo. The upload helper then answers the
 * image picker with a generated PNG, presses the step's button and builds whatever screen that
 * starts. The same helper then does the certificate step. Finally the application is read back
 * from the server by the registered user's id, and each test ends logged out.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TestUtil;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.QureyCommitEntity;

import org.junit.After;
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
import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IWantJinJiTest {

    @BeforeClass
    public static void start() {
        TestUtil.startBackend();
    }

    @After
    public void logout() {
        MyApplication.getInstance().logout();
    }

    /**
     * Line-dance promotion (started with an explicit intent: nothing in the program opens IWantJinJi_oneActivity)
     * applies for the next rank (3033), refuses "finish" without an award photo, then uploads it and the certificate
     * (3034) and ends on the commit-success screen, with the application under review on the server.
     */
    @Test
    public void lineDancePromotion() throws Exception {
        String uid = TestUtil.registerAndLogin("13700120021", "教练晋");
        Activity award = Robolectric.buildActivity(IWantJinJi_oneActivity.class).setup().get();
        TextView members = award.findViewById(R.id.tv_dancer_num);
        // Waiting for the count "0" ensures the screen has finished its first load before any
        // button is pressed.
        waitFor(() -> "0".contentEquals(members.getText()));
        award.findViewById(R.id.btn_finish).performClick();
        assertEquals("请上传获奖照片", ShadowToast.getTextOfLatestToast());
        Activity cert = upload(award, R.id.icon_uploadphoto, R.id.btn_finish);
        assertTrue(upload(cert, R.id.icon_uploadConfirmation, R.id.btn_next) instanceof ConfirmationCommitSuccessActivity);
        // The application is read back from the server. The expected apply_rank "2" and status 1
        // are the values the test requires once the application waits for review.
        QureyCommitEntity.quertCommit_data apply = ((QureyCommitEntity) call(cb -> ApiManager.getInstance().getSquareApi().queryCommit(cb, uid, "2"))).res_data;
        assertEquals("2", apply.apply_rank);
        assertEquals(1, apply.status);
    }

    /** Picks a small PNG as the image picker answers, taps the button, and opens the screen that starts. */
    private static Activity upload(Activity a, int image, int button) throws Exception {
        // Clicking the image view starts the picker; below, that started intent is taken with
        // getNextStartedActivity and answered with receiveResult.
        a.findViewById(image).performClick();
        // Naming the file after the view's resource id keeps the award photo and the certificate
        // as separate files.
        File png = new File(a.getFilesDir(), image + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x4 bitmap is enough to write a real PNG file to upload.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(png.getPath())));
        // The picker intent is popped from the started queue here, so the next started intent read
        // after the button press is the following screen.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, result);
        a.findViewById(button).performClick();
        // A one-element array lets the lambda keep the intent it pops; each poll removes one
        // intent, so the first non-null one must be stored at once.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The started class is resolved by name and returned as a built activity, so the caller
        // can check which screen opened, such as ConfirmationCommitSuccessActivity.
        Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, started[0]).setup().get();
    }
}
