/*
 * Process-wide singleton that answers true once at least AUTO_SHOT_CONDITION_DT seconds, as
 * measured by ABUtils.getDeltaTimeSeconds, have passed since the first check after a reset.
 */
package kr.co.evronor.lib.magic.idreader.helper;

import kr.co.evronor.lib.magic.idreader.utils.ABUtils;

public class AutoShotHelper {
    public static final float AUTO_SHOT_CONDITION_DT = 0.5f;

    private static AutoShotHelper instance = new AutoShotHelper();
    public static AutoShotHelper getInstance() { return instance; }

    private long start = 0L;

    private AutoShotHelper() { }

    /*
        AutoShot 가 될 조건.
     */
    public boolean isAutoShotNow(long now) {
        // Only the first call after reset uses now, as the start; later values of now are ignored.
        if(start == 0L)
            start = now;

        double dt = ABUtils.getDeltaTimeSeconds(start);
        return dt >= AUTO_SHOT_CONDITION_DT;
    }

    public void reset() {
        start = 0L;
    }
}
