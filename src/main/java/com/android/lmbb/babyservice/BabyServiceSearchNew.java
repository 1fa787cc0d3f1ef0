/*
 * Runs the home screen: it builds fixed category tiles and shortcut buttons, restores a saved
 * login into the shared LmbbApplication object, and fires background GET requests. The request
 * results come back through one Handler, keyed by message codes 0 to 3, and are parsed into
 * region, category, version and banner data. Most of that data is then written into
 * LmbbApplication for other screens to read. A connectivity broadcast receiver starts location
 * updates and asks for regions and categories, but only while the application's cached copies are
 * still empty. Banner results fill a gallery whose indicator dots follow the selected image.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.gallery.ImgAdapter;
import com.android.lmbb.gallery.MyGallery;
import com.android.lmbb.imageloader.AsyncImageLoader;
import com.android.lmbb.imageloader.CallbackImpl;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.main.LoginActivity;
import com.android.lmbb.main.MD5;
import com.android.lmbb.main.User;
import com.android.lmbb.objects.ServiceCategory;
import com.android.lmbb.update.UpdateManager;
import com.android.lmbb.util.Tools;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the search button and the four shortcut views; category tiles
 * use the separate cateListener and moreCateListener fields instead.
 */
public class BabyServiceSearchNew extends Activity implements View.OnClickListener {

	/**
	 * Set only by setNetwork, which replaces it with a fresh builder on every call.
	 */
	public AlertDialog.Builder builder;  
	/**
	 * Stays null until the connectivity receiver copies the application's location client into it;
	 * initLocate and onDestroy use it after that point.
	 */
	public LocationClient mLocClient = null;	
	private ProgressDialog progDialog;

	/**
	 * Parent region labels, kept in step by position with parentIDRegion: index 0 is all regions,
	 * index 1 is nearby, and server groups start at index 2.
	 */
	private ArrayList<String> parentRegion = new ArrayList<String>();
	/**
	 * Child label lists keyed by the same index used in parentRegion, so key 1 holds the four
	 * distance labels.
	 */
	private SparseArray<LinkedList<String>> childrenRegion = new SparseArray<LinkedList<String>>();
	/**
	 * Parent region IDs; the two fixed groups at indices 0 and 1 both use "0".
	 */
	private ArrayList<String> parentIDRegion = new ArrayList<String>();
	private SparseArray<LinkedList<String>> childrenIDRegion = new SparseArray<LinkedList<String>>();
	/**
	 * Group name to child names, as returned by Tools.parseRegionList; only replaced when parsing
	 * reports done.
	 */
	private HashMap<String,LinkedList<String>> regionNameMap = new HashMap<String,LinkedList<String>>();
	private HashMap<String,LinkedList<String>> regionIDMap = new HashMap<String,LinkedList<String>>();
	private HashMap<String, String> regionInitMap = new HashMap<String, String>();
	
	private ArrayList<String[]> categoryList = new ArrayList<String[]>();
	private HashMap<String, String> categoryInitMap = new HashMap<String, String>();
	
	private EditText mSearchText;
	private ImageButton mSearchBtn;
	private MyAsyncTaskGetHelper myAsync;
	private Handler mHandler;
	
	/**
	 * Category data from the last successful category parse; these defaults are what gets pushed
	 * to the application if the first parse fails.
	 */
	private HashMap<String, Object> cateObj = new HashMap<String, Object>();
	private HashMap<String, String> cateMap;
	/**
	 * Starts empty, so a failed first parse leaves the application's array at length 0 and the
	 * receiver asks for categories again on the next broadcast.
	 */
	private String[] cateNameArr = new String[] {};
	private String[] cateIdArr = new String[] {};
	
	/**
	 * Distance labels read from resources in onCreate; updateRegionList uses them as the nearby
	 * group's children.
	 */
	private String _500m;
	private String _1000m;
	private String _2000m;
	private String _5000m;
	private String all_regions;
	/**
	 * Server version data filled by updateApkVersion and copied into the application.
	 */
	private int versionCode = 0;
	private String versionName;
	private String localVersionName;
	private String fileUrl = "";
	
	private View prePayView;
	private View panicBuyingView;
	private View suggestionView;
	private View lotteryView;
	
	private LmbbApplication app;
	
	private ProgressBar cateLMProg;
	private ProgressBar cateBBProg;	
	private ArrayList<HashMap<String, Object>> promList;
	private List<ServiceCategory> lmCateList;
	private List<ServiceCategory> bbCateList;
	
