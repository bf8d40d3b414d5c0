/*
 * Fallback IOAID that never yields an ID. It reports itself unsupported and answers each non-null
 * getter with the error "Unsupported".
 */
package com.meldaro.cn.oaid.impl;

import com.meldaro.cn.oaid.IGetter;
import com.meldaro.cn.oaid.IOAID;

public class DefaultImpl implements IOAID
{
    @Override
    public boolean isSupported()
    {
        return false;
    }

    @Override
    public void get(IGetter getter)
    {
        if (getter == null) {
            return;
        }
        getter.onOAIDGetError("Unsupported");
    }
}
