/*
 * String constants naming stages of launch, init, login and role reporting. The START/END and
 * ok/fail pairs let a receiver time or score each stage. The values are the strings that get sent,
 * so changing a value changes what is reported; renaming a field does not.
 */
package com.pelnoria.union.android.constant;

/**
 * Device-point types sent by TowerUnionSDK.sendDevicePoint and data break points.
 */
public class BreakPointTag {
    public static final String LAUNCH = "launch";
    public static final String UNION_INIT_START = "union_init_start";
    public static final String UNION_INIT_END = "union_init_end";
    public static final String CHANNEL_INIT_START = "channel_init_start";
    public static final String CHANNEL_INIT_END = "channel_init_end";
    public static final String SDK_CREATE = "sdk_create";
    public static final String UNION_LOGIN_START = "union_login_start";
    public static final String UNION_LOGIN_END = "union_login_end";
    public static final String CHANNEL_LOGIN_START = "channel_login_start";
    public static final String CHANNEL_LOGIN_END = "channel_login_end";
    public static final String SDK_LOGIN_ST = "sdk_login_start";
    public static final String SDK_LOGIN_OK = "sdk_login_ok";
    public static final String SDK_LOGIN_FAIL = "sdk_login_fail";
    public static final String SEND_ROLE = "send_role";
}
