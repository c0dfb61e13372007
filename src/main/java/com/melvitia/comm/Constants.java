/*
 * Gathers the string and int constants shared across the app. They cover server base addresses,
 * keys for passing data between screens, relative endpoint paths, integer marks that tag each
 * request, and help-page paths. Endpoint paths have no leading slash, and MAIN_URL ends in one, so
 * they join directly. Paths containing two %d are filled with page and per_page through
 * String.format. IS_FRAGMENT3_BABYMANAGEMENT and m_user_infor are mutable statics; m_user_infor
 * holds the current UserInfoBean, which UserInfoBean's static calculate methods read and change.
 */
package com.melvitia.comm;

public class Constants {
	// MAIN_URL: 生产地址
	public static final String MAIN_URL = "https://app.babycare.example/service/";
	
	/**
	 * False marks MAIN_URL as the production address; as a compile-time constant, any branch on it
	 * is fixed when compiled.
	 */
	public static final boolean isTest_Host = false; //MAIN_URL 是否是测试的地址
	/**
	 * Base address for pictures, on a separate host from MAIN_URL.
	 */
	public static final String PIC_URL = "http://admin.babycare.example/";
	
	//文件存储
	public static final String STORE="INFO_STORE";
	
	//关于macro定义
	public static final String IS_OPEN_MAIN_PAGER = "IS_OPEN_MAIN_PAGER"; //打开主界面
	/**
	 * Extra keys in these blocks hold their own name as value, so sender and receiver only match
	 * if both use the constant rather than a retyped string.
	 */
	public static final String PASS_DATE_TO_MAIN = "PASS_DATE_TO_MAIN";
	/**
	 * Year, month and day travel under three separate keys, so a receiver must read all three to
	 * rebuild the date.
	 */
	public static final String PASS_DATE_TO_ADD_BABY_HEATH_RECORD_YEAR = "PASS_DATE_TO_ADD_BABY_HEATH_RECORD_YEAR";
	public static final String PASS_DATE_TO_ADD_BABY_HEATH_RECORD_MONTH = "PASS_DATE_TO_ADD_BABY_HEATH_RECORD_MONTH";
	public static final String PASS_DATE_TO_ADD_BABY_HEATH_RECORD_DAY = "PASS_DATE_TO_ADD_BABY_HEATH_RECORD_DAY";
	public static final String TIMER_STATE="TIMER_STATE";//计时器启动状态,用于关于成就界面
	public static final String BABYHEALTHASSESSHISTORYRECORDACTIVITY="BABYHEALTHASSESSHISTORYRECORDACTIVITY";
	public static final String HEALTHASSESSMAIN_PGBBH="HEALTHASSESSMAIN_PGBBH";
	public static final String HEATLTHASSESSDETAILPGBBH="HEATLTHASSESSDETAILPGBBH";
	public static final String HEATLTHASSESSDETAILYCBH="HEATLTHASSESSDETAILYCBH";

	//数据传递 macro定义
	public static final String IS_FUNCTION_OF_GUIDING = "IS_FUNCTION_OF_GUIDING";
	/**
	 * Sent alongside IS_FUNCTION_OF_GUIDING under its own key.
	 */
	public static final String IS_FUNCTION_OF_GUIDING_STEP = "IS_FUNCTION_OF_GUIDING_STEP";
	public static final String IS_HOT_SCHOOL = "IS_HOT_SCHOOL";
	public static final String IS_HOT_AUTISM = "IS_HOT_AUTISM";
	public static final String HOSPITAL_KESHI = "HOSPITAL_KESHI";
	/**
	 * Camel-case key names, but like the upper-case keys above, each value is the name itself.
	 */
	public static final String userGuideDetailsTitle = "userGuideDetailsTitle";
	public static final String userGuideDetailsUrl = "userGuideDetailsUrl";
	
