/*
 * Reports whether shared external storage is currently mounted with read and write access.
 */
package config;

import android.os.Environment;

public final class ExternalStorageChecker {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
