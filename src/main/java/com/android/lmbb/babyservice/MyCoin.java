/*
 * Shows the user's coin balance and a paged list of coin transactions, with pull-to-refresh and
 * load-more. Each request runs through MyAsyncTaskGetHelper with a message code that mHandler uses
 * to route the reply: 0 to updateCoinInfo for the balance, 2 to updateMyCoinList for a first page,
 * 1 to updateListViewAdd for a next page. The list requests share currentMap, whose page key
 * onLoadMore sets and onRefresh drops. The replies store count, page and page size, and load-more
 * stays on only while pages remain.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.MyTradeListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCoin extends Activity implements XListView.IXListViewListener, View.OnClickListener{
	
	private MyAsyncTaskGetHelper myAsync;
	private ArrayList<HashMap<String, Object>> items;
	/**
	 * After onCreate this holds the items method and page size 10 for every list request; only the
	 * page key changes later.
	 */
	private Map<String, Object> currentMap;
	/**
	 * Paging values are kept as the strings of the last done list reply; onLoadMore adds 1 to
	 * currentPage.
	 */
	private String currentPage;
	private String pagePer;
	private String count;
	private String balance;
	
	private ImageButton mCancel;
	private TextView mCoinText;
	private View mGiftExchangeView;
	private XListView mListView;
	private TextView noDataText;
	private ProgressBar progressBar;
	
	private MyTradeListAdapter mAdapter;
	private String lastUpdateTime="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_coin);
		
		//兑换礼品的按钮
		mGiftExchangeView=this.findViewById(R.id.gift_exchange);
		mGiftExchangeView.setOnClickListener(this);
		// Kept disabled until updateCoinInfo gets a balance, because exchange passes balance on
		// and it is still null before then.
		mGiftExchangeView.setEnabled(false);
		
		progressBar=(ProgressBar)findViewById(R.id.buffer);
        noDataText=(TextView)findViewById(R.id.empty_result);
        noDataText.setVisibility(View.GONE);
        
		//设置交易记录
		mListView=(XListView)findViewById(R.id.xListView);
		// Load-more is turned on by a reply that tells of more pages.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		
		lastUpdateTime=Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		items=new ArrayList<HashMap<String,Object>>();
		currentMap=new HashMap<String, Object>();
		
		currentMap.put("method", "user.coin.balance.get");
		myAsync=new MyAsyncTaskGetHelper(mHandler, 0, this);
		// The URL is turned into a string here, before the map is cleared, so this request keeps
		// the balance method.
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		
		currentMap.clear();
		currentMap.put("method", "user.coin.items.get");
		currentMap.put("UserCoin__pageSize", 10);
		myAsync=new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		
		
		mCoinText=(TextView)this.findViewById(R.id.coin);
		//设置返回
		mCancel=(ImageButton)this.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String balanceResponse=msg.obj.toString();
				updateCoinInfo(balanceResponse);
				break;
			case 1:
				String nextPageResponse=msg.obj.toString();
				updateListViewAdd(nextPageResponse);
				break;
			case 2:
				String firstPageResponse=msg.obj.toString();
				updateMyCoinList(firstPageResponse);
				break;
			}
		}
	};
	
	private void updateCoinInfo(String resp){
		Map<String, Object> respMap=Tools.parseCoinInfo(resp);
		// The parsed map carries done; when true it holds balance, otherwise msg for a toast.
		boolean done=(Boolean)respMap.get("done");
		if (done) {
			balance=respMap.get("balance").toString();
			mCoinText.setText(balance);
			mGiftExchangeView.setEnabled(true);
		}else {
			String msg=respMap.get("msg").toString();
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateMyCoinList(String resp){
		lastUpdateTime=Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
        progressBar.setVisibility(View.GONE);
        onLoad();
        // A reply equal to the network error code string shows the error text and leaves rows and
        // paging values unchanged.
        if (resp.equals(getResources().getString(R.string.network_error_code))) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error));
        }else {
        	Map<String, Object> respMap=Tools.parseMyCoinList(resp);
			boolean done=(Boolean)respMap.get("done");
			if (done) {
				count=respMap.get("count").toString();
				currentPage=respMap.get("curr_page").toString();
				pagePer=respMap.get("page_per").toString();
				// A first page replaces items and builds a new adapter, so rows shown before a
				// refresh are dropped rather than kept.
				items=(ArrayList<HashMap<String,Object>>)respMap.get("list");
				mAdapter=new MyTradeListAdapter(this, items);
				mListView.setAdapter(mAdapter);
				if (Integer.parseInt(count)<=0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				}else {
					// For example, count 25 and page_per 10 give ceil(2.5) = 3 pages: curr_page 2
					// keeps load-more on, and curr_page 3 turns it off.
					double pageCount=Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage)<pageCount) {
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
	
	private void updateListViewAdd(String respStr) {
		lastUpdateTime=Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
        progressBar.setVisibility(View.GONE);
        onLoad();
        if (respStr.equals(getResources().getString(R.string.network_error_code))) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error));
        }else {
        	Map<String, Object> respMap=Tools.parseMyCoinList(respStr);
			boolean done=(Boolean)respMap.get("done");
			ArrayList<HashMap<String,Object>> tradeList=(ArrayList<HashMap<String,Object>>)respMap.get("list");
			if (done) {
				count=respMap.get("count").toString();
				currentPage=respMap.get("curr_page").toString();
				pagePer=respMap.get("page_per").toString();
				
				// Rows are added to items, the list handed to mAdapter by updateMyCoinList, so
				// this path relies on a first page having arrived.
				items.addAll(tradeList);
				mAdapter.notifyDataSetChanged();
				
				if (Integer.parseInt(count)<=0) {
					noDataText.setVisibility(View.VISIBLE);
					mListView.setPullLoadEnable(false);
				}else {
					double pageCount=Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
					if (Double.parseDouble(currentPage)<pageCount) {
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
	
	//Exchange the gift
	private void exchange(){
		// The balance goes on under coin_count for the gift list to use.
		Intent intent = new Intent(MyCoin.this, StoreServiceList.class);
		Bundle bundle = new Bundle();
		bundle.putString("coin_count", balance);
		intent.putExtras(bundle);
		MyCoin.this.startActivity(intent);
	}

	/**
	 * Stops both the refresh and load-more indicators and shows lastUpdateTime, which each list
	 * handler sets just before calling this.
	 */
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(lastUpdateTime);
    }
	
	@Override
	public void onRefresh() {
		// Without the page key the request fetches the first page with the same method and page
		// size, and code 2 then replaces the rows.
		currentMap.remove("UserCoin__page");
		myAsync=new MyAsyncTaskGetHelper(mHandler, 2, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onLoadMore() {
		// Uses the page of the last list reply, so curr_page 1 requests page 2; the key stays in
		// currentMap until onRefresh removes it.
		currentMap.put("UserCoin__page", String.valueOf(Integer.parseInt(currentPage)+1));
		myAsync=new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
        switch (id) {
		case R.id.cancel:
			this.onBackPressed();
			break;
		case R.id.gift_exchange:
			exchange();
			break;
		}
	}
}
