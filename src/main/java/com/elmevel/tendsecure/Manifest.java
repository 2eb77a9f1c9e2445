/*
 * Declares string constants naming custom permissions, grouped in a nested class, with no logic.
 */
package com.elmevel.tendsecure;

/** Permission information */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elmevel.tendsecure.permission.C2D_MESSAGE";
        public static final String tendsecure = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.elmevel.tendsecure";
    }
}
