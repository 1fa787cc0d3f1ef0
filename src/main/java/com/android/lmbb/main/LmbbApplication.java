/*
 * Holds the app-wide state every screen shares: the location fix, login session, region and
 * category lists, version-update info and the Baidu map and location clients. onCreate builds the
 * location client (fed by MyLocationListener), the geofence client and empty region containers,
 * then starts the map engine. Once onCreate has run, the static getInstance returns this object,
 * which lets the static MyGeneralListener reach it. Screens store their results through the
 * setters: the login and register screens set the login flag, user id and user object. Collections
 * and arrays are stored by reference, so a caller that changes a returned list changes the shared
 * one.
 */
package com.android.lmbb.main;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class LmbbApplication extends Application {
	public LocationClient mLocationClient = null;
	/**
	 * Built when the field is initialised, before onCreate, so it already exists when onCreate
	 * registers it with mLocationClient.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	public NotifyListener mNotifyer = null;
	public Vibrator mVibrator;
	/**
	 * 初始化
	 */
	@Override
	public void onCreate() {
		Log.e("----- application -----", "network is connected ...");
		
		// The location client and listener are wired up here. Each fix goes through
		// MyLocationListener into the setters below, so the getters stay null until the first fix
		// arrives.
		mLocationClient = new LocationClient(this);
		mLocationClient.setAK(strKey);
		mLocationClient.registerLocationListener(myListener);
		
		mGeofenceClient = new GeofenceClient(this);
		
		super.onCreate();

		// Set before initEngineManager runs, so MyGeneralListener callbacks fired from
		// BMapManager.init find a non-null instance; getInstance returns null before this line.
		mInstance = this;
		
		/** 地区选择相关的list和hashmap */
		parentRegionID = new ArrayList<String>();
		childrenRegionID = new SparseArray<LinkedList<String>>();
		parentRegionName = new ArrayList<String>();
		childrenRegionName = new SparseArray<LinkedList<String>>();
		regionInitMap = new HashMap<String, String>();
		
		// Runs last, after mInstance is set.
		initEngineManager(this);
	}

	/**
	 * Keeps the text in mData in every case but shows it only when a screen has assigned mTv; any
	 * exception from setText is printed and swallowed so a location callback never fails because
	 * of the view.
	 */
	public void logMsg(String str) {
		try {
			mData = str;
			if (mTv != null)
				mTv.setText(mData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so the stored city, coordinates, address and district keep
			// their previous values.
			if (location != null) {
				// The city TextView is optional; when a screen has set it, the new city name is
				// also shown there.
				if (city != null) {
					if (location != null)
						city.setText(location.getCity());
				}
				setCity(location.getCity());
				// The primitive doubles are auto-boxed into the Double fields.
				setLatitude(location.getLatitude());
				setLongitude(location.getLongitude());
				setAddress(location.getAddrStr());
				setDistrict(location.getDistrict());
			}
		}

		/**
		 * Builds a multi-line text report of the fix (time, location type, coordinates, radius,
		 * plus the address for network fixes and the POI when there is one) and hands it to
		 * logMsg.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			}
			if (poiLocation.hasPoi()) {
				sb.append("\nPoi:");
				sb.append(poiLocation.getPoi());
			} else {
				sb.append("noPoi information");
			}
			logMsg(sb.toString());
		}

	}
	/**
	 * Each notification vibrates for 1000 ms. This class never assigns mVibrator, so it must be
	 * set before this listener is registered.
	 */
	public class NotifyListener extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator.vibrate(1000);
		}
	}

	/**
	 * 当前版本的versionName
	 */
	private String localVersionName;
	/**
	 * 服务器上的版本号
	 */
	private int serviceVersionCode;
	/**
	 * 服务器上的版本名
	 */
	private String serviceVersionName;
	/**
	 * 当前版本是否更新
	 */
	private boolean isUpdate = false;
	/**
	 * 新版本的apk更新地址
	 */
	private String apkUrl = "";
	/**
	 * 百度地图授权Key
	 */
	public static final String strKey = "YOUR_BAIDU_API_KEY";
	public static String TAG = "LocTestDemo";
	/**
	 * 当前所在门店id
	 */
	private String mCurrentStoreID;
	/**
	 * Public views that a screen may assign; MyLocationListener and logMsg write to them only when
	 * they are non-null.
	 */
	public TextView city, mTv;
	private String mAddress, mData, mCity;
	private String mDistrict;
	/**
	 * Boxed so "no fix yet" is null rather than 0.0.
	 */
	private Double latitude, longitude;
	/**
	 * Boxed, so it is null until setIsLogin runs; getIsLogin turns that null into false.
	 */
	private Boolean mIsLogin;
	private String mLoginName, mUserID;
	private ArrayList<String> parentRegionID, parentRegionName;
	private SparseArray<LinkedList<String>> childrenRegionID,
			childrenRegionName;
	private HashMap<String, String> regionInitMap;
	private User mUser;
	
	
	/* 以下为百度api引擎 */
	/**
	 * 记录地理围栏的管理实例
	 */
	public GeofenceClient mGeofenceClient;
	/** 是否符合软件许可 */
	public boolean m_bKeyRight = true;

	/**
	 * 百度的引擎管理
	 */
	public BMapManager mBMapManager = null;

	/**
	 * 登录后的token
	 */
	private String mToken = "";

	/**
	 * The version fields are plain holders; isUpdate starts false and apkUrl starts empty until a
	 * caller sets them.
	 */
	public void setIsUpdate(boolean isupdate) {
		isUpdate = isupdate;
	}

	public boolean getIsUpdate() {
		return isUpdate;
	}

	public void setServiceVersionCode(int code) {
		serviceVersionCode = code;
	}

	public int getServiceVersionCode() {
		return serviceVersionCode;
	}

	public void setServiceVersionName(String name) {
		serviceVersionName = name;
	}

	public String getServiceVersionName() {
		return serviceVersionName;
	}

	public void setLocalVersionName(String name) {
		localVersionName = name;
	}

	public String getLocalVersionName() {
		return localVersionName;
	}

	public void setApkUrl(String url) {
		apkUrl = url;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	/**
	 * 设置当前门店id
	 * @param memberId
	 */
	public void setCurrentStoreID(String memberId) {
		mCurrentStoreID = memberId;
	}

	/**
	 * 获取当前门店id
	 */
	public String getCurrentStoreID() {
		return mCurrentStoreID;
	}

	/**
	 * 设置token，登录时调用
	 * @param token
	 */
	public void setToken(String token) {
		// mToken starts as an empty string, so getToken returns "" rather than null before login.
		mToken = token;
	}

	/**
	 * 获取token，请求接口时调用
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * 设置父级地区ID
	 * @param regionID
	 */
	public void setParentRegionID(ArrayList<String> regionID) {
		// The reference is replaced, not copied, so the caller and this object share the same list
		// afterwards.
		this.parentRegionID = regionID;
	}

	/**
	 * 获取父级地区ID
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getParentRegionID() {
		return parentRegionID;
	}

	/**
	 * 设置子级地区ID
	 * @param regionID
	 */
	public void setChildrenRegionID(SparseArray<LinkedList<String>> regionID) {
		this.childrenRegionID = regionID;
	}

	/**
	 * 获取子级地区ID
	 * @return SparseArray<LinkedList<String>>
	 */
	public SparseArray<LinkedList<String>> getChildrenRegionID() {
		return childrenRegionID;
	}

	/**
	 * 设置父级地区name
	 * @param regionName
	 */
	public void setParentRegionName(ArrayList<String> regionName) {
		this.parentRegionName = regionName;
	}

	/**
	 * 获取父级地区name，如安徽，江苏等，第一次初始化使用
	 * @return ArrayList<String>
	 */
	public ArrayList<String> getParentRegionName() {
		return parentRegionName;
	}

	/**
	 * 设置子级地区name
	 * @param regionName
	 */
	public void setChildrenRegionName(SparseArray<LinkedList<String>> regionName) {
		this.childrenRegionName = regionName;
	}

	/**
	 * 获取子级地区name，如合肥，黄山等，第一次初始化使用
	 * @return SparseArray<LinkedList<String>>
	 */
	public SparseArray<LinkedList<String>> getChildrenRegionName() {
		return childrenRegionName;
	}

	/**
	 * 设置地区选择初始hashmap
	 * @param regionMap
	 */
	public void setRegionInitMap(HashMap<String, String> regionMap) {
		this.regionInitMap = regionMap;
	}

	/**
	 * 获取地区选择初始hashmap，用户第一次初始化hashmap
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> getRegionInitMap() {
		return regionInitMap;
	}
	
	
	

	/**
	 * 服务分类applist
	 */
	private String[] cateNameArr = new String[] {};
	/**
	 * Both arrays start with length zero, so the getters return empty arrays, not null, until a
	 * setter runs.
	 */
	private String[] cateIdArr = new String[] {};
	/**
	 * 分类初始hashmap
	 */
	private HashMap<String, String> serviceCategoryMap = new HashMap<String, String>();
	/**
	 * 分类初始hashmap
	 */
	private HashMap<String, Object> cateObj = new HashMap<String, Object>();

	public void setCateNameArr(String[] cateNameArr) {
		this.cateNameArr = cateNameArr;
	}

	public String[] getCateNameArr() {
		return cateNameArr;
	}

	public void setCateIdArr(String[] cateIdArr) {
		this.cateIdArr = cateIdArr;
	}

	public String[] getCateIdArr() {
		return cateIdArr;
	}

	public void setCategoryInitMap(HashMap<String, String> categoryMap) {
		this.serviceCategoryMap = categoryMap;
	}

	public HashMap<String, String> getCategoryInitMap() {
		return serviceCategoryMap;
	}

	public void setCategoryObjectMap(HashMap<String, Object> cateObj) {
		this.cateObj = cateObj;
	}

	public HashMap<String, Object> getCategoryObjectMap() {
		return cateObj;
	}
	
	
	/**
	 * 获取当前网络状态
	 * @return boolean
	 */
	public boolean getIsNetworkConnected() {
		// Returns true as soon as any network reports CONNECTED; returns false when the service or
		// its info array is null, or when no network is connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 设置当前定位地址
	 * @param address
	 */
	public void setAddress(String address) {
		mAddress = address;
	}
	
	/**
	 * 获取当前定位地址
	 * @return String
	 */
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * 设置当前定位城市
	 * @param city
	 */
	public void setCity(String city) {
		mCity = city;
	}
	
	/**
	 * 获取当前定位城市
	 * @return String
	 */
	public String getCity() {
		return mCity;
	}
	
	
	/**
	 * 设置当前定位区县
	 * @param district
	 */
	public void setDistrict(String district) {
		mDistrict = district;
	}
	
	/**
	 * 获取当前定位区县
	 * @return String
	 */
	
	public String getDistrict() {
		return mDistrict;
	}
	
	/**
	 * 设置当前地理纬度
	 */
	public void setLatitude(Double lati) {
		this.latitude = lati;
	}

	/**
	 * 获取当前地理纬度
	 * @return Double
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * 设置当前地理经度
	 * @param longi
	 */
	public void setLongitude(Double longi) {
		this.longitude = longi;
	}

	/**
	 * 获取当前地理经度
	 * @return Double
	 */
	public Double getLongitude() {
		return longitude;
	}

	/**
	 * 设置是否登录
	 * @param isLogin
	 */
	public void setIsLogin(Boolean isLogin) {
		this.mIsLogin = isLogin;
	}

	/**
	 * 获取是否登录
	 */
	public Boolean getIsLogin() {
		// Maps the unset state (null) to false, so callers can unbox the result without a null
		// check.
		return mIsLogin == null ? false : mIsLogin;
	}

	/**
	 * 设置登录用户名
	 * @param loginName
	 */
	public void setLoginName(String loginName) {
		mLoginName = loginName;
	}

	/**
	 * 获取登录用户名
	 * @return String
	 */
	public String getLoginName() {
		return mLoginName;
	}

	/**
	 * 设置用户id
	 * @param userId
	 */
	public void setUserID(String userId) {
		mUserID = userId;
	}

	/**
	 * 获取用户id
	 * @return String
	 */
	public String getUserID() {
		return mUserID;
	}
	
	
	/**
	 * 设置用户信息对象
	 * @param user
	 */
	public void setUser(User user) {
		this.mUser = user;
	}

	/**
	 * 取得用户
	 * @return User
	 */
	public User getLoginUser() {
		return mUser;
	}

	/**
	 * Static, so it holds no reference to the application; it reaches shared state through
	 * getInstance().
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// 3：检索数据错误
			if (iError == 3) {
				// Uses the application context, so the toast does not depend on any activity being
				// on screen.
				Toast.makeText(
						LmbbApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero permission state marks the key as rejected, and zero marks it valid
			// again; the flag starts true, so it reads true until the first callback.
			if (iError != 0) {
				LmbbApplication.getInstance().m_bKeyRight = false;
			} else {
				LmbbApplication.getInstance().m_bKeyRight = true;
			}

		}
	}

	/**
	 * 初始化百度引擎设置
	 * 在使用百度地图sdk时提前获取授权签名
	 * @param context
	 */
	public void initEngineManager(Context context) {
		// An existing manager is reused, but init is called again on each call.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		mBMapManager.init(strKey, new MyGeneralListener());
	}

	private static LmbbApplication mInstance = null;

	public static LmbbApplication getInstance() {
		return mInstance;
	}

}
