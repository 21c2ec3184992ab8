/*
 * Holds event-tracking identifiers as two groups of public static strings: Codes, holding
 * upper-case event codes, and Labels, holding Chinese text for event labels. Nothing here computes
 * anything; callers read the fields directly. The fields are static but not final, so an
 * assignment anywhere changes the value every later reader sees, and none of them are compile-time
 * constants.
 */
package com.dralevo.squaredance.util;

/**
 * 事件追踪代码定义
 */
public class TrackingConstants {

    /**
     * In every entry the value is the field name in upper case; for example, zbbanner holds
     * "ZBBANNER". Blank lines split the codes into groups that mostly share a prefix.
     */
    public static class Codes {
        public static String tab = "TAB";
        public static String syss = "SYSS";
        public static String login = "LOGIN";
        public static String yhdl = "YHDL" ;
        public static String dlzccg = "DLZCCG" ;
        public static String zlszcg = "ZLSZCG" ;
        public static String jrsy = "JRSY" ;
        public static String hqyzm = "HQYZM" ;
        public static String zchqyzm = "ZCHQYZM" ;
        public static String sybanner = "SYBANNER" ;
        public static String sydl = "SYDL" ;
        public static String sycd = "SYCD" ;
        public static String syqq = "SYQQ" ;
        public static String syrm = "SYRM" ;
        public static String syzr = "SYZR" ;
        public static String syfb = "SYFB" ;
        public static String syfbxz = "SYFBXZ" ;
        public static String sysys = "SYSYS" ;
        public static String syscsp = "SYSCSP" ;
        public static String sytj = "SYTJ" ;
        public static String syph = "SYPH" ;
        public static String syzx = "SYZX" ;
        public static String zbss = "ZBSS" ;

        /**
         * This group shares the ZB prefix with zbss just above it.
         */
        public static String zbbanner = "ZBBANNER" ;
        public static String zbgz = "ZBGZ" ;
        public static String zbzzzb = "ZBZZZB" ;
        public static String zbhf = "ZBHF" ;
        public static String zbpl = "ZBPL" ;
        public static String zbfx = "ZBFX" ;
        public static String zbsl = "ZBSL" ;
        public static String zbdjgz = "ZBDJGZ" ;
        public static String zbhfgz = "ZBHFGZ" ;
        public static String zbhfzy = "ZBHFZY" ;

        /**
         * This group shares the SP prefix, which spms, spjm and spcw further down also use.
         */
        public static String spbos = "SPBOS" ;
        public static String spbosc = "SPBOSC" ;
        public static String spfx = "SPFX" ;
        public static String spfxs = "SPFXS" ;
        public static String spxx = "SPXX" ;
        public static String spyhzy = "SPYHZY" ;
        public static String sppl = "SPPL" ;
        public static String sppls = "SPPLS" ;
        public static String spscs = "SPSCS" ;
        public static String spxzs = "SPXZS" ;
        public static String spdz = "SPDZ" ;

        /**
         * This group mixes WYQ, WD, ZZ and SP prefixes, so a prefix alone does not mark which
         * group a code sits in.
         */
        public static String wyqfb = "WYQFB" ;
        public static String wyqfbs = "WYQFBS" ;
        public static String wdfb = "WDFB" ;
        public static String wdttdy = "WDTTDY" ;
        public static String wdggsl = "WDGGSL" ;
        public static String wdltxi = "WDLTXI" ;
        public static String wdtj = "WDTJ" ;
        public static String wdyqcy = "WDYQCY" ;
        public static String wdfj = "WDFJ" ;
        public static String wdtxl = "WDTXL" ;
        public static String wdqq = "WDQQ" ;
        public static String wdsj = "WDSJ" ;
        public static String wdjrss = "WDJRSS" ;
        public static String wdss = "WDSS" ;
        public static String wyq = "WYQ" ;
        public static String wyqpls = "WYQPLS" ;
        public static String wyqtp = "WYQTP" ;
        public static String wyqdz = "WYQDZ" ;
        public static String wdjrsys = "WDJRSYS" ;
        public static String zzxxsps = "ZZXXSPS" ;
        public static String spms = "SPMS" ;
        public static String spjm = "SPJM" ;


        /**
         * The WD codes continue into the next group, which ends with ZY codes followed by spcw and
         * fxpt.
         */
        public static String wdsz = "WDSZ" ;
        public static String wdgrxx = "WDGRXX" ;
        public static String wdgz = "WDGZ" ;
        public static String wdfs = "WDFS" ;
        public static String wdwddy = "WDWDDY" ;

