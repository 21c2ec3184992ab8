/*
 * Holds the numeric request ids that the engines pass to HttpManager.post, and a lazily created
 * singleton that hands out one instance of each engine. The ids are written partly as hex and
 * partly as decimal literals; where hex is used, the trailing comment gives the decimal value,
 * e.g. 0x3f3 is 3·256 + 15·16 + 3 = 1011. Callers first obtain the factory through getInstance and
 * then ask it for an engine. Each engine getter builds its engine on the first call and returns
 * the stored object on later calls.
 */
package com.dralevo.squaredance.engine;

/**
 * Only getInstance creates an instance, because the constructor is private; the constants can be
 * used without any instance, as SocialEngine does.
 */
public class RequestFactory {
    // 获取验证码
    public static final int REQID_GET_CODE = 0x02;
    // 是否注册
    public static final int REQID_CHECK_USER_ID = 0x01;
    // 获取系统时间
    public static final int REQID_GET_TIME = 0x03;
    // 验证码验证
    public static final int REQID_CODE_CHECK = 0x04;
    // 注册
    public static final int REQID_REGISTER = 0x05;
    // 设置用户身份
    public static final int REQID_SET_IDENTITY = 0x06;
    // 登陆
    public static final int REQID_LOGIN = 0x07;
    // 登出
    public static final int REQID_LOGOUT = 0x08;
    // 重置密码
    public static final int REQID_RESETPWD = 0x09;
    // 一键登录
    public static final int REQID_ONEKEYLOGIN = 0x0a;
    // 第三方登陆
    public static final int REQID_THIRDLOGIN = 0x0b;
    // 三方保存信息
    public static final int REQID_SAVETHIRDLOGIN = 0x0c;
    // 获取七牛空间上传token
    public static final int REQID_GET_UPLOAD_TOKEN = 0x0d;// 13
    // 绑定第三方登录
    public static final int REQID_BINDTHIRDLOGIN = 0x0e;
    // 修改密码
    public static final int REQID_MODIFY_PWD = 0x14;
    // 编辑个人资料 (上传头像、修改性别等)
    public static final int REQID_EDIT_INFO = 0x15;
    // 获取本人详情
    public static final int REQID_GET_MYUSER_INFO = 0x16;
    // 设置头像地址
    public static final int REQID_SET_AVATAR = 0x17;
    // 手机号是否注册
    public static final int REQID_CHECKPHONE = 0x18;
    // 根据uid 获取用户详细信息
    public static final int REQID_GET_USERS_INFO = 0x19;
    // 根据手机号 获取用户详细信息
    public static final int REQID_GET_USER_INFO = 0x1a;
    // 获取地区省市数据
    public static final int REQID_GET_AREA = 0x1b;
    // 邀请队员加入群组
    public static final int REQID_INVITE_MOBILE_JOIN_TEAM = 0x1c;

    // 2013. 绑定手机号
    public static final int REQID_BINDTHIRDPHONE = 2013;
    // 2012. 第三方注册，设置用户身份信息
    public static final int REQID_CHECKSETPWD = 2012;
    // 2014. 第三方登陆
    public static final int REQID_THIRD_LOGIN_V2 = 2014;
    // 2015. 校验邀请码
    public static final int CHECKINVITECODE = 2015;



    // 101. 查看团队队员
    public static final int REQID_SEETEAMMEMBER = 0x65;// 101

    //----------2--------   系信类接口

    // 2000.删除团队队员
    public static final int REQID_DELETE_TEAM_MEMBER = 2000;
    // 2001.查看团队队员
    public static final int REQID_SEE_TEAM_MEMBER = 2001;
    // 2002.发布群组公告、群组介绍
    public static final int REQID_PUB_GROUP_NOTICE = 2002;
    // 2003.男士、女士找人
    public static final int REQID_PEOPLENEARBY = 2003;
    // 2004.搜索群组
    public static final int REQID_SEARCH_TEAM = 2004;
    // 2005.通过经纬度获取附近的人
    public static final int REQID_NEARBY_USER = 2005;
    // 2006.查看公告和研习曝光
    public static final int REQID_SEENOTICEORSTUDYVIDEO = 2006;
    // 2007.获取新闻详情、曝光详情
    public static final int REQID_NEWSINFO_LIST = 2007;
    // 2008.拉取新闻资讯
    public static final int REQID_PULL_NEWS_ACTIVITIES = 2008;
    // 2009. 获取系统消息
    public static final int REQID_SYSTEMMSG = 2009;
    // 2010. 获取用户金币
    public static final int REQID_USER_GOLD = 2010;
    // 2011. 收益历史详情
    public static final int REQID_GOLD_DETAIL = 2011;

