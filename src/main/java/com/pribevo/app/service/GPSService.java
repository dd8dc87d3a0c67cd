/*
 * Tracks the device location while the service exists. onCreate asks LocationManager for the best
 * enabled provider with fine accuracy and high power, falling back to the GPS provider. It
 * registers a listener that broadcasts each fix under the action "com.pribevo.app.getgps", with
 * longitude and latitude as string extras. onDestroy unregisters the listener.
 */
package com.pribevo.app.service;

import android.app.Service;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.pribevo.app.util.LogUtil;

/** 获取GPS定位服务服务 **/
public class GPSService extends Service {
	/**管理类**/
	private LocationManager lm;
	/**监听器**/
	private MyListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.info("------->手机定位功能开启");
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 设置定位的相关属性,得到相关属性最好的定位方式
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置精准度
		criteria.setPowerRequirement(Criteria.POWER_HIGH);// 设置耗电量
		criteria.setCostAllowed(true);// 是否允许收费
		// 根据最好的定位标准获取定位的方式
		String provider = lm.getBestProvider(criteria, true);// true代表只获取可用的设备
		// getBestProvider with enabledOnly true can return null when no matching provider is
		// enabled. GPS is then requested regardless of whether it is enabled.
		if (TextUtils.isEmpty(provider)) { // 如果没有拿到最佳的定位方式,手动为手机设置定位方式
			provider = LocationManager.GPS_PROVIDER;
			LogUtil.info("未成功获取最好定位方式,设置成默认的GPS:" + provider);
		}
		LogUtil.info("最好的定位方式:" + provider);
		listener = new MyListener();
		// A minimum time of 0 and a minimum distance of 0 ask for every update the provider
		// delivers.
		lm.requestLocationUpdates(provider, 0, 0, listener);
	}
	@Override
	public void onDestroy() {
		LogUtil.info("定位服务销毁--测试...");
		// Removal must come before lm and listener are set to null, because it needs both
		// references.
		lm.removeUpdates(listener);
		lm = null;
		listener = null;
		super.onDestroy();
	}
	
	private class MyListener implements LocationListener {
		/**
		 * One Intent is reused for every fix; each broadcast overwrites the same two extras and
		 * the action.
		 */
		private Intent intent = new Intent();
		@Override
		public void onLocationChanged(Location location) {
			double longitude = location.getLongitude(); // 经度
			double latitude = location.getLatitude(); // 纬度
			String msg = "纬度:" + latitude + ",经度" + longitude;
			LogUtil.info("自带的GPS获取的经度纬度:" + msg);
			intent.setAction("com.pribevo.app.getgps");
			intent.putExtra("gps_longitude", String.valueOf(longitude));
			intent.putExtra("gps_latitude", String.valueOf(latitude));
			sendBroadcast(intent);
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
