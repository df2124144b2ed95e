/*
 * Exposes the package's own C2D_MESSAGE permission name as a string constant.
 */
package ru.obvalix.partygames;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ru.obvalix.partygames.permission.C2D_MESSAGE";
    }
}
