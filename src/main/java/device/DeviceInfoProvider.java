package device;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Describes the device: maker, model, OS version and API level, then the screen's size.
 */
public final class DeviceInfoProvider {

    private static String build;

    /**
     * Reads the system's build description once.
     */
    public static synchronized void init() {
        if (build == null) {
            build = Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE
                    + "|" + Build.VERSION.SDK_INT;
        }
    }

    public static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return build + "|" + metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
