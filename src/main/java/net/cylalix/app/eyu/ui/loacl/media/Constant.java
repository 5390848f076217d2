/*
 * One shared string constant, kept here so every user spells it the same.
 */
package net.cylalix.app.eyu.ui.loacl.media;

public class Constant {
    public static final String UPLOAD_SUCCESS = "upload_success";
}
