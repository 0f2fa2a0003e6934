/*
 * Decides whether the device is rooted by checking a fixed list of filesystem paths for su
 * binaries and superuser packages; it only asks whether each path exists and never opens or reads
 * a file.
 */
package net.brirabex.nscitizen;

import java.io.File;

/**
 * 루팅 체크: 안드로이드 시스템 위치에 su 바이너리나 superuser 앱이 있으면 루팅된 기기다.
 */
public class CellphoneRoutingCheck {

    private static final String[] ROOT_FILES = {
            "/system/app/Superuser.apk",
            "/system/app/SuperSU.apk",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sbin/su",
            "/system/bin/.ext/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/usr/we-need-root/su",
            "/sbin/su",
            "/su/bin/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su"
    };

    /**
     * Returns true at the first path that exists, so list order only changes how soon the loop
     * stops; false means that none of the listed paths exist.
     */
    public static boolean checkSuperUser() {
        for (String path : ROOT_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
