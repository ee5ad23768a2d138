// Stand-in for the Baidu location SDK's LocationClientOption: the options LocationService is started with.
// Nothing in the app reads them; it only passes them from getDefaultLocationClientOption()/getOption()
// back into setLocationOption().
package com.baidu.location;

public class LocationClientOption {

    public LocationClientOption() {
    }
}
