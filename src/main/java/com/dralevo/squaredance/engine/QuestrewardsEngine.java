/*
 * Sends task and reward requests: each method puts the user id, plus a task id where one is given,
 * into a JSON body. It then posts that body to a path under the base address with a request id and
 * the entity class for parsing. Only requestGetGold sends the token. Results come back through the
 * caller's OnRequestCallBack, and exceptions while building a request are printed and not
 * rethrown.
 */
package com.dralevo.squaredance.engine;

import com.dralevo.squaredance.entity.AttendanceEntity;
import com.dralevo.squaredance.entity.InviteEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.TaskListEntity;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;

import org.json.JSONObject;

public class QuestrewardsEngine {

    /**
     * Base address declared separately in each engine, so changing it here does not change
     * PublicEngine's copy.
     */
    private final String domin = "https://api.sample-host.example/v1/";

    /**
     * 登陆弹窗邀请获取活动任务信息
     *
     * @param onRequestCallback
     * @param user_id
     */
    public void requesGetTaskInfor(OnRequestCallBack onRequestCallback, String user_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            // Sends only user_id; the unfinished-task list is parsed into TaskListEntity.
            httpManager.post(RequestFactory.REQID_GETTASKINFOR, domin + "task/unfinish_list", TaskListEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加邀请信息
     *
     * @param onRequestCallback
     * @param userId
     */
    public void requesInvite(OnRequestCallBack onRequestCallback, String userId, int taskId) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            // taskId is sent under the key "task_id" as a number.
            json.put("task_id", taskId);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            httpManager.post(RequestFactory.REQID_INVITE, domin + "task/prompt", InviteEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 邀请获取奖励
     *
     * @param onRequestCallback
     * @param userId
     */
    public void requesAddInviteInfor(OnRequestCallBack onRequestCallback, String userId, int taskId) {
        // Builds the same body as requesInvite; the two calls differ only in path, request id and
        // entity class.
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", userId);
            json.put("task_id", taskId);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            httpManager.post(RequestFactory.REQID_ADDINVITEINFOR, domin + "task/add_system_info", MapEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到
     *
     * @param onRequestCallback
     * @param userId
     */
    public void requestAttendance(OnRequestCallBack onRequestCallback, String userId) {
        try {
            JSONObject json = new JSONObject();

            // Only user_id is sent, and this check-in request carries no token.
            json.put("user_id", userId);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            httpManager.post(RequestFactory.REQID_ATTENDANCE, domin + "task/sign_in_info", AttendanceEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 领取金币
     *
     * @param onRequestCallback
     * @param user_id
     * @param task_id
     */
    public void requestGetGold(OnRequestCallBack onRequestCallback, String user_id, int task_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("task_id", task_id);
            HttpManager httpManager = new HttpManager(onRequestCallback);
            // The only call in this class that sends the token.
            httpManager.setUseToken(true);

            httpManager.post(RequestFactory.REQID_GETGOLD, domin + "task/get_gold", MapEntity.class, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
