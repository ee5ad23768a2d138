/*
 * Callback that hands a location string to the hosting screen.
 */
package listener;

/**
 * 首页把定位结果传给宿主Activity
 */
public interface OnHomeSendLocation {
	void sendLocation(String location);
}
