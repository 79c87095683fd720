package com.baidu.location;

interface VersionInfo extends BaseConstants, ServiceConstants {
    public static final int VERSION_CODE = 5;
    public static final String VERSION_NAME = "5.0.1";
    /**
     * The numeric form of VERSION_NAME; keep all three constants in step.
     */
    public static final float VERSION_NUMBER = 5.01f;
}