	//接口参数 macro定义
	public static final int DEFAULT = -1;
	/**
	 * DEFAULT (-1) and NONE (0) are distinct values, so a caller can tell "not set" from "zero".
	 */
	public static final int NONE = 0;
	public static final int REGISTEREDUSER = 1;
	/**
	 * Fits the per_page slot of the paged paths: String.format(PARENTING_KNOWLEDGE_PAGE_QUERY, 1,
	 * PAGE_SIZE) gives "yezs/fy?page=1&per_page=10".
	 */
	public static final int PAGE_SIZE = 10;
	public static final int ADD_BABY_TIME = 4;
	/**
	 * ADD_BABY_OK and ADD_BABY_HEALTH_RECORD_OK share 1, and CHANGE_BABY_OK and CHANGE_PASSWOED
	 * share 2, so a receiver must know which screen it started before reading these codes.
	 */
	public static final int ADD_BABY_OK = 1;
	public static final int ADD_BABY_HEALTH_RECORD_OK = 1;
	public static final int CHANGE_BABY_OK = 2;
	public static final int CHANGE_PASSWOED = 2;
	public static final int Exit = 3;
	
	/**
	 * Not final, so any class can reassign it; readers see whatever was last written, starting
	 * from 1.
	 */
	public static int IS_FRAGMENT3_BABYMANAGEMENT = 1; 
	//选择图片广播
	public static final String SELECT_PIC = "SELECT_PIC";
	
	//接口路径
	/** 更新版本号 */
	public static final String GETVERSION = "version/get";
	/** 请求验证码接口*/
	public static final String VERIFI_CODE = "messages/yzyzm";
	/** 注册接口*/
	public static final String REGISTER = "users/register";
	/** 刷新token接口*/
	public static final String REFRESH_TOKEN = "users/refresh";
	/** 获取验证码接口*/
	public static final String GETVERIFI_CODE = "messages/hqyzm";
	/** 登陆接口*/
	public static final String LOGIN = "users/login";
	/** 修改密码接口*/
	public static final String CHANGE_PASSWORD = "users/xgmm";
	/** 密码找回接口*/
	public static final String RETRIEVE_PASSWORD = "users/zhmm";
	/** 密码找回验证码接口*/
	public static final String RETRIEVE_PASSWORD_VERIFI_CODE = "messages/hqyzmzhmm";
	/** baby存储接口*/
	public static final String BABY_SAVE = "bb/save";
	/** baby修改接口*/
    public static final String CHANGE_BABY = "bb/xgbb";
    /**分页更新页面状态接口*/
    public static final String UPDATE_PAGE_STATUS = "bbbls/fy?page=%d&per_page=%d";
    /** 收藏知识分页查询  */
    public static final String COLLECTION_KNOWLEDGE_PAGE_QUERY = "yezs/yhsc?page=%d&per_page=%d";
    /** 删除页面状态*/
    public static final String DELETE_PAGE_STATUS = "bbbls/delete";
    /** oss上传页面状态 */
    public static final String UPDATE_PICTURE_STATUS = "oss/tpzt";
    /** oss token接口 */
    public static final String OSS_GETTOKEN = "oss/gettoken";
    /** 页面状态保存 */
    public static final String BBBLS_SAVE = "bbbls/save";
    /** 分享接口 并完成点赞 */
    public static final String SHARE = "yezs/fx";
    /** 父母知识分页查询 */
    public static final String PARENTING_KNOWLEDGE_PAGE_QUERY = "yezs/fy?page=%d&per_page=%d";
    /** 点赞 */
    public static final String PRAISE = "yezs/dz";
    /** 取消点赞 */
    public static final String EX_PRAISE = "yezs/qxdz";
    /** 收藏 */
    public static final String COLLECTION = "yezs/sc";
    /** 取消收藏 */
    public static final String EX_COLLECTION = "yezs/qxsc";
    /** 疫苗提醒获取 */
    public static final String VACCINE = "bbym/cx";
    /** 用户资料修改 */
    public static final String YHZL_EDIT = "users/yhzl";
    /** 添加疫苗提醒 */
    public static final String ADD_VACCINE = "bbym/save";
    /** 添加宝宝身高 */
    public static final String ADD_BABY_HEIGHT = "bbsgtztw/sgbc";
    /** 添加宝宝体重 */
    public static final String ADD_BABY_WEIGHT = "bbsgtztw/tzbc";
    /** 添加宝宝头围 */
    public static final String ADD_BABY_HEAD_CIRCUM = "bbsgtztw/twbc";
    /** 添加体检 */
    public static final String ADD_EXAMINATION = "bbtj/save";
    /** baby身高查询 */
    public static final String BABY_HEIGHT = "bbsgtztw/sgcx";
    /** baby体重查询 */
    public static final String BABY_WEIGHT = "bbsgtztw/tzcx";
    /** baby头围查询 */
    public static final String BABY_HEAD_CIRCUM = "bbsgtztw/twcx";
    /** baby当日记录查询 */
    public static final String BABY_RECOD_NOW = "bbsgtztw/bbsgtoday";
    /** baby 体检记录查询*/
    public static final String EXAMINATION = "bbtj/tjlist";
    /** 删除baby 假删除*/
    public static final String DEL_BABY = "bb/delete";
    /**删除宝宝身高*/
    public static final String DEL_BABY_HEIGHT = "bbsgtztw/deleteSg";
    /**删除宝宝体重*/
    public static final String DEL_BABY_WEIGHT = "bbsgtztw/deleteTz";
    /**删除宝宝头围*/
    public static final String DEL_BABY_HEAD_CIRCUM = "bbsgtztw/deleteTw";
    /**修改宝宝身高*/
    public static final String UPDATE_BABY_HEIGHT = "bbsgtztw/sgxg";
    /**修改宝宝体重*/
    public static final String UPDATE_BABY_WEIGHT = "bbsgtztw/tzxg";
    /**修改宝宝头围*/
    public static final String UPDATE_BABY_HEAD_CIRCUM = "bbsgtztw/twxg";
    /**健康评估分页查询*/
    public static final String HEALTHASSESS = "bbpgb/fy?page=%d&per_page=%d";
   
