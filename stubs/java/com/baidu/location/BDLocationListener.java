// Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
// Called by LocationClient with each location result, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
