/*
 * Callback that receives either the fetched OAID or an error message.
 */
package com.meldaro.cn.oaid;

public interface IGetter
{
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(String error);
}
