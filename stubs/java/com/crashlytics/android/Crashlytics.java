// Stand-in for Crashlytics (not served on Maven Central): a Fabric kit with no crash reporting.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public Crashlytics() {}
}