    /**评估说明*/
    public static final String HEALTHASSESS_INSTRUCTIONS = "评估说明";
    /**评估分类*/
    public static final String HEALTHASSESS_CLASSIFICATION = "bbpgb/fl?page=%d&per_page=%d";
    /**评估问题及指导*/
    public static final String HEALTHASSESS_ASSESS = "jkpg";
    /**评估填充*/
    public static final String HEALTHASSESS_SAVE = "bbpgb/save";
    /**评估监控*/
    public static final String HEALTHASSESS_MONITORING = "jkjk";
    /**评估措施*/
    public static final String HEALTHASSESS_MEASURE = "jklp";
    /**评估清单*/
    public static final String HEALTHASSESS_TC = "bbpgb/tc";
    /**评估清单*/
    public static final String HEALTHASSESS_DETAILED = "bbpgb/cxpgb";
    
    /**宝贝评估统计*/
    public static final String HEALTHASSESSINXH = "bbpgb/fy?page=%d&per_page=%d";
    
    /**评估历史*/
    public static final String HEALTHASSESS_HISTORYRECORD = "bbpgb/pgbrecord?page=%d&per_page=%d";
    /**评估历史详情*/
    public static final String HEALTHASSESS_HISTORYRECORD_DETAIL = "bbpgb/bbpgbxq";
    /**评估详情*/
    public static final String HEALTHASSESSDETAIL = "bbpgb/pgycjlcx";
    
    /**用户信息保存*/
    public static final String USER_DETAILS_SAVE = "users/yhxx";
    /**用户头像保存*/
    public static final String USER_ICON_SAVE = "users/yhtx";
    
    /**礼品兑换分页查询*/
    public static final String GIFT_EXCHANGE = "lpdh/fy?page=%d&per_page=%d";
    /**礼品兑换记录分页查询*/
    public static final String GIFT_EXCHANGEHISTORY = "lpdh/cx?page=%d&per_page=%d";
    /**礼品地址*/
    public static final String SAVE_GIFT_EXCHANGE = "lpdh/save";
    
