package com.meldaro.cn.oaid.impl;

import android.os.Build;

import com.meldaro.cn.oaid.IOAID;
import com.meldaro.cn.oaid.utils.OaidUtils;

/**
 * Chooses the OAID source by the device's manufacturer.
 */
public class OAIDFactory
{
    public static IOAID create() {
        if ("nubia".equalsIgnoreCase(Build.MANUFACTURER)) {
            return new NubiaImpl(OaidUtils.getApplication());
        }
        return new DefaultImpl();
    }
}
