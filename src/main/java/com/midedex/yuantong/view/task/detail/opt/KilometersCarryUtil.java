package com.midedex.yuantong.view.task.detail.opt;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Turns a distance from the server into the whole kilometres shown in the km fields.
 */
public class KilometersCarryUtil {

    /**
     * Rounds to the nearest whole kilometre, halves up: 12.4 gives "12", 12.5 gives "13". The
     * float's decimal text is rounded, so 2.5f is not taken as 2.4999.
     */
    public static String kmToCarry(float km) {
        return new BigDecimal(Float.toString(km)).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