    // 创建舞队
    public static final int SOCIAL_CREATE_DANCE_TEAM = 1000;
    // 查询舞队成员
    public static final int SOCIAL_QUERY_DANCE_TEAM_MEMBER = 1001;
    // 发表动态
    public static final int SOCIAL_PUBLISH_DYNAMIC = 1002;
    // 查询圈子动态
    public static final int SOCIAL_QUERY_DANCE_CIRCLE = 1003;
    // 查询用户动态
    public static final int SOCIAL_QUERY_USER_DYNAMIC = 1004;
    // 发布评论
    public static final int SOCIAL_PUBLISH_COMMENT = 1005;
    // 删除动态
    public static final int SOCIAL_DELETE_DYNAMIC = 1006;
    // 获取动态详情
    public static final int SOCIAL_DETAIL_DYNAMIC = 1007;
    // 删除评论
    public static final int SOCIAL_DELETE_COMMENT = 1008;
    // 搜索用户
    public static final int SOCIAL_SEARCH_USER = 1009;
    // 申请列表
    public static final int REQID_APPLY_LIST = 1009;
    // 获取二维码
    public static final int SOCIAL_QRCODE_URL = 1010;
    // 热门舞曲列表查询
    public static final int REQID_DANCE_MUSIC_LIST = 0x3f3;// 1011
    // 热门舞曲详情查询
    public static final int REQID_DANCE_MUSIC = 0x3f6;// 1014
    // 热门舞曲类型列表查询
    public static final int REQID_HOT_DANCE_TYPE_LIST = 0x3f5;// 1013
    // 热门舞曲类型
    public static final int REQID_HOT_DANCE_TYPE = 0x3f5;// 1013
    // 3001..我的收藏查询
    public static final int REQID_COLLECT_LIST = 0xbb9;// 3001
    // 3003.我的收藏删除
    public static final int REQID_COLLECT_DEL = 0xbbb;// 3003
    // 3004. 下载列表
    public static final int REQID_DOWNLOAD_LIST = 0xbbc;// 3004
    // 3006.下载删除
    public static final int REQID_DOWNLOAD_DEL = 0xbbe;// 3006
    // 3007.观看记录查询
    public static final int REQID_WATCH_LIST = 0xbbf;// 3007
    // 3009.观看记录删除
    public static final int REQID_WATCH_DEL = 0xbc1;// 3009
    // 2005.获取经纬度和省市信息
    public static final int REQID_LONGITUDE_AND_LATITUDE = 0x7d5;// 2005
    // 3002.我的收藏添加
    public static final int REQID_COLLECT_ADD = 0xbba;// 3002
    // 3005.下载添加
    public static final int REQID_DOWNLOAD_ADD = 0xbbd;// 3005
    // 3008.观看记录添加
    public static final int REQID_WATCH_ADD = 0xbc0;// 3008
    // 编辑视频信息
    public static final int REQID_VIDEO_EDIT = 0xbc4;// 3012
    // 发布视频
    public static final int REQID_VIDEO_PUBLISH = 0xbc9;// 3017
    // 热门舞曲/最新视频/最新研习/热搜/热词/广告/点赞列表查询
    public static final int REQID_HOT_DANCE = 0x3f4;// 1012
    // 3010.视频分组，分类查询
    public static final int REQID_VIDEO_CATE_LIST = 0xbc2;// 3010
    // 3011.视频上传
    public static final int REQID_VIDEO_PUB = 0xbc3;// 3011
    // 查看点赞列表
    public static final int REQID_VIDEO_LIKES = 0xbca;// 3018
    // 搜索视频
    public static final int REQID_VIDEO_SEARCH = 0xbcb;// 3019
    // 我的舞队
    public static final int REQID_DANCE_GROUP = 0xbcc;// 3020
    // 视频详情查询
    public static final int REQID_VIDEO_QUERY = 0xbc5;// 3013
    // 视频详情接口
    public static final int REQID_VIDEO_QUERY_DETAIL = 0xbc6;// 3014
    // 首页视频列表
    public static final int REQID_VIDEO_HOME = 0xbcd;// 3021
    // 3100.视频直播标记开始结束
    public static final int REQID_VIDEO_LIVE = 0xc1c;// 3100
    // 点赞
    public static final int REQID_LICKS_ADD = 0xbce;// 3022
    // 保存 order key
    public static final int REQID_QINIU_UPLOAD = 0xbcf;// 3023
    // 评论列表
    public static final int REQID_COMMENT_QUERY = 0xbd0;// 3024
    // 添加群组队员
    public static final int REQID_MEMBER_ADD = 0xbd1;// 3025
    // 邀请队员加入群组
    public static final int REQID_MEMBER_INVITATION = 0xbd2;// 3026
    // 群组详情
    public static final int REQID_GROUP_DETAIL = 0xbd3;// 3027
    // 编辑群组
    public static final int REQID_GROUP_EDIT = 0xbd4;// 3028
    // 视频详情
    public static final int REQID_STUDY_VIDEO = 0xbd5;// 3029
    // 关键字
    public static final int REQID_VIDEO_KEYWORD = 0xbd6;// 3030
    // 删除视频
    public static final int REQID_VIDEO_DELETE = 0xbd7;// 3031
    // 查询视频分享信息
    public static final int REQID_VIDEO_SHAREINFO = 0xbd8;// 3032
    // 注册视频上传
    public static final int REQID_QINIU_UPLOAD_VIDEO = 0xbc8;// 3016

