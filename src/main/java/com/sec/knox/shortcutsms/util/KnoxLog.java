/*
 * Passes debug messages with their tag to the platform secutil Log.
 */
package com.sec.knox.shortcutsms.util;

public class KnoxLog {

    public static void d (String tag, String msg)
    {
        android.util.secutil.Log.d (tag, msg);                
    }
}
