/*
 * Sends the task and check-in requests. Each method puts user_id, and task_id where one is given,
 * into a JSON body. It then posts the body to a path under baseUrl through a new HttpManager tied
 * to the caller's ResultCallback, naming the entity class the reply is parsed into. Only
 * receiveReward turns on the token, and the other four post without it. Failures while building or
 * posting are printed and passed to ErrorReporter, not thrown.
 */
package com.dralevo.squaredance.api2;

import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.AttendanceEntity;
import com.dralevo.squaredance.entity.InviteEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.TaskListEntity;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;

import org.json.JSONObject;

/**
 * 任务相关
 */
public class TaskApi {
    /**
     * Built the same way as in SquareApi, with each path appended directly.
     */
    private final String baseUrl = ApiConfig.apiBaseUrl + ApiConfig.apiVersion;

    /**
     * 获取签到信息
     */
    public void requestCheckRecordList(ResultCallback resultCallback, String user_id) {
        try {
            String url = baseUrl + "task/sign_in_info";

            JSONObject jb = new JSONObject();
            // user_id is put as given; with org.json, a null value leaves the key out of the body.
            jb.put("user_id", user_id);

            HttpManager hm = new HttpManager(resultCallback);
            hm.post(RequestFactory.REQID_ATTENDANCE, url, AttendanceEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * 领取任务金币
     */
    public void receiveReward(ResultCallback resultCallback, String user_id, int task_id) {
        try {
            String url = baseUrl + "task/get_gold";

            JSONObject jb = new JSONObject();
            jb.put("user_id", user_id);
            // task_id is an int and goes out as a JSON number.
            jb.put("task_id", task_id);

            HttpManager hm = new HttpManager(resultCallback);
            // The only request in this class sent with the token.
            hm.setUseToken(true);
            hm.post(RequestFactory.REQID_GETGOLD, url, MapEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 获取邀请信息
     */
    public void requestTaskRecord(ResultCallback resultCallback, String user_id, int task_id) {
        try {
            String url = baseUrl + "task/prompt";

            JSONObject jb = new JSONObject();
            jb.put("user_id", user_id);
            jb.put("task_id", task_id);

            HttpManager hm = new HttpManager(resultCallback);
            // The reply is parsed as InviteEntity rather than the generic MapEntity.
            hm.post(RequestFactory.REQID_INVITE, url, InviteEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 添加系统信息
     */
    public void closeTask(ResultCallback resultCallback, String user_id, int task_id) {
        try {
            String url = baseUrl + "task/add_system_info";

            JSONObject jb = new JSONObject();
            jb.put("user_id", user_id);
            jb.put("task_id", task_id);

            HttpManager hm = new HttpManager(resultCallback);
            // Sends the same user_id and task_id body as requestTaskRecord, but to
            // task/add_system_info, and parses the reply as MapEntity.
            hm.post(RequestFactory.REQID_ADDINVITEINFOR, url, MapEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }


    /**
     * 获取未完成任务列表
     */
    public void requestTaskList(ResultCallback resultCallback, String user_id) {
        try {
            String url = baseUrl + "task/unfinish_list";

            JSONObject jb = new JSONObject();
            jb.put("user_id", user_id);

            HttpManager hm = new HttpManager(resultCallback);
            // The path asks for the unfinished list, and the reply is parsed as TaskListEntity.
            hm.post(RequestFactory.REQID_GETTASKINFOR, url, TaskListEntity.class, jb);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }
}
