// Stand-in for the Baidu location SDK's BDLocation: one location result (its type, province and city).
package com.baidu.location;

public class BDLocation {

    /** 网络定位成功 */
    public static final int TypeNetWorkLocation = 161;
    /** 服务端定位失败 */
    public static final int TypeServerError = 167;

    private int locType;
    private String province;
    private String city;

    public BDLocation(int locType, String province, String city) {
        this.locType = locType;
        this.province = province;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
