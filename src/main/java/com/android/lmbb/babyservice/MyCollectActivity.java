package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.CollectServiceListAdapter;
import com.android.lmbb.listviewadapter.CollectStoreListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's collected stores and collected goods in one list, switched by a radio group.
 * Each tab keeps its own items and adapter. Code 0 loads stores and code 1 loads goods; codes 2
 * and 3 add their next page.
 */
public class MyCollectActivity extends Activity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener{
	
	private ImageButton mCancel;private ProgressBar progressBar;
	
	/**
	 * true is Store List which the user collected
	 * false is Service List which the user collected
	 */
	private boolean isStoreList=true;
	
	private MyAsyncTaskGetHelper myAsync;
	private ArrayList<HashMap<String, Object>> storeItems;
	private ArrayList<HashMap<String, Object>> serviceItems;
	
	private Map<String, Object> currentMap;
	
	/** Each tab's last page and row count, so that a tab shown again pages on from its own rows. */
	private String storePage, servicePage;
	private String storeCount, serviceCount;
	private String pagePer;
	private CollectStoreListAdapter mStoreAdapter;
	private CollectServiceListAdapter mServiceAdapter;
	
	private RadioGroup radioGroup;
	private RadioButton storeRadioBtn;
	private RadioButton serviceRadioBtn;
	private TextView emptyText;
	private XListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_list);
		progressBar=(ProgressBar)findViewById(R.id.buffer);
		mCancel=(ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		radioGroup=(RadioGroup)findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		storeRadioBtn=(RadioButton)findViewById(R.id.radio_button0);
		serviceRadioBtn=(RadioButton)findViewById(R.id.radio_button1);
		
		emptyText=(TextView)findViewById(R.id.empty_result);
		emptyText.setVisibility(View.GONE);
		
		storeItems=new ArrayList<HashMap<String,Object>>();
		serviceItems=new ArrayList<HashMap<String,Object>>();
		
		currentMap=new HashMap<String, Object>();
		currentMap.put("method", "chnyuesao.collect.items.get");
		// Both tabs share this one query map. That is why every request sets BaobaoCollect__type
		// before building its URL, and a change of tab drops the page key.
		currentMap.put("BaobaoCollect__pageSize", "10");
		currentMap.put("BaobaoCollect__type", "store");
		
		myAsync=new MyAsyncTaskGetHelper(mHandler, 0, this);
    	myAsync.execute(Tools.getRequestUrl(currentMap).toString());
    	progressBar.setVisibility(View.VISIBLE);
    	
    	mListView=(XListView)findViewById(R.id.xListView);
    	// Load-more is turned on by a reply that tells of more pages.
    	mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 2:
				String storeResponse=msg.obj.toString();
				updateStoreCollectListView(storeResponse, msg.what==2);
				break;
			case 1:
			case 3:
				String serviceResponse=msg.obj.toString();
				updateServiceCollectListView(serviceResponse, msg.what==3);
				break;
			}
		}
	};
    
    private void updateStoreCollectListView(String respStr, boolean add){
    	progressBar.setVisibility(View.GONE);
    	onLoad();
        if (respStr.equals(getResources().getString(R.string.network_error_code))) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.network_error));
        }else {
        	Map<String, Object> respMap=Tools.parseCollectStoreList(respStr);
			boolean done=(Boolean)respMap.get("done");
			// A next page (load-more) is added to the rows shown; any other done reply replaces them.
			if (!add && done) {
				storeItems=(ArrayList<HashMap<String,Object>>)respMap.get("list");
			}
			if (done) {
				storeCount=respMap.get("count").toString();
				storePage=respMap.get("curr_page").toString();
				pagePer=respMap.get("page_per").toString();
				
				// The adapter is kept in mStoreAdapter so that switching back to this tab can
				// reattach it without a new request.
				if (add) {
					storeItems.addAll((ArrayList<HashMap<String,Object>>)respMap.get("list"));
					mStoreAdapter.notifyDataSetChanged();
				} else {
					mStoreAdapter=new CollectStoreListAdapter(this,storeItems);
					mListView.setAdapter(mStoreAdapter);
				}
				if (Integer.parseInt(storeCount)<=0) {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				}else {
					// For example, count 12 and page_per 10 give 2 pages.
					double pageCount=Math.ceil(Double.parseDouble(storeCount)/Double.parseDouble(pagePer));
					if (Double.parseDouble(storePage)<pageCount) {
						mListView.setPullLoadEnable(true);
					}else {
						mListView.setPullLoadEnable(false);
					}
				}
			}else {
				String msg=respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
    }
    
    private void updateServiceCollectListView(String respStr, boolean add){
    	progressBar.setVisibility(View.GONE);
    	onLoad();
        if (respStr.equals(getResources().getString(R.string.network_error_code))) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.network_error));
        }else {
        	Map<String, Object> respMap=Tools.parseCollectServiceList(respStr);
			boolean done=(Boolean)respMap.get("done");
			if (!add && done) {
				serviceItems=(ArrayList<HashMap<String,Object>>)respMap.get("list");
			}
			if (done) {
				serviceCount=respMap.get("count").toString();
				servicePage=respMap.get("curr_page").toString();
				pagePer=respMap.get("page_per").toString();
				
				if (add) {
					serviceItems.addAll((ArrayList<HashMap<String,Object>>)respMap.get("list"));
					mServiceAdapter.notifyDataSetChanged();
				} else {
					mServiceAdapter=new CollectServiceListAdapter(this,serviceItems);
					mListView.setAdapter(mServiceAdapter);
				}
				if (Integer.parseInt(serviceCount)<=0) {
					emptyText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				}else {
					double pageCount=Math.ceil(Double.parseDouble(serviceCount)/Double.parseDouble(pagePer));
					if (Double.parseDouble(servicePage)<pageCount) {
						mListView.setPullLoadEnable(true);
					}else {
						mListView.setPullLoadEnable(false);
					}
				}
			}else {
				String msg=respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
    }
    
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		currentMap.remove("BaobaoCollect__page");
		if (checkedId==storeRadioBtn.getId()) {
			//用户选中了收藏的店铺
			isStoreList=true;
			// An empty list means this tab has not loaded anything yet, or got no results, so it
			// is requested again, with load-more off until its reply. Otherwise the cached adapter
			// is put back on the list, with load-more on while the tab has rows left to load.
			if (storeItems.size()==0) {
				mListView.setPullLoadEnable(false);
				currentMap.put("BaobaoCollect__type", "store");
				myAsync=new MyAsyncTaskGetHelper(mHandler, 0, this);
		    	myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		    	progressBar.setVisibility(View.VISIBLE);
			}else {
				mListView.setAdapter(mStoreAdapter);
				mListView.setPullLoadEnable(storeItems.size()<Integer.parseInt(storeCount));
			}
		}else if(checkedId==serviceRadioBtn.getId()){
			//用户选中了商品服务
			isStoreList=false;
			// The goods tab is fetched the same way, with type goods and code 1 so the reply goes
			// to the service parser.
			if (serviceItems.size()==0) {
				mListView.setPullLoadEnable(false);
				currentMap.put("BaobaoCollect__type", "goods");
				myAsync=new MyAsyncTaskGetHelper(mHandler, 1, this);
		    	myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		    	progressBar.setVisibility(View.VISIBLE);
			}else {
				mListView.setAdapter(mServiceAdapter);
				mListView.setPullLoadEnable(serviceItems.size()<Integer.parseInt(serviceCount));
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		switch (id) {
		case R.id.cancel:
			this.onBackPressed();
			break;
		}
	}
	
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The refresh label is a fixed text rather than a real timestamp.
        mListView.setRefreshTime("刚刚");
    }

	@Override
	public void onRefresh() {
		// Refresh always asks for page 1 of the tab that is currently shown.
		currentMap.put("BaobaoCollect__page", "1");
		if (isStoreList) {
			currentMap.put("BaobaoCollect__type", "store");
		}else {
			currentMap.put("BaobaoCollect__type", "goods");
		}
		// The message code must match the type, or the response would be parsed as the other kind
		// of list.
		myAsync=new MyAsyncTaskGetHelper(mHandler, isStoreList ? 0 : 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {
		// The next page number is taken from the shown tab's last list response.
		currentMap.put("BaobaoCollect__page", String.valueOf(Integer.parseInt(isStoreList ? storePage : servicePage)+1));
		if (isStoreList) {
			currentMap.put("BaobaoCollect__type", "store");
		}else {
			currentMap.put("BaobaoCollect__type", "goods");
		}
		myAsync=new MyAsyncTaskGetHelper(mHandler, isStoreList ? 2 : 3, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}
	
	/**
	 * 点击收藏列表项进入相应的店铺或服务的详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of item indexes, so each item is read at position - 1. The
		// collect_id is sent along with the store or goods id to the detail screen.
		if (isStoreList) {
			//识别并跳转至商铺详情
			String storeId=storeItems.get(position-1).get("store_id").toString();
			String collectId=storeItems.get(position-1).get("collect_id").toString();
			Bundle bundle=new Bundle();
			bundle.putString("store_id", storeId);
			bundle.putString("collect_id", collectId);
			Intent intent=new Intent(this,StoreInfoDetail.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			//识别并跳转至服务详情
			String goodsId=serviceItems.get(position-1).get("goods_id").toString();
			String collectId=serviceItems.get(position-1).get("collect_id").toString();
			Bundle bundle=new Bundle();
			bundle.putString("goods_id", goodsId);
			bundle.putString("collect_id", collectId);
			Intent intent=new Intent(this,StoreServiceInfo.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
}
