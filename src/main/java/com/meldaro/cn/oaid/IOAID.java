/*
 * Source of an OAID that reports support and delivers results through an IGetter.
 */
package com.meldaro.cn.oaid;

public interface IOAID
{
    boolean isSupported();

    void get(IGetter getter);
}
