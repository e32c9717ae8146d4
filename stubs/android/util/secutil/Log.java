/*
 * Stand-in for the device's own secutil logger, which no registry serves: debug lines go on to
 * android.util.Log, so Robolectric's ShadowLog shows them.
 */
package android.util.secutil;

public class Log {

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
}
