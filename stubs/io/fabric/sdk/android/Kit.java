// Stand-in for the Fabric SDK's kit base class, which is not served.
package io.fabric.sdk.android;

public abstract class Kit {
}
