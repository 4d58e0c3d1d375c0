/*
 * Stand-in for React Native's host (react-native 0.55), in Java as the real one is, so that its
 * answers keep Java's platform types for the app's overrides. See ReactNative.kt.
 */
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
    }

    /** Made once, on first use, from the host's answers. */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager =
                    new ReactInstanceManager(getJSBundleFile(), getJSMainModuleName(), getPackages());
        }
        return mReactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    public abstract List<ReactPackage> getPackages();

    public String getJSMainModuleName() {
        return "index.android";
    }

    /** null: the bundle in the app's assets. */
    public String getJSBundleFile() {
        return null;
    }
}
