/*
 * Singleton facade that forwards both the callback and the blocking OAID lookups to DeviceIDs.
 */
package com.meldaro.cn.oaid;

public class OAIDManager {

    private OAIDManager() {}

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class SingletonHolder {
        private static final OAIDManager INSTANCE = new OAIDManager();
    }

    public static OAIDManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getOAID(IGetter getter){
        DeviceIDs.getOAID(getter);
    }

    public String getOAID(){
        return DeviceIDs.getOAID();
    }
}