    // 接受邀请赛入舞队
    public static final int REQID_JINJI = 3033;
    // 参赛申请接口
    public static final int REQID_COMMITAPPLY = 3034;
    // 查询是否提交申请
    public static final int REQID_QUERYCOMMIT = 3035;
    // 团队协议
    public static final int REQID_CONFIRMATION = 3036;
    // 区域协议
    public static final int REQID_AREA_CONFIRMATION = 3037;
    /**
     * From 3033 onward the ids are plain decimal literals; 3040 is not assigned in this block, so
     * the sequence jumps from 3039 to 3041.
     */
    public static final int REQID_ATTENDANCE = 3038;
    // 完善信息领取 金币
    public static final int REQID_GETGOLD = 3039;
    public static final int REQID_INVITE = 3041;
    public static final int REQID_ADDINVITEINFOR = 3042;
    public static final int REQID_GETTASKINFOR = 3043;

    /**
     * 3015 sits between REQID_VIDEO_QUERY_DETAIL (0xbc6, 3014) and REQID_QINIU_UPLOAD_VIDEO
     * (0xbc8, 3016).
     */
    public static final int REQID_QINIU_UPLOAD_IMAGE = 3015;


    /**
     * Public, so other classes can read or replace it directly; getQuestrewardsEngine builds a new
     * engine only while this field is null.
     */
    public QuestrewardsEngine questrewardsEngine;

    /**
     * Public like questrewardsEngine; a value assigned from outside is what getUserEngine then
     * returns, because the getter only creates an engine when the field is null.
     */
    public UserEngine userEngine;

    /**
     * Private, unlike the other engine fields, so getVideoEngine is the only way to reach it from
     * outside.
     */
    private VideoEngine videoEngine;

    /**
     * The single factory instance, null until the first getInstance call stores it.
     */
    private static RequestFactory requestFactory;

    /**
     * Public like userEngine; getSocialEngine returns whatever is stored here once it is non-null.
     */
    public SocialEngine socialEngine;
    /**
     * Public like userEngine; getPublicEngine returns whatever is stored here once it is non-null.
     */
    public PublicEngine publicEngine;

    /**
     * Public like userEngine; getMessageEngine returns whatever is stored here once it is
     * non-null.
     */
    public MessageEngine messageEngine;

    /**
     * Private so that other classes cannot create a second factory and must go through
     * getInstance.
     */
    private RequestFactory() {

    }

    /**
     * Returns the shared factory, creating it on the first call; every later call returns the same
     * object.
     */
    public static RequestFactory getInstance() {
        // This check runs without the lock, so once the instance exists, calls skip
        // synchronization entirely.
        if (requestFactory == null) {
            synchronized (RequestFactory.class) {
                // Checked again while holding the class lock, so two threads that both saw null
                // before the lock do not each build a factory.
                if (requestFactory == null) {
                    requestFactory = new RequestFactory();
                }
            }
        }
        // After the first creation this is always the same object, so engines stored in its fields
        // are shared by all callers.
        return requestFactory;
    }

    /**
     * Creates a MessageEngine on the first call and returns the stored one afterwards; this getter
     * and the five below follow the same pattern, with no lock around the null check.
     */
    public MessageEngine getMessageEngine() {
        if (messageEngine == null) {
            messageEngine = new MessageEngine();
        }
        return messageEngine;
    }

    /**
     * Same lazy pattern as getMessageEngine: a PublicEngine is built only while publicEngine is
     * null.
     */
    public PublicEngine getPublicEngine() {
        if (publicEngine == null) {
            publicEngine = new PublicEngine();
        }
        return publicEngine;
    }


    /**
     * Same lazy pattern: a QuestrewardsEngine is built only while questrewardsEngine is null.
     */
    public QuestrewardsEngine getQuestrewardsEngine() {
        if (questrewardsEngine == null) {
            questrewardsEngine = new QuestrewardsEngine();
        }
        return questrewardsEngine;
    }


    /**
     * Same lazy pattern: a SocialEngine is built only while socialEngine is null, and that one
     * object serves every caller afterwards.
     */
    public SocialEngine getSocialEngine() {
        if (socialEngine == null) {
            socialEngine = new SocialEngine();
        }
        return socialEngine;
    }

    /**
     * Same lazy pattern: a UserEngine is built only while userEngine is null.
     */
    public UserEngine getUserEngine() {
        if (userEngine == null) {
            userEngine = new UserEngine();
        }
        return userEngine;
    }


    /**
     * The only access path to the private videoEngine; it is created on the first call and reused
     * afterwards.
     */
    public VideoEngine getVideoEngine() {
        if (videoEngine == null) {
            videoEngine = new VideoEngine();
        }
        return videoEngine;
    }




}
