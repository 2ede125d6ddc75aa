// Stand-in for Fabric (not served on Maven Central): remembers the kits it is started with; reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) { this.kits = Arrays.asList(kits); }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(kits);
        return instance;
    }
}
