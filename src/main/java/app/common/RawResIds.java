/*
 * Holds six named int values as public static, non-final fields whose values rise with the names,
 * from 2131623936 to 2131623942.
 */
package app.common;

public abstract class RawResIds  {
    public static int er_android_user_manual_chinese = 2131623936;
    public static int er_android_user_manual_english = 2131623937;
    public static int er_android_user_manual_japanese = 2131623938;
    public static int er_android_user_manual_thai = 2131623939;
    public static int er_android_user_manual_vietnamese = 2131623940;
    public static int msg = 2131623942;
}