    /**成就兑换*/
    public static final String ACHIEVEMENT_EXCHANGE = "users/cjdh";
    /**
     * Paged like the rest: String.format with 3 and 10 gives "users/yhxz?page=3&per_page=10".
     */
    public static final String GLORYWALL_ACHIEVEMENT = "users/yhcj?page=%d&per_page=%d";
    public static final String GLORYWALL_MEDAL = "users/yhxz?page=%d&per_page=%d";
    
    /**是否绑定百家号*/
    public static final String BABY_BJH_BINDING = "bb/bind";
    
    /**
     * A string marker, separate from Config.OVER_TIME "-1".
     */
    public static final String NO_NETWORK = "NO_NETWORK";

    public static final String EXCHANGE_CODE = "ggk/ggkdh";
    
    /**
     * EXCHANGE_CODE_CX and EXCHANGE_CODE_TC_FY hold the same path, so those two requests differ
     * only by their marks (58 and 62) and parameters.
     */
    public static final String EXCHANGE_CODE_CX = "ggk/pgblist?page=%d&per_page=%d";
    
    public static final String EXCHANGE_CODE_TC = "ggk/tclist";
    
    public static final String EXCHANGE_CODE_TC_FY = "ggk/pgblist?page=%d&per_page=%d";
    
    public static final String EXCHANGE_CODE_CHECK = "ggk/check"; 
    /**上传微信分享成功积分*/
    public static final String UP_ACHIEVEMENT_SHARE = "users/yhfx";
    
    /**接口请求的标识*/
    public static final int MARK_COLLECTION = 19;
    /**
     * Marks are split over two blocks: this one holds 19 and 22 upward, and the block after
     * SEND_WHTICH_BABY_BACK holds 0 to 18, 20 and 21. Check both blocks before picking a value for
     * a new mark.
     */
    public static final int MARK_COLLECTION_KNOWLEDGE_PAGE_QUERY = 22;
    public static final int MARK_VACCINE = 23;
    public static final int MARK_ADD_VACCINE = 24;
    public static final int MARK_YHZL_EDIT = 25;
    /**
     * Query and add marks alternate: 26 height query, 27 height add, 28 weight query, and so on up
     * to 31 for head circumference.
     */
    public static final int MARK_BABY_HEIGHT = 26;
    public static final int MARK_ADD_BABY_HEIGHT = 27;
    public static final int MARK_BABY_WEIGHT = 28;
    public static final int MARK_ADD_BABY_WEIGHT = 29;
    public static final int MARK_BABY_HEAD_CIRCUM = 30;
    public static final int MARK_ADD_BABY_HEAD_CIRCUM = 31;
    public static final int MARK_BABY_RECOD_NOW = 32;
    /**
     * Deletes use 33 to 35 and updates use 51 to 53, both in height, weight, head-circumference
     * order.
     */
    public static final int MARK_DEL_BABY_HEIGHT = 33;
    public static final int MARK_DEL_BABY_WEIGHT = 34;
    public static final int MARK_DEL_BABY_HEAD_CIRCUM = 35;
    public static final int MARK_EXAMINATION = 36;
    public static final int MARK_ADD_EXAMINATION = 37;
    public static final int MARK_HEALTHASSESS = 38;
    public static final int MARK_HEALTHASSESS_DETAILED = 39;
    public static final int MARK_HEALTHASSESS_SAVE = 40;
    public static final int MARK_DEL_BABY = 40;
    
