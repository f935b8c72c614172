/*
 * Holds the app's OEM flags in one eagerly created, process-wide instance that instance() returns.
 * Every field starts at null or false, so readers see those defaults until the start-up code has
 * called the setters.
 */
package com.cloud.nosaas.oem;

/**
 * The app's OEM settings, set at start-up by CommonUtils.initOemConfig.
 */
public class OEMMoudle {
    private static final OEMMoudle INSTANCE = new OEMMoudle();

    /**
     * Text rather than a boolean: the start-up code stores the string "true" here.
     */
    private String isOSVersion;
    private boolean needCloudAccount;
    private boolean needCloudStorage;
    private boolean customVersion;

    public static OEMMoudle instance() {
        return INSTANCE;
    }

    public String getIsOSVersion() {
        return isOSVersion;
    }

    public void setIsOSVersion(String isOSVersion) {
        this.isOSVersion = isOSVersion;
    }

    public boolean isNeedCloudAccount() {
        return needCloudAccount;
    }

    public void setNeedCloudAccount(boolean needCloudAccount) {
        this.needCloudAccount = needCloudAccount;
    }

    public boolean isNeedCloudStorage() {
        return needCloudStorage;
    }

    public void setNeedCloudStorage(boolean needCloudStorage) {
        this.needCloudStorage = needCloudStorage;
    }

    public boolean isCustomVersion() {
        return customVersion;
    }

    public void setCustomVersion(boolean customVersion) {
        this.customVersion = customVersion;
    }

    /** No setting of this app turns the door alarm on. */
    public boolean isEnableDoorAlarm() {
        return false;
    }
}
