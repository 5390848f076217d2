/*
 * Central table of endpoint texts used by the managers; every field is a mutable static that
 * builds and tests can repoint.
 */
package net.cylalix.app.eyu.utils;

/**
 * Server addresses. They are not final: a flavor (productFlavorsStringAction) or a run replaces
 * them.
 */
public class HttpActions {
    public static String SOUND = "http://sound.eduapp.example/";
    public static String IM_AUTHORITY = "http://im.eduapp.example/";
    public static String IM_RELATION = "http://im.eduapp.example/";
    public static String IM_STATISTICS = "http://im.eduapp.example/";

    public static String SERVER = "http://api.eduapp.example/";
    /**
     * These values are joined with SERVER once, when the class initializes; assigning SERVER later
     * leaves them unchanged, so each endpoint must be reassigned on its own, as the upload test
     * does for UPLOAD_BAIDU_CLOUD.
     */
    public static String COMMIT_BLEND_HOMEWORK = SERVER + "homework/commitBlend";
    public static String POST_HOMEWORK_GUIDANCE_ADD_ANSWER = SERVER + "homework/guidance/addAnswer";
    public static String UPLOAD_RESOURCES = SERVER + "resources/upload";
    public static String NETDISK_CREATEDISK_RESOURCES = SERVER + "netdisk/createResources";
    public static String UPLOAD_BAIDU_CLOUD = SERVER + "upload/baiduCloud";
    public static String UPLOAD_NETDISK_BAIDU_CLOUD = SERVER + "upload/netdiskBaiduCloud";
    public static String UPLOAD_CMS = SERVER + "upload/cms";
    public static String UPLOAD_FEEDBACK_IMG = SERVER + "upload/feedbackImg";
}
