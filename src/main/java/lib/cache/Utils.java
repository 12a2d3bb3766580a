/*
 * Static checks of the running platform's API level, each comparing Build.VERSION.SDK_INT against
 * a threshold; the disk cache uses them to choose between its two variants and to guard newer
 * platform calls.
 */
package lib.cache;

import android.os.Build;

import com.valvirio.dqxtools_core.ActivityBasea;

/**
 * Class containing some static utility methods.
 */
public class Utils {
    /**
     * True from API level 5 upward, the point where the disk cache switches to its post-Eclair
     * variant.
     */
    public static boolean hasEclair() {
        return Build.VERSION.SDK_INT >= 5;
    }

    public static boolean hasFroyo()
    {
        return Build.VERSION.SDK_INT >= ActivityBasea.C;
    }

    public static boolean hasGingerbread()
    {
        return Build.VERSION.SDK_INT >= ActivityBasea.H;
    }

    public static boolean hasHoneycomb()
    {
        return Build.VERSION.SDK_INT >= ActivityBasea.I;
    }

    public static boolean hasHoneycombMR1()
    {
        return Build.VERSION.SDK_INT >= ActivityBasea.L;
    }
}