        public static String wdwp = "WDWP" ;
        public static String wdzbhf = "WDZBHF" ;
        public static String wdwdsp = "WDWDSP" ;
        public static String wdjb = "WDJB" ;
        public static String wdqd = "WDQD" ;
        public static String wdhqjb = "WDHQJB" ;
        public static String wdlpsc = "WDLPSC" ;
        public static String wdlpscfx = "WDLPSCFX" ;
        public static String wdxzfx = "WDXZFX" ;
        public static String wdyqhy = "WDYQHY" ;
        public static String wdxz = "WDXZ" ;
        public static String wdsc = "WDSC" ;
        public static String wdgkjl = "WDGKJL" ;
        public static String wdjlrz = "WDJLRZ" ;
        public static String wdcjwt = "WDCJWT" ;
        public static String wdyjfk = "WDYJFK" ;
        public static String zyjgz = "ZYJGZ" ;
        public static String zygz = "ZYGZ" ;
        public static String zyfs = "ZYFS" ;
        public static String zywdry = "ZYWDRY" ;
        public static String zyhf = "ZYHF" ;
        public static String zywyq = "ZYWYQ" ;
        public static String zywdsp = "ZYWDSP" ;
        public static String spcw = "SPCW" ;
        public static String fxpt = "FXPT" ;
    }

    /**
     * Several labels repeat the same text under different names. Examples are viewTeamVideo and
     * teamViewVideo, phone and phoneNumber, danceCircle and tabDanceCircle, and each invite field
     * and its plain counterpart such as sms and inviteSms. Comparing values therefore cannot tell
     * these fields apart.
     */
    public static class Labels {
        /**
         * wechat, qq and phone further down hold the bare channel names without the login suffix
         * used here.
         */
        public static String wechatLogin = "微信登录";
        public static String qqLogin = "QQ登录";
        public static String guestTrial = "游客试用";
        public static String phoneLogin = "手机号登录";
        public static String phoneRegister = "手机号注册";
        public static String phoneRecord = "手机录制";
        public static String uploadFromLocal = "从本地上传";
        public static String uploadFromDrafts = "从草稿箱上传";
        public static String viewTeamVideo = "查看舞队视频";
        public static String scanToJoinTeam = "扫一扫加舞队";
        public static String createTeam = "创建舞队";
        public static String teamUploadVideo = "上传视频";
        public static String teamViewVideo = "查看舞队视频";
        public static String hotRecommend = "热门推荐";
        public static String hottestRank = "最热排行";
        public static String newestVideo = "最新视频";
        public static String myDownloads = "我的下载";
        public static String danceCircle = "舞友圈";
        public static String wechatMoments = "微信朋友圈";
        public static String wechatFriends = "微信好友";
        public static String qzone = "QQ空间";
        public static String qqFriends = "QQ好友";
        public static String listSwipeLeft = "列表左滑";
        public static String chatPageTopRight = "聊天页面右上角";
        public static String myTeamPlus = "我的舞队加号";
        public static String teamMembersBottomButton = "查看舞队成员底部按钮";
        public static String phone = "手机号";
        public static String wechat = "微信";
        public static String qq = "QQ";
        /**
         * The tab labels reuse texts found elsewhere; tabDanceCircle holds the same text as
         * danceCircle.
         */
        public static String tabHome = "首页";
        public static String tabMessage = "消息";
        public static String tabLive = "直播";
        public static String tabTeam = "舞队";
        public static String tabDanceCircle = "舞友圈";
        public static String tabMine = "我的";
        public static String tabRecharge = "充值";
        public static String coach = "教练";
        public static String hot = "热门";
        /**
         * wechatQq writes qq in lower case, unlike qq and qqLogin above, so string comparisons
         * against them will not match.
         */
        public static String addNearbyDancers = "添加附近舞友";
        public static String phoneContacts = "手机联系人";
        public static String wechatQq = "微信qq";
        public static String phoneNumber = "手机号";
        public static String inviteWechatMoments = "微信朋友圈";
        public static String inviteWechatFriends = "微信好友";
        public static String inviteQzone = "QQ空间";
        public static String inviteQqFriends = "QQ好友";
        public static String inviteSms = "手机短信";
        public static String sms = "手机短信";
        public static String lineDanceCoachCert = "排舞教练认证";
        public static String squareDanceCoachCert = "广场舞教练认证";
        public static String wantToBeCoach = "我想成为教练";
    }
}
