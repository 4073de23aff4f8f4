/*
 * Holds one integer constant under a resource-style name.
 */
package com.syrotro.ui.device;

public final class DensityResources {
    public static final int density_scale = 2131296256;
}
