package com.dralevo.squaredance.circle;

import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api2.GroupApi2;
import com.dralevo.squaredance.entity.CircleDetailEntity;
import com.dralevo.squaredance.entity.DanceCircleEntity;
import com.dralevo.squaredance.entity.DanceCircleItem;

import static com.dralevo.squaredance.TestUtil.call;

/** Circle tests' set-up: a post published and read back through the app's API classes. */
public final class Circles {

    private Circles() {
    }

    /** Publishes as SendDynamicActivity does and answers the new post's id (the newest of my circle). */
    public static String publish(String text) throws Exception {
        GroupApi2 group = ApiManager.getInstance().getGroupApi();
        call(cb -> group.publishDynamic(cb, text, null, 1, null));
        return ((DanceCircleEntity) call(cb -> group.getDanceCircleList(cb, 1, null))).res_data.list.get(0).dynamic_id;
    }

    public static DanceCircleItem detail(String id) throws Exception {
        return ((CircleDetailEntity) call(cb -> ApiManager.getInstance().getGroupApi().getCircleDetail(cb, id))).res_data;
    }
}
