/*
 * Plain holder for the signed-in user's values, filled through its setters and kept by
 * EyuApplication through setJyUser. The strings start null and the three flags start false, so a
 * user built without calling a flag's setter reports false for it. No setter checks or changes the
 * value it is given, and each flag is independent of the other two.
 */
package net.cylalix.app.eyu.entity;

/**
 * The signed-in user.
 */
public class JyUser {
    private String personid;
    private String name;
    private String usessionid;
    private String platformCode;
    private boolean workUseBaiduCloud;
    private boolean netDiskUseBaiduCloud;
    private boolean universalUploadBaiduCloud;

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsessionid() {
        return usessionid;
    }

    public void setUsessionid(String usessionid) {
        this.usessionid = usessionid;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public boolean isWorkUseBaiduCloud() {
        return workUseBaiduCloud;
    }

    public void setWorkUseBaiduCloud(boolean workUseBaiduCloud) {
        this.workUseBaiduCloud = workUseBaiduCloud;
    }

    public boolean isNetDiskUseBaiduCloud() {
        return netDiskUseBaiduCloud;
    }

    public void setNetDiskUseBaiduCloud(boolean netDiskUseBaiduCloud) {
        this.netDiskUseBaiduCloud = netDiskUseBaiduCloud;
    }

    public boolean isUniversalUploadBaiduCloud() {
        return universalUploadBaiduCloud;
    }

    public void setUniversalUploadBaiduCloud(boolean universalUploadBaiduCloud) {
        this.universalUploadBaiduCloud = universalUploadBaiduCloud;
    }
}
