// Stand-in for the Baidu location SDK's BDLocationListener: receives the results of LocationService.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