    public static final int MARK_HEALTHASSESS_CLASSIFICATION = 41;
    /**
     * MARK_HEALTHASSESS (38) and this mark tag requests to the same bbpgb/fy path, so only the
     * mark tells the two results apart.
     */
    public static final int MARK_HEALTHASSESSINXH = 42;
    public static final int MARK_USER_DETAILS_SAVE = 43;
    public static final int MARK_GIFT_EXCHANGE = 44;
    /**
     * Out of line order: 50 sits between 44 and 45, and 46 to 48 run downward below.
     */
    public static final int MARK_HEALTHASSESSDETAIL = 50;
    public static final int MARK_SAVE_GIFT_EXCHANGE = 45;
    public static final int MARK_ACHIEVEMENT_EXCHANGE = 48;
    public static final int MARK_GLORYWALL_MEDAL = 47;
    public static final int MARK_GLORYWALL_ACHIEVEMENT = 46;
    public static final int MARK_USER_ICON_SAVE = 49;
    public static final int MARK_UPDATE_BABY_HEIGHT = 51;
    public static final int MARK_UPDATE_BABY_WEIGHT = 52;
    public static final int MARK_UPDATE_BABY_HEAD_CIRCUM = 53;
    public static final int MARK_HEALTHASSESS_HISTORYRECORD = 54;
    public static final int MARK_HEALTHASSESS_HISTORYRECORD_DETAIL = 55;
    public static final int MARK_GIFT_EXCHANGEHISTORY = 56;
    public static final int MARK_EXCHANGE_CODE = 57;
    public static final int MARK_EXCHANGE_CODE_CX = 58;
    public static final int MARK_BABY_BJH_BINDING = 59;
    public static final int MARK_HEALTHASSESS_TC = 60;
    public static final int MARK_EXCHANGE_CODE_TC = 61;
    public static final int MARK_EXCHANGE_CODE_TC_FY = 62;
    /**
     * The highest mark in either block is 64, so 65 is the next value above all of them.
     */
    public static final int MARK_EXCHANGE_CODE_CHECK = 63;
    /**上传微信分享成功积分*/
    public static final int MARK_UP_ACHIEVEMENT_SHARE = 64;
    
    /**一些发送数据的MACRO定义*/
    public static final String SEND_PIC_POSION = "SEND_PIC_POSION";// 当前postion
    /**
     * Picture-browse extras: the current position, the total count and the list of picture info.
     */
    public static final String SEND_PIC_NUM = "SEND_PIC_NUM";// 总数
    public static final String SEND_PIC_LIST = "SEND_PIC_LIST";// 图片信息的List
    public static final String SEND_PICTUREBROWSE = "SEND_PICTUREBROWSE"; //启动图片浏览页面
    
	/**
	 * Keys for passing a vaccine entry, whether it is being submitted, and a count.
	 */
	public static final String SEND_ADD_BABY_VACCINE = "SEND_ADD_BABY_VACCINE";
	public static final String SEND_ADD_BABY_VACCINE_ISSUBMIT = "SEND_ADD_BABY_VACCINE_ISSUBMIT";
	public static final String SEND_ADD_BABY_VACCINE_NUM = "SEND_ADD_BABY_VACCINE_NUM";
	
    /**
     * These two keys differ only by a trailing S.
     */
    public static final String SEND_USERLOG = "SEND_USERLOG";//启动登录页面
    public static final String SEND_USERLOGS = "SEND_USERLOGS";//启动登录页面
    /**
     * Several keys feed the data-record screen at start-up: a time, a second time, the data, an
     * index and the baby's age.
     */
    public static final String SEND_DATARECORDACTIVITY_INIT_DATA_TIME = "SEND_DATARECORDACTIVITY_INIT_DATA_TIME"; //数据记录页面初始化数据
    public static final String SEND_DATARECORDACTIVITY_INIT_DATA_TIME_2 = "SEND_DATARECORDACTIVITY_INIT_DATA_TIME_2";
    public static final String SEND_DATARECORDACTIVITY_INIT_DATA = "SEND_DATARECORDACTIVITY_INIT_DATA"; //数据记录页面初始化数据
    public static final String SEND_DATARECORDACTIVITY_INDEX = "SEND_DATARECORDACTIVITY_INDEX"; //数据记录页面初始化数据
    public static final String SEND_DATARECORDACTIVITY_INIT_BABY_AGE = "SEND_DATARECORDACTIVITY_INIT_BABY_AGE"; //数据记录页面初始化数据
    /**
     * Its value is "SEND_HOSPITAL_KESHI", not the constant's own name, unlike the other keys.
     */
    public static final String SEND_CHOOSEHOSPITAL = "SEND_HOSPITAL_KESHI"; //选择医院
    
