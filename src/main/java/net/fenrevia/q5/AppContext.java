/*
 * ScanEventHub is one shared LiveData. postScanResult uses postValue, so any thread may call it,
 * and several posts made before the main thread runs collapse to the last one.
 */
package net.fenrevia.q5;

import androidx.lifecycle.MutableLiveData;

/**
 * 应用内共享的对象。
 */
public class AppContext {

    /**
     * 扫描结果的总线：主页面收到扫描枪的条码后发布，各扫描页面订阅。
     */
    public static class ScanEventHub extends MutableLiveData<String> {
        private static final ScanEventHub INSTANCE = new ScanEventHub();

        public static ScanEventHub getInstance() {
            return INSTANCE;
        }

        public static void postScanResult(String result) {
            INSTANCE.postValue(result);
        }
    }
}
