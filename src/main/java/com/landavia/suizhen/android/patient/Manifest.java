/*
 * Exposes this package's custom permission name as a single string constant.
 */
package com.landavia.suizhen.android.patient;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String patient="getui.permission.GetuiService.com.landavia.suizhen.android.patient";
    }
}
