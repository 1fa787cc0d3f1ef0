/*
 * Shows a two-level region picker and sends the chosen region to StoreListnew. The left list holds
 * parent regions and the right list holds the child names of the highlighted parent; both lists
 * and the name-to-ID map come from LmbbApplication. Tapping a child sets currentRegionName,
 * currentRegionID and regionType, builds a signed request URL through setRegionRequest and
 * createURL, then hands everything to sendRequest, which starts the store list and closes this
 * screen. init must run before the adapter is bound and before selectDefault, because both use the
 * two list views it looks up.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.android.lmbb.R;
import com.android.lmbb.allregionspopupwindow.MyAdapter;
import com.android.lmbb.allregionspopupwindow.MyListView;
import com.android.lmbb.allregionspopupwindow.SubAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.MD5;
import com.android.lmbb.util.Tools;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 所有区域--剪头浪尾，隐藏显示
 *
 */
public class BabyServiceAllRegions extends Activity {

	private MyListView listView,subListView;
    private MyAdapter myAdapter;
    private SubAdapter subAdapter;
    /**
     * Keyed by parent row position; each list holds that parent's child names, so a tap resolves
     * as childrenRegionName.get(parentRow).get(childRow).
     */
    private SparseArray<LinkedList<String>> childrenRegionName = new SparseArray<LinkedList<String>>();;
    private ArrayList<String> parentRegionName = new ArrayList<String>();
    /**
     * Maps a child region's display name to the ID sent as the street or district filter.
     */
    private HashMap<String,String> regionInitMap = new HashMap<String,String>();
    private String currentRegionID = "";
    private String currentRegionName = "";
    private Double latitude,longitude;
    private int checkedPosition = 0;
    private LmbbApplication app;
    private ImageButton mCancel;
    /**
     * Used as the bundle key in sendRequest, so the receiver learns the filter kind from which key
     * is present.
     */
    private String regionType = "search_by_street";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_service_all_regions);
        
        Bundle bundle = getIntent().getExtras();
        // Assumes the launching intent carries extras; "position" chooses the parent row
        // highlighted at start, otherwise the first row.
        if(bundle.containsKey("position")) {
        	checkedPosition = bundle.getInt("position");
        }
        else {
        	checkedPosition = 0;
        }
        
        // These values replace the field initializers, so the lists are the application object's
        // data.
        app = (LmbbApplication)getApplication();
        parentRegionName = app.getParentRegionName();
        childrenRegionName = app.getChildrenRegionName();
        regionInitMap = app.getRegionInitMap();
        latitude = app.getLatitude();
        longitude = app.getLongitude();
        
        mCancel = (ImageButton)findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
        
        init();
        //构造适配器
        myAdapter = new MyAdapter(getApplicationContext(),parentRegionName);
        //最后绑定到控件里
        listView.setAdapter(myAdapter);
        //默认被选中的数据
        selectDefault(checkedPosition);
        //给listview定制事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// Copied into a final local so the inner child listener indexes the children of
            	// the parent that was tapped.
            	final int location = arg2;
                myAdapter.setSelectedPosition(arg2);
                myAdapter.notifyDataSetInvalidated();
                // A new SubAdapter and a new child listener are installed on every parent tap, so
                // the right list always shows the current parent's children.
                subAdapter = new SubAdapter(getApplicationContext(),childrenRegionName,arg2);
                subListView.setAdapter(subAdapter);
                subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                		
                		currentRegionName = childrenRegionName.get(location).get(arg2);
                		String reqUrl = "";
                		
                		// The four distance labels map to IDs 500, 1000, 2000 and 5000 and switch
                		// regionType, so picking the 1000 label sends search_by_distance=1000 in
                		// the bundle, with no URL built.
                		if(currentRegionName.equals(getResources().getString(R.string._500))) {
                			regionType = "search_by_distance";
                			currentRegionID = "500";
                		}
                		else if(currentRegionName.equals(getResources().getString(R.string._1000))) {
                			regionType = "search_by_distance";
                			currentRegionID = "1000";
                		}
                		else if(currentRegionName.equals(getResources().getString(R.string._2000))) {
                			regionType = "search_by_distance";
                			currentRegionID = "2000";
                		}
                		else if(currentRegionName.equals(getResources().getString(R.string._5000))) {
                			regionType = "search_by_distance";
                			currentRegionID = "5000";
                		}
                		else if(currentRegionName.equals(getResources().getString(R.string.all_regions))) {
                			reqUrl = setRegionRequest("","all_regions").toString();
                		}
                		else {
            				// A name missing from regionInitMap yields a null ID.
            				currentRegionID = regionInitMap.get(currentRegionName);
            				reqUrl = setRegionRequest(currentRegionID,currentRegionName).toString();
            			}
            			sendRequest(reqUrl);
                	}
                });
            }
        });
    }
    
    /**
     * Launches StoreListnew with the URL, ID and name, then finishes so the picker leaves the back
     * stack.
     */
    private void sendRequest(String url) {
    	Intent intent = new Intent(this,StoreListnew.class);
		Bundle bundle = new Bundle();
    	bundle.putString("region_only", url);
    	bundle.putString("current_region_id", currentRegionID);
		bundle.putString(regionType,currentRegionID);
		bundle.putString("current_region_name", currentRegionName);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
    //初始化
    private void init() {
    	listView=(MyListView)findViewById(R.id.listView);
    	subListView=(MyListView)findViewById(R.id.subListView);
    	
    }
    //默认选中指定位置的值
    private void selectDefault(int location){
    	// Repeats the parent-tap logic for the initial row so the right list and its click
    	// handling are ready before any tap.
    	final int position = location;
         myAdapter.setSelectedPosition(position);
         myAdapter.notifyDataSetInvalidated();
         subAdapter = new SubAdapter(getApplicationContext(),childrenRegionName,position);
         subListView.setAdapter(subAdapter);
         
         subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

         	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
         		
         		currentRegionName = childrenRegionName.get(location).get(arg2);
         		String reqUrl = "";
         		
         		if(currentRegionName.equals(getResources().getString(R.string._500))) {
         			regionType = "search_by_distance";
         			currentRegionID = "500";
         		}
         		else if(currentRegionName.equals(getResources().getString(R.string._1000))) {
         			regionType = "search_by_distance";
         			currentRegionID = "1000";
         		}
         		else if(currentRegionName.equals(getResources().getString(R.string._2000))) {
         			regionType = "search_by_distance";
         			currentRegionID = "2000";
         		}
         		else if(currentRegionName.equals(getResources().getString(R.string._5000))) {
         			regionType = "search_by_distance";
         			currentRegionID = "5000";
         		}
         		else if(currentRegionName.equals(getResources().getString(R.string.all_regions))) {
         			reqUrl = setRegionRequest("","all_regions").toString();
         		}
         		else {
    				currentRegionID = regionInitMap.get(currentRegionName);
    				reqUrl = setRegionRequest(currentRegionID,currentRegionName).toString();
    			}
    			sendRequest(reqUrl);
         	}
         });
     }
  
    
    /**
     * Builds a distance query from the given radius and the coordinates read in onCreate;
     * String.valueOf turns a null coordinate into "null".
     */
    private URL setDistanceRequest(String request) {
    	Map<String, Object> reqMap=new HashMap<String, Object>();
		reqMap.put("BaobaoStore__distance",request);
		reqMap.put("BaobaoStore__latitude",String.valueOf(latitude));
		reqMap.put("BaobaoStore__longitude",String.valueOf(longitude));
		return createURL(reqMap);
    }
    
    //根据区域ID和区域名称生成请求url
	private URL setRegionRequest(String regionId,String regionName) {
		Map<String, Object> reqMap=new HashMap<String, Object>();
		// A named region starts as a street filter. If the name equals a parent name, the filter
		// becomes a district filter and regionType changes too, before sendRequest reads it.
		if(!regionName.equals("all_regions")) {
			reqMap.put("BaobaoStore__street",regionId);
			// 三级结构中，如果用户点击的是顶级父区域，则改变regionType，并且替换url中的街道字段
			for(int i = 0; i < parentRegionName.size(); i++) {
				if(regionName.equals(parentRegionName.get(i))) {
					regionType = "search_by_district";
					reqMap.put("BaobaoStore__district",regionId);
					reqMap.remove("BaobaoStore__street");
					break;
				}
			}
		}
		return createURL(reqMap);
	}
	
	//根据所需要的字段生成url
	private URL createURL(Map reqMap){
		String baseUrl = Tools.getApiUrl();
		String[] urlSign = new Tools().createStoreList(reqMap);
	    // Drops the last character of the parameter string before the sign parameter is added.
	    String urlPara = urlSign[0].substring(0, urlSign[0].length()-1);
		String MD5Sign=MD5.GetMD5Code(urlSign[1]).toUpperCase();
		URL url = null;
		try {
			String reqUrlString = baseUrl + urlPara + "&sign=" + MD5Sign;
			url = new URL(reqUrlString);
		} catch (Exception e) {
			Log.e("createRegisterURL", "exception");
			e.printStackTrace();
		}
		return url;
	}
}
