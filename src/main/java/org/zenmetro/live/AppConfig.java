/*
 * Holds a global, mutable debug flag, off by default, plus username and password fields for debug
 * login.
 */
package org.zenmetro.live;

public class AppConfig {
    public static boolean isDebug = false;
    
    public static String debugUsername = "";
    public static String debugPassword = "";
}
