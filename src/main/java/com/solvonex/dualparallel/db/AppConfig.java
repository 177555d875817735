/*
 * Holds constants; SP names the preferences file that SpUtil uses for stored objects.
 */
package com.solvonex.dualparallel.db;

public class AppConfig {
    public static final int RESULT_INSTALL = 10010;
    // 是否是vip
    public static final String SPVIP = "vip";
    public static final String SP = "wxLocationElves";
}
