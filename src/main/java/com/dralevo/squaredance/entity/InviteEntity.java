package com.dralevo.squaredance.entity;

public class InviteEntity extends BaseEntity {
    /**
     flag	int	标志位0表示申请中 1表示已经成为联署人不用再申请了
     last_get_time	long	最新的领水果时间 毫秒数
     */
   public ResData res_data;

    /**
     * Not Serializable, unlike most res_data classes in this package.
     */
    public static class ResData{
       public  String content;//领水果文字
        public String title;
        public int flag;//标志位0表示申请中 1表示已经成为联署人不用再申请了
        public long last_get_time;//最新的领水果时间 毫秒数

    }
}
