/*
 * Holds one permission-name string constant for this package.
 */
package com.brinorix.happyearn;

public final class Manifest {
    public final static class permission {
        public final static String happyearn = "getui.permission.GetuiService.com.brinorix.happyearn";
    }
}
