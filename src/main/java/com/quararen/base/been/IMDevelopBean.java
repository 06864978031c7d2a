package com.quararen.base.been;

/** The development host settings: the API host of the dev environment and the IM big group. */
public class IMDevelopBean {
    private String new_main;
    private String imBigGroupID;

    public String getNew_main() {
        return new_main;
    }

    public String getImBigGroupID() {
        return imBigGroupID;
    }
}
