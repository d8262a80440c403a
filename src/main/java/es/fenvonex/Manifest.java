/*
 * Exposes one permission name as a constant, the one used for cloud-to-device push messages.
 */
package es.fenvonex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.daltetra.multitracking2.permission.C2D_MESSAGE";
    }
}
