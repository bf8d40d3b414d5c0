// Stand-in for Kuaishou's Turbo attribution SDK (not served by any registry): its OAID callback.
package com.kwai.monitor.log;

public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
