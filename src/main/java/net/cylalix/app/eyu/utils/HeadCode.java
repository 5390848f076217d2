/*
 * Region codes held as public, non-final statics, so a build variant can assign its own region's
 * code before other code reads it.
 */
package net.cylalix.app.eyu.utils;

/**
 * Region codes. A flavor's build sets its own region's code to "chenghua"; this build is no
 * flavor, so every code stays unset.
 */
public class HeadCode {
    public static String HEADCODE_NINGXIA = "";
    public static String HEADCODE_ZHEJIANG = "";
    public static String HEADCODE_ZHEJIANG_STU = "";
    public static String HEADCODE_NEIMENG = "";
    public static String HEADCODE_XILING = "";
    public static String HEADCODE_HENAN = "";
    public static String HEADCODE_ZHANGJIAKOU = "";
    public static String HEADCODE_XIANGYANG = "";
    public static String HEADCODE_KEQIAO = "";
}
