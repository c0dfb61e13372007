/*
 * Holds the logged-in user's state and converts it to and from JSON with Gson. The shared instance
 * sits in Constants.m_user_infor, and the static calculate methods change it in place. Static
 * fields such as dm and the picture paths are skipped by Gson's default serialization.
 */
package com.melvitia.comm;

import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.melvitia.comm.bean.LoginRspBean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	/**
	 * 用户登陆信息
	 */
	private static final long serialVersionUID = 1L;
	public static 	DisplayMetrics dm;
	public int nowBabyIndex = 0;// 现在baby的index
	/**
	 * Resets the login fields for a new session; bbidForHeahtRecord and bbidForMainPage keep their
	 * values.
	 */
	public void clear(){
		islogin = false;
		m_save_user_name = "";
		m_save_user_passwd = "";
		nowBabyIndex = 0;
		m_userifor = new LoginRspBean();
	}
	public Boolean islogin = new Boolean(false);  //已经提前登陆
	public String m_save_user_name=new String();
	public String m_save_user_passwd=new String();
	public LoginRspBean m_userifor=new LoginRspBean();
	public int bbidForHeahtRecord = -1;   //baby健康页面的当前baby
	public int bbidForMainPage = -1;   //baby主页的当前baby
	public static String PIC_PATH;
	public static String PIC_BABY_HEAD_PATH;
	public static String PIC_PATH_NEWS;
	public static String PIC_PATH_THUMBNAIL;

	public String toJson(){ //转换成json数据
		Gson gson1 = new Gson();
		String jsonString = gson1.toJson(this);
		return jsonString;
	}

	/**
	 * Gson returns null for null or empty input, so a default bean is returned instead; malformed
	 * JSON still throws.
	 */
	public static UserInfoBean fromJson(String jsonString){ //json数据转换成对象
		Gson gson1 = new Gson();
		UserInfoBean userInfoBean = gson1.fromJson(jsonString,UserInfoBean.class);
		if ( userInfoBean != null){
			return userInfoBean;
		}else {
			return new UserInfoBean();
		}

	}
	/**
	 * 计算贝贝币
	 *
	 * @param obtainWeidou 增加的数量
	 */
	public static void calculateAddWeiDouCount(int obtainWeidou){
		// Needs Constants.m_user_infor set; for example, wds 100 with 5 added becomes 105.
		Constants.m_user_infor.m_userifor.wds = (Constants.m_user_infor.m_userifor.wds + obtainWeidou);
	}

	/**
	 * 增加积分
	 */
	public static void calculateAddExperience(int postion,int experience,int experienceSX) {
		// Only checks for a null or empty list; postion must still be in range, or get throws.
		if (Constants.m_user_infor.m_userifor.bbList != null && Constants.m_user_infor.m_userifor.bbList.size() > 0
				) {
			Constants.m_user_infor.m_userifor.bbList.get(postion).jy = (Constants.m_user_infor.m_userifor.bbList.get(postion).jy+experience);
		}
		// sx is replaced rather than added, and only when experienceSX is positive.
		if (experienceSX > 0 && Constants.m_user_infor.m_userifor.bbList != null && Constants.m_user_infor.m_userifor.bbList.size() > 0){
			Constants.m_user_infor.m_userifor.bbList.get(postion).sx = experienceSX;
		}
	}

}