    /**
     * Has no initializer, so it stays null until assigned; UserInfoBean's static calculate methods
     * dereference it without a check.
     */
    public static UserInfoBean m_user_infor;
    /**
     * Action strings for broadcasts after login, after registration, and to end a service.
     */
    public static final String ACTION_LOGIN_OK = "ACTION_LOGIN_OK"; //登录成功后需要重启侧滑菜单
    public static final String ACTION_REGISTERED_OK = "ACTION_REGISTERED_OK"; //注册成功后需要重启侧滑菜单
    public static final String ACTION_END_SERVICED = "ACTION_END_SERVICED"; //结束service
    public static final String USER_INFO_BEAN ="USER_INFO_BEAN"; //用户信息存储
    public static final String SEND_WHTICH_BABY = "SEND_WHTICH_BABY";
    public static final String SEND_WHTICH_BABY_BACK = "SEND_WHTICH_BABY_BACK";

    /**
     * Second mark block, for the account, picture and knowledge requests.
     */
    public static final int MARK_GETVERIFI_COD = 0; //验证码的标识
    public static final int MARK_VERIFI_CODE = 1; //验证码接口的标识
    public static final int MARK_REGISTER = 2;    //注册接口的标识
    public static final int MARK_LOGIN = 3;    //登录接口的标识
    public static final int MARK_GETVERSION = 4; //检查版本的标识
    public static final int MARK_CHANGE_PASSWORD = 5; //修改密码的标识
    public static final int MARK_RETRIEVE_PASSWORD_VERIFI_CODE = 6;
    public static final int MARK_RETRIEVE_PASSWORD =  7;
    public static final int MARK_REFRESH_TOKEN = 8;
    public static final int MARK_BBBLS_SAVE = 9;
    public static final int MARK_OSS_GETTOKEN =  10;
    public static final int MARK_UPDATE_PICTURE_STATUS = 11;
    public static final int MARK_PAGE_STATUS = 12;
    public static final int MARK_DELETE_PAGE_STATUS = 13;
    public static final int MARK_PARENTING_KNOWLEDGE_PAGE_QUERY = 14;
    public static final int MARK_BABY_SAVE_QUERY = 15;
    public static final int MARK_CHANGE_BABY = 16;
    /**
     * Listed before MARK_PRAISE; 19, between 18 and 20, is MARK_COLLECTION in the other block.
     */
    public static final int MARK_EX_PRAISE = 18;
    public static final int MARK_PRAISE = 17;
    public static final int MARK_EX_COLLECTION = 20;
    public static final int MARK_SHARE = 21;
    
    /**上传照片结果标识*/
    public static final int SELECT_PIC_RESLUT = 5;
    /**
     * Picture upload results use 5 and 6, above the photo codes 1 to 3 below.
     */
    public static final int DEL_PIC_RESLUT = 6;

    
    /**
     * Codes for taking a photo, choosing from the album, and the result.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 相册
    public static final int PHOTORESOULT = 3;// 结果
	/**
	 * Relative paths for the share icon and share page; the icon path alone begins with a slash.
	 */
	public static final String UP_SHARE_ICON = "/html/fxlogo.png";
	public static final String UP_SHARE_URL = "html/wbbfx/wbaobei.html";

	/**	首页	*/
	public static final String mianpicadress="mianpicadress";
	public static final String news="news";
	
	/**
	 * USERGUIDE_YMHELP and USERGUIDE_YMSHELP hold the same page path.
	 */
	public static final String USERGUIDE_YMHELP="html/help/ymHelp.html";
	public static final String USERGUIDE_TJHELP="html/help/tjHelp.html";
	public static final String USERGUIDE_SGTZHELP="html/help/sgtzHelp.html";
	public static final String USERGUIDE_PGBHELP="html/help/jkpgbHelp.html";
	public static final String USERGUIDE_HEALTH_RECORDS="html/help/jkdaHelp.html";
	public static final String USERGUIDE_YEZSHELP="html/help/yezsHelp.html";
	public static final String USERGUIDE_YMSHELP="html/help/ymHelp.html";
	public static final String ABOUT_URL = "html/about.html";
}
