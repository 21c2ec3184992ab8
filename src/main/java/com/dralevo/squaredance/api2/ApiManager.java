/*
 * Serves as one access point that lazily creates and caches one client object per API area. Each
 * later call to a getter hands back that same object. The manager itself is a process-wide
 * singleton built through double-checked locking in getInstance. The alias getters at the end
 * create nothing: they forward to getLiveApi or getBasicGroupApi, so callers using different names
 * share one LiveApi or one GroupApi object.
 */
package com.dralevo.squaredance.api2;

import com.dralevo.squaredance.api3.GoldApi;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.api3.VideoApi;

public class ApiManager {

    /**
     * Stays null until the first getInstance call, and is assigned only inside the locked block.
     */
    private static ApiManager instance = null;

    private ApiManager() {
    }

    public static ApiManager getInstance() {
        // The outer check lets callers skip the lock once the instance exists. The inner check,
        // made while holding the lock, stops a thread that waited on the lock from building a
        // second manager after another thread already did.
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 账号
     */
    private GoldApi primaryProvider;

    /**
     * Filled on the first call from AccountApi.getInstance() rather than by new, and kept in the
     * field. Later calls return that same reference without asking AccountApi again.
     */
    public GoldApi getPrimaryProvider() {
        if (primaryProvider == null) {
            primaryProvider = AccountApi.getInstance();
        }
        return primaryProvider;
    }

    private UserApi squareApi;

    public UserApi getSquareApi() {
        if (squareApi == null) {
            // One SquareApi is created per manager, and the manager is a singleton, so all callers
            // share it.
            squareApi = new com.dralevo.squaredance.api2.SquareApi();
        }
        return squareApi;
    }

    private GroupApi basicGroupApi;

    public GroupApi getBasicGroupApi() {
        if (basicGroupApi == null) {
            basicGroupApi = new GroupApi();
        }
        return basicGroupApi;
    }

    private GroupApi2 groupApi;

    public GroupApi2 getGroupApi() {
        if (groupApi == null) {
            // Taken from GroupApi2's own getInstance instead of being constructed here.
            groupApi = GroupApi2.getInstance();
        }
        return groupApi;
    }

    /**
     * 广场舞相关
     */
    private VideoApi secondaryProvider;

    public VideoApi getSecondaryProvider() {
        if (secondaryProvider == null) {
            secondaryProvider = new com.dralevo.squaredance.api2.DanceApi();
        }
        return secondaryProvider;
    }

    private TaskApi taskApi;

    public TaskApi getTaskApi() {
        if (taskApi == null) {
            taskApi = new TaskApi();
        }
        return taskApi;
    }

    private LiveApi liveApi;


    public LiveApi getLiveApi() {
        if (liveApi == null) {
            liveApi = new LiveApi();
        }
        return liveApi;
    }

    /**
     * 直播、关注、回放：与 getLiveApi() 同一个实例
     */
    public LiveApi getKApi() {
        // Like getDjApi and getProfitApi, this only forwards, so calling it first also creates the
        // shared LiveApi.
        return getLiveApi();
    }

    public LiveApi getDjApi() {
        return getLiveApi();
    }

    public LiveApi getProfitApi() {
        return getLiveApi();
    }

    /**
     * 舞队成员、公告、附近、资讯、系统消息：与 getBasicGroupApi() 同一个实例
     */
    public GroupApi getC2Api() {
        // Each alias down to getUserApi forwards here, so the first call to any of them creates
        // the single shared GroupApi.
        return getBasicGroupApi();
    }

    public GroupApi getApiProtocol() {
        return getBasicGroupApi();
    }

    public GroupApi getMemberApi() {
        return getBasicGroupApi();
    }

    public GroupApi getTeamApi() {
        return getBasicGroupApi();
    }

    public GroupApi getGroupProvider() {
        return getBasicGroupApi();
    }

    public GroupApi getNewsProvider() {
        return getBasicGroupApi();
    }

    public GroupApi getUserApi() {
        return getBasicGroupApi();
    }
}
