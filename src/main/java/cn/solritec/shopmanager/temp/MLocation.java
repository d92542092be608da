package cn.solritec.shopmanager.temp;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bravonix.aframe.core.CoreApplication;

/**
 * 定位: one location request through Baidu's LocationClient on the application context. The
 * listener is called on the main thread; callers stop the request in their listener.
 */
public class MLocation {

    private LocationClient client;
    private BDLocationListener listener;

    public void start(BDLocationListener listener) {
        // A second start replaces the first request rather than running two at once.
        stopLoction();
        this.listener = listener;
        client = new LocationClient(CoreApplication.getApplication());
        client.registerLocationListener(listener);
        client.start();
    }

    public void stopLoction() {
        if (client == null) {
            return;
        }
        if (client.isStarted()) {
            client.stop();
        }
        client.unRegisterLocationListener(listener);
        client = null;
        listener = null;
    }
}
