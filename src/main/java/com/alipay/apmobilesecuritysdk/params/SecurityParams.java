/*
 * Builds a fresh map of fixed-key parameters from the package name, device info, two constant
 * strings and the caller's channel; the method is synchronized, so concurrent callers run one at a
 * time.
 */
package com.alipay.apmobilesecuritysdk.params;

import android.content.Context;

import device.DeviceInfoProvider;

import util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public final class SecurityParams {
    public static synchronized Map<String, String> buildParams(Context context, Map<String, String> config) {
        // Passes an empty-string default for appchannel, so AA6 is put even when config lacks that
        // entry.
        String channel = StringUtils.getValue(config, "appchannel", "");
        Map<String, String> params = new HashMap<>();
        params.put("AA1", context.getPackageName());
        // init is called on every build, before getDeviceInfo reads from the provider.
        DeviceInfoProvider.init();
        params.put("AA2", DeviceInfoProvider.getDeviceInfo(context));
        params.put("AA3", "APPSecuritySDK-ALIPAYSDK");
        params.put("AA4", "3.4.0.202311031119");
        params.put("AA6", channel);
        return params;
    }
}
