// Stand-in for Fabric's Kit (not served on Maven Central): a part handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
