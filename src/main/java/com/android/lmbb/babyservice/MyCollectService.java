/*
 * Shows the user's collected goods as a paged list with pull-to-refresh and load-more, and opens a
 * goods detail screen when a row is tapped. Each load turns the shared parameter map currentMap
 * into a request URL and runs it on a MyAsyncTaskGetHelper. The reply comes back through mHandler,
 * whose what code tells a first page from a next page. updateServiceCollectListView then parses
 * the reply, fills or extends serviceItems, and turns load-more on or off from the paging numbers
 * in the reply. onRefresh and onLoadMore change only the page entry of currentMap before asking
 * again.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.CollectServiceListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCollectService extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,XListView.IXListViewListener{
	private ProgressBar progressBar;
	private MyAsyncTaskGetHelper myAsync;
	private ArrayList<HashMap<String,Object>> serviceItems;
	private XListView mListView;
	private CollectServiceListAdapter mServiceAdapter;
	/**
	 * Text shown as the list's last refresh time; it is reset to now on each reply, before onLoad
	 * puts it on the list.
	 */
	private String lastUpdateTime="";
	private TextView emptyText;
	/**
	 * Request parameters kept across loads: method, page size 10 and type goods are set once in
	 * onCreate, and onRefresh and onLoadMore write the page entry.
	 */
	private Map<String,Object> currentMap;
	/**
	 * currentPage, count and pagePer hold the paging strings from the last done reply; they are
	 * parsed as numbers to decide load-more and to ask for the next page.
	 */
	private String currentPage;
	private String count;
	private String pagePer;	
	/**
	 * Built on the main thread, so handleMessage runs there and may update views. what 0 (first
	 * page) and 1 (next page) are the codes this class gives MyAsyncTaskGetHelper, and obj carries
	 * the response text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			case 1:
				String responseMsg = msg.obj.toString();				
				updateServiceCollectListView(responseMsg, msg.what==1);
				break;
			default:
				break;
			}						
	    }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_list_new);
		progressBar=(ProgressBar) findViewById(R.id.buffer);
		emptyText=(TextView) findViewById(R.id.empty_result);
		emptyText.setVisibility(View.GONE);
		serviceItems=new ArrayList<HashMap<String,Object>>();
		currentMap = new HashMap<String,Object>();
		currentMap.put("method", "chnyuesao.collect.items.get");
		currentMap.put("BaobaoCollect__pageSize","10");
		currentMap.put("BaobaoCollect__type","goods");
		// The first request has no page entry, and its reply is handled as a first page because of
		// code 0.
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,MyCollectService.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		progressBar.setVisibility(View.VISIBLE);
		mListView=(XListView)findViewById(R.id.xListView);
		// Load-more is turned on by a reply that tells of more pages.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
		lastUpdateTime=Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
	}
	//更新宝宝服务列表
	private void updateServiceCollectListView(String respStr, boolean add){
		// This is set before onLoad so that the refresh-time label shows the time of this reply.
		lastUpdateTime=Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));;
		progressBar.setVisibility(View.GONE);
		// Both the refresh and the load-more indicators stop on every reply, whether it is a
		// network error, a failed reply or a list.
		onLoad();
		//网络出现问题
		if(respStr.equals(this.getResources().getString(R.string.network_error_code))){
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(this.getResources().getString(R.string.network_error));
		}else{				
			// On a reply that is not done, only its msg text is shown in a toast, and the list
			// keeps the rows it had.
			Map<String, Object> respMap = Tools.parseCollectServiceList(respStr);
			boolean done = (Boolean) respMap.get("done");
			if(done){
				count=respMap.get("count").toString();
				currentPage=respMap.get("curr_page").toString();
				pagePer=respMap.get("page_per").toString();
				// A next page (load-more) is added to the rows shown; any other done reply replaces them.
				if(add){
					// serviceItems is the same list the current adapter was built on, so adding to
					// it and notifying shows the new rows below the old ones.
					serviceItems.addAll((ArrayList<HashMap<String,Object>>) respMap.get("list"));
					mServiceAdapter.notifyDataSetChanged();
				}else{
					// A first-page reply replaces the list object itself, so a new adapter is
					// built on it and set on the list view.
					serviceItems = (ArrayList<HashMap<String,Object>>) respMap.get("list");
					mServiceAdapter = new CollectServiceListAdapter(this,serviceItems);
					mListView.setAdapter(mServiceAdapter);
				}
				if(Integer.parseInt(count)<=0){
					emptyText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				}else{
					// The page count is rounded up. For example, count 25 with page_per 10 gives
					// ceil(2.5) = 3, so curr_page 2 keeps load-more on and curr_page 3 turns it
					// off.
					double pageCount = Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));				
					if(Double.parseDouble(currentPage)<pageCount){
						mListView.setPullLoadEnable(true);
					}else{
						mListView.setPullLoadEnable(false);
					}					
				}				
			}else{
				String msg = respMap.get("msg").toString();
				Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG).show();
			}
		
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:// 返回
			this.onBackPressed();
			break;		
		default:
			break;
		}
	}
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(lastUpdateTime);
    }
	//重新加载第一页
	@Override
	public void onRefresh(){
		// The page must be reset to 1 here because onLoadMore leaves a later page number in the
		// shared map.
		currentMap.put("BaobaoCollect__page","1");
		currentMap.put("BaobaoCollect__type","goods");
		myAsync = new MyAsyncTaskGetHelper(mHandler,0,MyCollectService.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());		
	}
	//加载下一页
	@Override
	public void onLoadMore(){
		// currentPage is set by the reply that turned load-more on.
		currentMap.put("BaobaoCollect__page",String.valueOf(Integer.parseInt(currentPage)+1));
		currentMap.put("BaobaoCollect__type","goods");
		// Code 1 makes the reply append. With curr_page 2 in the last reply, the page just set is
		// 3.
		myAsync = new MyAsyncTaskGetHelper(mHandler,1,MyCollectService.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is reduced by one to index serviceItems, so list view position 1 is treated as
		// the first collected item. Its goods_id and collect_id are passed on to StoreServiceInfo.
		String serviceId = serviceItems.get(position-1).get("goods_id").toString();
		String collectId = serviceItems.get(position-1).get("collect_id").toString();
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", serviceId);
		bundle.putString("collect_id", collectId);
		Intent intent = new Intent(this, StoreServiceInfo.class);
		intent.putExtras(bundle);
		startActivity(intent);	
	}
}
