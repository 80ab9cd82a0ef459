package com.telsarix.enginesdk.up;

/** The licence to authenticate with the update server. */
public class AuthElement {

    private final String licenseNum;
    private final String profileDirPath;
    private final int timeOutValue;

    /** @param timeOutValue milliseconds until the authentication is cancelled, 0 for none */
    public AuthElement(String licenseNum, String profileDirPath, int timeOutValue) {
        this.licenseNum = licenseNum;
        this.profileDirPath = profileDirPath;
        this.timeOutValue = timeOutValue;
    }

    public String getLicenseNum() {
        return licenseNum;
    }

    public String getProfileDirPath() {
        return profileDirPath;
    }

    public int getTimeOutValue() {
        return timeOutValue;
    }
}
