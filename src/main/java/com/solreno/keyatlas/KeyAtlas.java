package com.solreno.keyatlas;

import com.solreno.keyatlas.platform.BindingPlatform;

/**
 * Loader-agnostic bootstrap. Common code reaches each loader's facts through
 * {@link BindingPlatform}, which a loader entrypoint installs via {@link #init}.
 */
public final class KeyAtlas {

    public static final String MOD_ID = "keyatlas";

    // Neutral default until a loader installs its platform: it knows no mod names.
    private static BindingPlatform platform = modId -> null;

    private KeyAtlas() {
    }

    /** Installs the loader's platform. */
    public static void init(BindingPlatform loaderPlatform) {
        // Replaces whatever platform was installed before; anything that runs before this call
        // sees the neutral default, which knows no mod names.
        platform = loaderPlatform;
    }

    public static BindingPlatform platform() {
        return platform;
    }
}