	//首页轮卡布背景显示列表
	private AsyncImageLoader loader = null;
	/**
	 * Banner entries in gallery order; onItemClick reads it by the clicked position to choose
	 * where to go.
	 */
	ArrayList<HashMap<String,String>> adList;
	/**
	 * One dot per banner image, built by InitFocusIndicatorContainer; its index matches the image
	 * index.
	 */
	private ArrayList<ImageView> indicators = null;
	  
	private MyGallery gallery=null; //轮播
    /**
     * Index of the dot currently lit, so the next selection can switch it back off.
     */
    private int preSelImgIndex= 0;   
    private LinearLayout ll_focus_indicator_container = null;
    ArrayList<String> imageUrlList;
	UpdateManager manager;
	/**
	 * Creates the Handler before starting any request, because every request reports back through
	 * it. The connectivity receiver is registered here as well. The connectivity broadcast is
	 * sticky, so the receiver normally fires soon after registration, and that is what triggers
	 * the location, region and category loads.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.baby_service_search_new);
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(getResources().getString(R.string.initing));
				
		loader = new AsyncImageLoader(
				getResources().getDrawable(R.drawable.logo));
		lmCateList = new ArrayList<ServiceCategory>();
		bbCateList = new ArrayList<ServiceCategory>();
		cateLMProg = (ProgressBar) findViewById(R.id.category_lm_progressbar);
		cateBBProg = (ProgressBar) findViewById(R.id.category_bb_progressbar);		
		
		// Codes match the numbers passed to MyAsyncTaskGetHelper: 0 from initRegionList, 1 from
		// initServiceCategory, 2 from checkApkVersion and 3 from the banner request in onCreate.
		mHandler = new Handler() { // handle the MyAsyncTaskGetHelper return value

			@Override
			public void handleMessage(Message msg) {
				String responseMsg = null;
				switch(msg.what){
				case 0: //parse list
					responseMsg = msg.obj.toString();					
					updateRegionList(responseMsg);	
					break;
				case 1:
					responseMsg = msg.obj.toString();					
					updateServiceCategoryList(responseMsg);					
					break;
				case 2:
					responseMsg = msg.obj.toString();					
					updateApkVersion(responseMsg);					
					break;
				case 3: //parse ad list
					responseMsg = msg.obj.toString();
					updateAdList(responseMsg);
					break;
				default:
					break;
				}
			}

		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mReceiver, mFilter);
		
		// The cast needs the manifest's application class to be LmbbApplication; many later steps
		// read and write state through this object.
		app = (LmbbApplication)getApplicationContext();
				
		_500m = getResources().getString(R.string._500);
		_1000m = getResources().getString(R.string._1000);
		_2000m = getResources().getString(R.string._2000);
		_5000m = getResources().getString(R.string._5000);
		all_regions = getResources().getString(R.string.all_regions);
		
		// check if user has been logined and cache saved. 
		SharedPreferences pref = getSharedPreferences("LOGIN_STATUS", Context.MODE_PRIVATE);
		// A true "done" flag means an earlier login saved its fields; each field falls back to an
		// empty string when it is missing.
		boolean status = pref.getBoolean("done", false);
		if(status){
			User user = new User();
			user.setUserID(pref.getString("user_id", ""));;
			user.setUserName(pref.getString("user_name", ""));
			user.setNickName(pref.getString("nick_name", ""));
			user.setUrl(pref.getString("url", ""));
			user.setToken(pref.getString("access_token", ""));
			user.setBirthday(pref.getString("birthday", ""));
			user.setGender(pref.getString("gender", ""));
			user.setPhone(pref.getString("phone_mob", ""));
			app.setUser(user);
			// The token is stored both on the user and directly on the application; lottery reads
			// the application copy.
			app.setToken(pref.getString("access_token", ""));  
			app.setIsLogin(true);
		}
		
		// Must run after the two progress bars are looked up, because it hides them.
		initCateLayout();
		
		mSearchText = (EditText)findViewById(R.id.searchEditText);
		mSearchBtn = (ImageButton)findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);
		
		prePayView = findViewById(R.id.pre_pay);
		prePayView.setOnClickListener(this);
		panicBuyingView = findViewById(R.id.panic_buying);
		panicBuyingView.setOnClickListener(this);
		suggestionView = findViewById(R.id.suggestion);
		suggestionView.setOnClickListener(this);
		lotteryView = findViewById(R.id.lottery);
		lotteryView.setOnClickListener(this);
		
		progDialog.dismiss();
		
		// The banner request reports back with code 3. The Handler was created on the main thread,
		// so its callback cannot run before onCreate returns, and adList is initialized below in
		// time.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "app.index.ad.items.list");
		String url = Tools.getRequestUrl(map).toString();
		myAsync = new MyAsyncTaskGetHelper(mHandler, 3, this);
		myAsync.execute(new String[] { url });
		adList = new ArrayList<HashMap<String,String>>();
		// The version check runs at startup regardless of connectivity; its reply arrives with
		// code 2.
		checkApkVersion();
	}
	
	/**
	 * When parsing succeeds, it collects each entry's "image" URL in list order, so URL i belongs
	 * to adList entry i. When parsing fails, it shows the server message. In both cases it then
	 * builds the gallery, which gets no images when the list is empty.
	 */
	private void updateAdList(String response) {
		Map<String, Object> map = Tools.parseADList(response);
		imageUrlList = new ArrayList<String>();
		boolean done = (Boolean)map.get("done");
		if(done){
			adList = (ArrayList<HashMap<String,String>>)map.get("list");
			for(int i=0;i<adList.size();i++){
				String image = adList.get(i).get("image").toString();
				imageUrlList.add(image);
			}						
		}else{
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

		initGallery();
	}
	
	/**
	 * Creates one indicator dot per image URL, then attaches the adapter and both listeners. It
	 * must run after imageUrlList is filled, since the dot count and the selection modulo both
	 * depend on that list's size.
	 */
	public void initGallery() {

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		InitFocusIndicatorContainer();

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImgAdapter(this, imageUrlList));
		gallery.setFocusable(true);
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int selIndex, long id)
            {
                // The modulo folds any adapter position onto an image index; for example, with 3
                // images position 7 selects dot 1.
                int i = selIndex % imageUrlList.size();
                // Only the previously lit dot and the new dot are changed; the other dots keep
                // whatever drawable they already have.
                indicators.get(preSelImgIndex).setImageResource(R.drawable.new_guide_round);          
                indicators.get(i).setImageResource(R.drawable.new_guide_round_selected);  
                preSelImgIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        }); 									
        
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The entry's "event" value picks the target screen and the extras: a link for
				// "advertisement", category plus store for "store_info", and goods plus category
				// for "good_info".
				HashMap<String,String> adMap = adList.get(position);
				String event = adMap.get("event");
				if(event.equals("advertisement")){
					bundle.putString("url", adMap.get("link"));
					intent.setClass(BabyServiceSearchNew.this, SuggestionActivity.class);
				}else if(event.equals("store_info")){
					bundle.putString("cate_id", adMap.get("cid"));
					bundle.putString("store_id", adMap.get("sid"));
					intent.setClass(BabyServiceSearchNew.this, StoreInfoDetail.class);					
				}else if(event.equals("good_info")){
					bundle.putString("goods_id", adMap.get("gid"));
					bundle.putString("cate_id", adMap.get("cid"));
					intent.setClass(BabyServiceSearchNew.this, StoreServiceInfo.class);
				}
				
				intent.putExtras(bundle);
				startActivity(intent);
								
			}
			
		}); 		
			    
	}
	/**
	 * Appends the dots to the container in order, giving each one its index as its view id. The
	 * layout size of 24 by 24 is in pixels.
	 */
	private void InitFocusIndicatorContainer() {
		indicators = new ArrayList<ImageView>();
        for (int i = 0; i < imageUrlList.size(); i++) { 
            ImageView indicator = new ImageView(this); 
            indicator.setId(i); 
            indicator.setScaleType(ImageView.ScaleType.FIT_XY); 
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(24, 24);               
                                             
            indicator.setLayoutParams(indicatorParams);                           
            indicator.setPadding(5, 5, 5, 5);            
			// Every dot starts with the selected drawable; onItemSelected changes them one pair at
			// a time.
			indicator.setImageResource(R.drawable.new_guide_round_selected);            			
			indicators.add(indicator);		
            ll_focus_indicator_container.addView(indicator);						
        }		
		
	}
	

	@Override
	public void onClick(View v) {
		if(!Tools.isNetworkAvailable(this)){
			Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, StoreServiceList.class);
		Bundle bundle = new Bundle();
		int id = v.getId();
		
		switch(id){
		case R.id.search_btn:
			String keywords = mSearchText.getText().toString().trim();
			// The input is trimmed first, so whitespace alone counts as empty and shows the toast
			// instead.
			if(keywords.length()>0){
				Intent searchIntent = new Intent(this,SearchServiceList.class);
				Bundle searchBundle = new Bundle();
				searchBundle.putString("search_by_keyword", keywords);
				searchIntent.putExtras(searchBundle);
				startActivity(searchIntent);	
			}else{
				Toast.makeText(this, "输入不能为空", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.pre_pay:
			bundle.putString("activity_type", "yuesao_appoint"); 
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.panic_buying:
			bundle.putString("activity_type", "promotion"); 
			intent.putExtras(bundle);
			startActivity(intent);			
			break;
		case R.id.lottery:
			// Without a login it opens LoginActivity, and the user has to tap lottery again
			// afterwards.
			if(app.getIsLogin()){
				lottery();				
			}else{				
				Intent newIntent = new Intent(this,LoginActivity.class);
				startActivity(newIntent);
			}
			break;
		case R.id.suggestion:
			suggest();
			break;
		default:
			break;					
		}

	}
	
	/**
	 * Opens the web feedback page, built from Tools.getWebUrl, in SuggestionActivity with a title.
	 */
	private void suggest(){
		Intent intent = new Intent(this,SuggestionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", Tools.getWebUrl() + "/Feedback/create/client/app");
		bundle.putString("title", getResources().getString(R.string.suggestion));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void lottery() {
		Intent intent = new Intent(this,SuggestionActivity.class);
		Bundle bundle = new Bundle();
		// The application token is added as a query parameter so the web page can identify the
		// user; it is the value restored from preferences or set by login.
		String lotteryUrl = Tools.getWebUrl() + "/baobaoActivityTtcj/0/client/app?access_token="+app.getToken();
		bundle.putString("url", lotteryUrl);
		bundle.putString("title", getResources().getString(R.string.lottery));
		intent.putExtras(bundle);
		startActivity(intent);				
	}
	
	/**
	 * Asks for the category tree of store 0 ordered by sort_order ascending; the reply arrives
	 * with code 1.
	 */
	private void initServiceCategory(){
		Map<String, Object> map = new HashMap<String,Object>();		
		map.put("method", "chnyuesao.goods.category.tree");
		map.put("BaobaoGoodsCategory__store_id", "0");
		map.put("BaobaoGoodsCategory__order_by", "sort_order.asc");
		
		String url = Tools.getRequestUrl(map).toString();
    	
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(new String[] { url });		    	
	}
	
	/**
	 * Replaces the category fields only when parsing reports done. It then copies the fields to
	 * the application either way, so after a failure the application gets the previous values or
	 * the empty defaults.
	 */
	private void updateServiceCategoryList(String response){
		HashMap<String,Object> responseList = Tools.parseServiceCategory(this, response);
		boolean done = (Boolean)responseList.get("done");
		if(done){
			cateObj = (HashMap<String,Object>)responseList.get("cate_obj");
			cateMap = (HashMap<String,String>)responseList.get("init");
			cateNameArr = (String[])responseList.get("cate_name_array");
			cateIdArr = (String[])responseList.get("cate_id_array");
			lmCateList = (ArrayList<ServiceCategory>)responseList.get("lm_cate_list");
			bbCateList = (ArrayList<ServiceCategory>)responseList.get("bb_cate_list");
		}else{
			String msg = responseList.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}			
		
		app.setCategoryObjectMap(cateObj);
		app.setCategoryInitMap(cateMap);
		app.setCateNameArr(cateNameArr);	
		app.setCateIdArr(cateIdArr);
	}
	
	/**
	 * Builds a signed request URL. It takes the query part from createCheckApkVersion with its
	 * last character removed and adds a sign made from the uppercase MD5 of the second returned
	 * string. Errors while building the URL are only logged.
	 */
	private void checkApkVersion(){
		String baseUrl = Tools.getApiUrl();
		String[] infoArr = new Tools().createCheckApkVersion();
		String regInfo = infoArr[0];
		String originalStr = infoArr[1];
		
		String registerStr = regInfo.substring(0, regInfo.length() - 1 );
		
		String md5String = MD5.GetMD5Code(originalStr);
		String finalStr = md5String.toUpperCase();
		
        URL finalURL = null;
		try {
			String strUrl = baseUrl + registerStr + "&sign=" + finalStr;
			finalURL = new URL(strUrl);		
		} catch (Exception e) {
			Log.e("createRegisterURL", "exception");
			e.printStackTrace();
		}		
		
		myAsync = new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(new String[] { finalURL.toString() });
	}
	
	/**
	 * Adds four tiles to each of two rows. Every tile shares a weight-1 parameter, so each tile
	 * takes a quarter of its row. Each tile's view id is set to a category id (1, 2, 11, 23, 27,
	 * 25, 26), and cateListener sends that id on as cate_id.
	 */
	private void initCateLayout(){
		
		cateLMProg.setVisibility(View.GONE);
		cateBBProg.setVisibility(View.GONE);
		//母婴
		LinearLayout lmCateLayout = (LinearLayout)findViewById(R.id.category_mother);
		LinearLayout bbCateLayout = (LinearLayout)findViewById(R.id.category_baby);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight=1;
		//月嫂	
		View lmCategoryView1 = View.inflate(this, R.layout.category_layout, null);		
		ImageView lmCateImage1 = (ImageView)lmCategoryView1.findViewById(R.id.category_image);
		lmCateImage1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_yuesao));		
		TextView lmCateName1 = (TextView)lmCategoryView1.findViewById(R.id.category_name);
		lmCateName1.setText("月嫂");
		lmCategoryView1.setId(Integer.parseInt("1"));
		lmCategoryView1.setOnClickListener(this.cateListener);
		lmCateLayout.addView(lmCategoryView1, param);
		
		//月子会所	
		View lmCategoryView2 = View.inflate(this, R.layout.category_layout, null);		
		ImageView lmCateImage2 = (ImageView)lmCategoryView2.findViewById(R.id.category_image);
		lmCateImage2.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_yuezihuisuo));		
		TextView lmCateName2 = (TextView)lmCategoryView2.findViewById(R.id.category_name);
		lmCateName2.setText("月子中心");
		lmCategoryView2.setId(Integer.parseInt("2"));
		lmCategoryView2.setOnClickListener(this.cateListener);
		lmCateLayout.addView(lmCategoryView2, param);
				
		//月子餐	
		View lmCategoryView3 = View.inflate(this, R.layout.category_layout, null);		
		ImageView lmCateImage3 = (ImageView)lmCategoryView3.findViewById(R.id.category_image);
		lmCateImage3.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_yuezican));		
		TextView lmCateName3 = (TextView)lmCategoryView3.findViewById(R.id.category_name);
		lmCateName3.setText("月子餐");
		lmCategoryView3.setId(Integer.parseInt("11"));
		lmCategoryView3.setOnClickListener(this.cateListener);
		lmCateLayout.addView(lmCategoryView3, param);
		
		//催乳	
		View lmCategoryView4 = View.inflate(this, R.layout.category_layout, null);		
		ImageView lmCateImage4 = (ImageView)lmCategoryView4.findViewById(R.id.category_image);
		lmCateImage4.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_prolactin));		
		TextView lmCateName4 = (TextView)lmCategoryView4.findViewById(R.id.category_name);
		lmCateName4.setText("催乳");
		lmCategoryView4.setId(Integer.parseInt("23"));
		lmCategoryView4.setOnClickListener(this.cateListener);
		lmCateLayout.addView(lmCategoryView4, param);
		//儿童
		//儿童摄影	
		View bbCategoryView1 = View.inflate(this, R.layout.category_layout, null);		
		ImageView bbCateImage1 = (ImageView)bbCategoryView1.findViewById(R.id.category_image);
		bbCateImage1.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_photograph));		
		TextView bbCateName1 = (TextView)bbCategoryView1.findViewById(R.id.category_name);
		bbCateName1.setText("儿童摄影");
		bbCategoryView1.setId(Integer.parseInt("27"));
		bbCategoryView1.setOnClickListener(this.cateListener);
		bbCateLayout.addView(bbCategoryView1, param);
			
		//婴儿游泳	
		View bbCategoryView2 = View.inflate(this, R.layout.category_layout, null);		
		ImageView bbCateImage2 = (ImageView)bbCategoryView2.findViewById(R.id.category_image);
		bbCateImage2.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_swimming));		
		TextView bbCateName2 = (TextView)bbCategoryView2.findViewById(R.id.category_name);
		bbCateName2.setText("婴儿游泳");
		bbCategoryView2.setId(Integer.parseInt("25"));
		bbCategoryView2.setOnClickListener(this.cateListener);
		bbCateLayout.addView(bbCategoryView2, param);
		
		//早教	
		View bbCategoryView3 = View.inflate(this, R.layout.category_layout, null);		
		ImageView bbCateImage3 = (ImageView)bbCategoryView3.findViewById(R.id.category_image);
		bbCateImage3.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_early_learning));		
		TextView bbCateName3 = (TextView)bbCategoryView3.findViewById(R.id.category_name);
		bbCateName3.setText("早教");
		bbCategoryView3.setId(Integer.parseInt("26"));
		bbCategoryView3.setOnClickListener(this.cateListener);
		bbCateLayout.addView(bbCategoryView3, param);
		
		//更多	
		View bbCategoryView4 = View.inflate(this, R.layout.category_layout, null);		
		ImageView bbCateImage4 = (ImageView)bbCategoryView4.findViewById(R.id.category_image);
		bbCateImage4.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_icon_more));		
		TextView bbCateName4 = (TextView)bbCategoryView4.findViewById(R.id.category_name);
		bbCateName4.setText("更多");

		// The last tile gets no category id and uses moreCateListener, which opens the full
		// category list.
		bbCategoryView4.setOnClickListener(this.moreCateListener);
		bbCateLayout.addView(bbCategoryView4, param);
	}
	
	private View.OnClickListener moreCateListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
        	Intent intent = new Intent();
    	    intent.setClass(BabyServiceSearchNew.this, BabyServiceAllCategories.class);
    	    Bundle bundle = new Bundle();
    	    intent.putExtras(bundle);    		 
    		startActivity(intent);
        }
    };	
	
    /**
     * Sends an implicit intent by action name, not by class, so it goes to whichever activity
     * declares that action. The tile's view id is sent as the cate_id string, for example "11" for
     * the third mother tile.
     */
    private View.OnClickListener cateListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {	    	
    	    Intent intent = new Intent();
    	    intent.setAction("com.android.lmbb.GET_STORE_AND_STORE_LIST");
    	    Bundle bundle = new Bundle();
    	    bundle.putString("cate_id", String.valueOf(view.getId()));
    		intent.putExtras(bundle);
    		startActivity(intent);
        }
    }; 
    
    // opens the promotion whose goods_id matches the clicked view's id
    private View.OnClickListener promListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
    	    // Finds the entry whose goods_id, parsed as an int, equals the clicked view's id, then
    	    // copies its fields into the extras.
    	    int id = view.getId();
    	    for(int i = 0; i < promList.size(); i++){
    	    	if(id == Integer.parseInt(promList.get(i).get("goods_id").toString())){
    	    		String goods_id = promList.get(i).get("goods_id").toString();
    	    		String store_id = promList.get(i).get("store_id").toString();
    	    		String brief = promList.get(i).get("brief").toString();
    	    		String cateID = promList.get(i).get("cate_id").toString();
    	    		boolean isBook = (Boolean)promList.get(i).get("is_book");
    	    		boolean isBuy = (Boolean)promList.get(i).get("is_buy");
    	    		Bundle bundle = new Bundle();
    	    		bundle.putString("goods_id", goods_id);
    	    		bundle.putString("store_id", store_id);
    	    		bundle.putString("cate_id", cateID);
    	    		bundle.putString("brief", brief);
    	    		bundle.putBoolean("is_book", isBook);
    	    		bundle.putBoolean("is_buy", isBuy);
    	    		Intent intent = new Intent();
    	    		// Category "1" opens StoreYuesaoInfo; every other category opens
    	    		// StoreServiceInfo.
    	    		if(cateID.equals("1")){
    	    			intent.setClass(BabyServiceSearchNew.this, StoreYuesaoInfo.class);
    	    		}else{
    	    			intent.setClass(BabyServiceSearchNew.this, StoreServiceInfo.class);
    	    		}
    	    		intent.putExtras(bundle);
    	    		startActivity(intent);
    	    	}
    	    }
        }
    };
	
	/**
	 * Stores the server version, file URL and local version name in the application. When
	 * UpdateManager.isUpdate reports the server code as newer, it sets the update flag, hands over
	 * to the manager and resets the first-in preference. Otherwise it clears the flag.
	 */
	private void updateApkVersion(String response){
		HashMap<String, Object> checkMap = Tools.parseCheckApkVersion(response); 
		boolean done = (Boolean) checkMap.get("done");
		if (done) {
			// notify to update version
			versionCode = Integer.parseInt(checkMap.get("versionCode").toString());
			versionName = checkMap.get("versionName").toString();
			fileUrl = checkMap.get("fileUrl").toString();
			
			app.setServiceVersionCode(versionCode);
			app.setServiceVersionName(versionName);
			app.setApkUrl(fileUrl);
			
			manager = new UpdateManager(this);
			localVersionName = manager.getLocalVersionName(this);
			app.setLocalVersionName(localVersionName);
			// get local version name, if local version < server, then update
			if (manager.isUpdate(versionCode)) {
				app.setIsUpdate(true);			
				manager.checkUpdateInfo();
				setWelcomePage();
			}else{
				app.setIsUpdate(false);
			}
		} else {
			String msg = checkMap.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uses the same signing scheme as checkApkVersion but with createRegionList; the reply arrives
	 * with code 0.
	 */
	private void initRegionList(){
		
		String baseUrl = Tools.getApiUrl();
		
		String[] infoArr = new Tools().createRegionList();
		String regInfo = infoArr[0];
		
		String originalStr = infoArr[1];
		
		String registerStr = regInfo.substring(0, regInfo.length() - 1 );
		
		String md5String = MD5.GetMD5Code(originalStr);
		String finalStr = md5String.toUpperCase();
		
        URL finalURL = null;
		try {
			String strUrl = baseUrl + registerStr + "&sign=" + finalStr;
			finalURL = new URL(strUrl);		
		} catch (Exception e) {
			Log.e("createRegisterURL", "exception");
			e.printStackTrace();
		}
		
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(new String[] { finalURL.toString() });		    	
	}
	
	/**
	 * Appends the fixed groups, then one group per key of each parsed map, starting at index 2.
	 * For example, two keys land at indices 2 and 3. The fixed groups are added even when parsing
	 * fails, so the application's parent list becomes non-empty and the receiver will not ask for
	 * regions again.
	 */
	private void updateRegionList(String response){
		HashMap<String,Object> responseList = Tools.parseRegionList(response);
		boolean done = (Boolean)responseList.get("done");
		if(done){
			regionNameMap = (HashMap<String, LinkedList<String>>)responseList.get("region_name");
			regionIDMap = (HashMap<String, LinkedList<String>>)responseList.get("region_id");
			regionInitMap = (HashMap<String,String>)responseList.get("init");
		}else{
			String msg = responseList.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
		
		String defaultCity = getResources().getString(R.string.shenzhen);
		
		parentRegion.add(getResources().getString(R.string.all_regions));
		parentIDRegion.add("0");
		LinkedList<String> itemAllRegion = new LinkedList<String>(); 
		itemAllRegion.add(all_regions);
		childrenRegion.put(0, itemAllRegion);
		// The all-regions group and the nearby group use the same label list for both names and
		// IDs.
		childrenIDRegion.put(0, itemAllRegion);
		parentRegion.add(getResources().getString(R.string.nearby));
		parentIDRegion.add("0");
		LinkedList<String> item = new LinkedList<String>();
		item.add(_500m);
		item.add(_1000m);
		item.add(_2000m);
		item.add(_5000m);		
		
		childrenRegion.put(1, item);	
		childrenIDRegion.put(1, item);	
		// IDs and names are walked in two separate loops, each over its own map's key order, and
		// each loop keeps its own index counter.
		Iterator itID = regionIDMap.keySet().iterator();
		String key;
		int indexID = 2;
		while (itID.hasNext()){
			key = itID.next().toString();
			parentIDRegion.add(key);
			LinkedList<String> list = regionIDMap.get(key);
			childrenIDRegion.put(indexID, list);
			
			for(int i = 0; i< list.size(); i++){
				Log.e("----- search init region id -----", key+","+indexID+","+list.get(i));
			}
			
			indexID++;
		}
		Iterator it = regionNameMap.keySet().iterator();

		int index = 2;
		while (it.hasNext()){
			key = it.next().toString();
			parentRegion.add(key);
			LinkedList<String> list = regionNameMap.get(key);
			childrenRegion.put(index, list);
			
			for(int i = 0; i< list.size(); i++){
				Log.e("----- search init region name -----", key+","+index+","+list.get(i));
			}
			
			index++;
		}
		
		// Publishes the lists and maps to the application; the receiver checks the parent name
		// list to decide whether to fetch regions.
		app.setParentRegionID(parentIDRegion);
		app.setChildrenRegionID(childrenIDRegion);	
		app.setParentRegionName(parentRegion);
		app.setChildrenRegionName(childrenRegion);
		app.setRegionInitMap(regionInitMap);
	}
	
	/**
	 * Needs mLocClient to be set already, which the receiver does just before calling this. It
	 * applies the options, starts the client and asks for a first location; the scan span repeats
	 * requests every 10000 ms.
	 */
	private void initLocate(){
		//baiduLocation
		Log.e("babyserviceSearch", "init Location");
		//定位初始化
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);				//打开gps
		option.setAddrType("all");				//返回的定位结果包含地址信息
		option.setCoorType("bd09ll");			//返回的定位结果是百度经纬度
		option.setScanSpan(10000);				//设置发起定位请求的间隔时间为10000ms
		option.disableCache(true);				//禁止启用缓存定位
		option.setPoiNumber(5);					//最多返回POI个数	
		option.setPoiDistance(1000.0f);			//poi查询距离		
		option.setPoiExtraInfo(true);			//是否需要POI的电话和地址等详细信息	
		mLocClient.setLocOption(option);
		mLocClient.start();				
		startLocate();
	}
	
	/**
	 * Asks for a location only when the client exists and has started; otherwise it just logs.
	 */
	private void startLocate(){
		if (mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestLocation();			
		} else{
			Log.d("LocSDK3", "locClient is null or not started");
		}	
	}
	
	@SuppressWarnings("unused")
	private void startPoiLocate(){
		if (mLocClient != null && mLocClient.isStarted()){
			mLocClient.requestPoi();
		}
	}
		
	//设置网络 
	public void setNetwork(final Context context){  
		// Builds an alert whose positive button opens the wireless settings screen through an
		// explicit component name. The action given to the Intent constructor is replaced by
		// setAction before launch.
		builder = new AlertDialog.Builder(context);  
		builder.setIcon(android.R.drawable.ic_dialog_alert);  
		builder.setTitle(R.string.network_error_title);  
		builder.setMessage(R.string.network_error);  
		// 设置网络
		builder.setPositiveButton(R.string.settings,  
				new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {   
				Intent mIntent = new Intent("/");
				ComponentName comp = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction("android.intent.action.VIEW");
				context.startActivity(mIntent); 
			}
		});
		// 取消
		builder.setNegativeButton(R.string.cancel,  
				new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {   
				dialog.cancel();  
			}}  );        	    
		builder.create();  
		builder.show();  
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){
		
		@Override  
		public void onReceive(Context context, Intent intent) { 
			// Decides from the application's network flag, not from the intent's extras. The
			// dialog is dismissed as soon as the requests are queued, not when their replies
			// arrive.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) { 

				if(app.getIsNetworkConnected()){
					progDialog.show();					
					mLocClient = ((LmbbApplication)getApplication()).mLocationClient;  
					initLocate();						

					// Only fetches when the application has no regions or categories yet, so later
					// connectivity changes do not reload them.
					if(app.getParentRegionName().size()==0)
						initRegionList();								
					if(app.getCateNameArr().length==0){
						// A fresh empty map keeps the category map from being null when the
						// application receives it.
						cateMap = new HashMap<String,String>();
						initServiceCategory();
					}	
					progDialog.dismiss();
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override  
	 public void onDestroy() {  
	  super.onDestroy();  
	  unregisterReceiver(mReceiver);   
	  
	  if(app.getIsNetworkConnected()&& mLocClient.isStarted())
		  mLocClient.stop();
	  	  
	 } 	
	
	/**
	 * Writes isFirstIn as true into first_pref, synchronously through commit; updateApkVersion
	 * calls this when a newer version exists.
	 */
	public void setWelcomePage(){
		
		SharedPreferences preferences = getSharedPreferences("first_pref",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
		
	}	
	
	/**
	 * Sets the drawable right away when the loader returns one; otherwise the image view is left
	 * to the CallbackImpl that wraps it.
	 */
	private void loadImage(String url, ImageView iv) {	
		CallbackImpl call = new CallbackImpl(iv);		
		Drawable drawable = loader.loadDrawable(url, call);
		
		if (drawable != null) {
			iv.setImageDrawable(drawable);
		} 
	}
	
}
