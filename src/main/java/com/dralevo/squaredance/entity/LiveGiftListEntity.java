package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class LiveGiftListEntity extends BaseEntity {

    public LiveGiftListData res_data;

    public static class LiveGiftListData implements Serializable {

        /**
         * Two balances are kept: the viewer's diamonds and the sender's gold.
         */
        public int diamond_num;//int	我方用户的钻石
        public int gold_num;//int	赠送人的金币
        public List<LiveGiftListItem> list;

    }

    /**
     * gold_num on an item is the display price. Two picture paths are kept, gif_pic_path and
     * gift_pic_path.
     */
    public static class LiveGiftListItem implements Serializable {

        public String gif_pic_path;
        public String gift_pic_path;//string	礼物图片地址
        public String gift_id;//String	礼物ID
        public String gift_name;//String	礼物名称
        public int gold_num;//int	礼物显示的价格
        public int type;//int	礼物类型
    }

}
