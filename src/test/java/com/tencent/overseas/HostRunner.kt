package com.tencent.overseas

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric as the app's host. Robolectric adds a field of its own to every class it loads
 * into its sandbox; Manifest.permission is loaded as it is, so that it holds only the String
 * constants that PermissionGrantActivity reads through reflection, as on a device.
 */
class HostRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Keeps the default configuration and excludes only this class. It is named by its binary
     * name, hence the escaped "$".
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("android.Manifest\$permission")
            .build()
}
