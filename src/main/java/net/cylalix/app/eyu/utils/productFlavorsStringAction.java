/*
 * Sets the share image address, and in one case several server addresses, by comparing "chenghua"
 * with a series of HeadCode constants. init() tests these constants in order and applies only the
 * first match. When none of them match, shareImageurl keeps its initial value. Code that reads
 * these static fields before init() runs sees the defaults.
 */
package net.cylalix.app.eyu.utils;

public class productFlavorsStringAction {
	/**
	 * Default image address, left in place when no branch in init() matches.
	 */
	public static String shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/ic_launcher.png";

	public static void init() {
		if ("chenghua".equals(HeadCode.HEADCODE_NINGXIA)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/ycz_logo.png";
			// Only this branch also rewrites HttpActions fields, so later reads of them get these
			// addresses. The other branches leave those fields as they were.
			HttpActions.SOUND = "http://203.0.113.14:21002/";

			HttpActions.IM_AUTHORITY = "http://203.0.113.14:23001/";
			HttpActions.IM_RELATION = "http://203.0.113.14:23001/";
			HttpActions.IM_STATISTICS = "http://203.0.113.14:23002/";

		} else if ("chenghua".equals(HeadCode.HEADCODE_ZHEJIANG)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/zjedutimage.png";
		} else if ("chenghua".equals(HeadCode.HEADCODE_ZHEJIANG_STU)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/zjedusimage.png";
		} else if ("chenghua".equals(HeadCode.HEADCODE_NEIMENG)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/neimeng.png";
		} else if ("chenghua".equals(HeadCode.HEADCODE_XILING)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/xiling108.png";
		}else if ("chenghua".equals(HeadCode.HEADCODE_HENAN)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/henanLogo.jpg";
		}
		else if ("chenghua".equals(HeadCode.HEADCODE_ZHANGJIAKOU)) {
			shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/zhangjiakouLogo.png";
		}
		 else if ("chenghua".equals(HeadCode.HEADCODE_XIANGYANG)) {
	     shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/xiangyang108.png";
	     }
		 else if ("chenghua".equals(HeadCode.HEADCODE_KEQIAO)) {
		     shareImageurl = "http://share.eduapp.example/edu_messenger/styles/images/icon/keqiao120.png";
		     }
	}

}
