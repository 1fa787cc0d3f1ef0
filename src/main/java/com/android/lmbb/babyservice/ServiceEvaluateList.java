/*
 * Lists the reviews of one service, paged from the server, with the total and detail scores passed
 * in by the caller shown above the list. onCreate reads good_id from the intent, shows a progress
 * dialog and sends the first request through MyAsyncTaskGetHelper with the tag 0. mHandler sends
 * what 0 to updateServiceEvaList, which replaces the list, and what 1 to updateListViewAdd, which
 * appends a page. Pull-to-refresh repeats the first-page request with tag 0. Load-more asks for
 * the page after currentPage with tag 1. Both update paths turn load-more on or off from the
 * reply's count, page size and current page.
 */
package com.android.lmbb.babyservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ServiceEvaluateListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description:服务评价列表
 *
 */
public class ServiceEvaluateList extends Activity implements  
XListView.IXListViewListener, AdapterView.OnItemClickListener{
	
	private ImageButton mCancel;
	private TextView totalScore;
	private TextView detailScore;
	private ServiceEvaluateListAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> items;
	private MyAsyncTaskGetHelper myAsync;
	private Map<String, Object> currentMap;
	private String mGoodId;
	/**
	 * Start empty and are filled from a reply whose done flag is true; onLoadMore parses
	 * currentPage, so load-more stays off until such a reply arrives.
	 */
	private String count = "";
	private String currentPage = "";
	private String pagePer = "";
	private String lastUpdateTime = "";
	private ProgressDialog progDialog;
	private XListView mListView;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String responseMsg = msg.obj.toString();
				updateServiceEvaList(responseMsg);
				break;
			case 1:
				updateListViewAdd(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_evaluate_list);
		progDialog = new ProgressDialog(this);
		mCancel = (ImageButton)findViewById(R.id.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		totalScore = (TextView)findViewById(R.id.total_score);
		detailScore = (TextView)findViewById(R.id.detail_score);
		
		items = new ArrayList<HashMap<String,Object>>();
		mListView = (XListView)findViewById(R.id.xListView);
		// load-more waits for a reply that tells of more pages
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		
		Bundle bundle = getIntent().getExtras();
		mGoodId = bundle.getString("good_id");
		// The dialog is dismissed by whichever update method handles the reply.
		progDialog.show();
		currentMap = new HashMap<String, Object>();
		currentMap.put("method", "chnyuesao.goods.comment.items.get");
		currentMap.put("BaobaoGoodsComment__goods_id", mGoodId);
		currentMap.put("BaobaoGoodsComment__pageSize", "10");
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, ServiceEvaluateList.this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
		
		// The scores come from the intent extras as given, not from the server reply.
		totalScore.setText(getResources().getString(R.string.comprehensive_evaluate)+"  "+bundle.getString("total_score"));
		detailScore.setText(bundle.getString("detail_score"));
		
	}

	@SuppressWarnings("unchecked")
	private void updateServiceEvaList(String respMsg) {
		
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progDialog.dismiss();
		onLoad();
		Map<String, Object> map = Tools.parseServiceEvaluateList(respMsg);
		boolean done = (Boolean)map.get("done");
		if (done) {
			// Replaces the item list and adapter, dropping pages loaded earlier.
			items = (ArrayList<HashMap<String, Object>>)map.get("list");
			count = map.get("count").toString();
			currentPage = map.get("curr_page").toString();
			pagePer = map.get("page_per").toString();

			mAdapter = new ServiceEvaluateListAdapter(ServiceEvaluateList.this, items);
			mListView.setAdapter(mAdapter);

			if (Integer.parseInt(count) <= 0) {
				mListView.setPullLoadEnable(false);
			} else {
				// Rounds up, for example 15 reviews at 10 per page gives ceil(1.5) = 2 pages, so
				// load-more stays on only while the current page is 1.
				double pageCount = Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
				if (Double.parseDouble(currentPage) < pageCount) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(ServiceEvaluateList.this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**根据网络访问的返回结果更新listview的显示*/
	@SuppressWarnings("unchecked")
	private void updateListViewAdd(String respStr) {
		
		lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
		progDialog.dismiss();
		onLoad();
		
		Map<String, Object> map = Tools.parseServiceEvaluateList(respStr);
		boolean done = (Boolean)map.get("done");
		if (done) {
			ArrayList<HashMap<String, Object>> moreItems = (ArrayList<HashMap<String, Object>>)map.get("list");
			count = map.get("count").toString();
			currentPage = map.get("curr_page").toString();
			pagePer = map.get("page_per").toString();

			// Appends to the list the adapter was built with in updateServiceEvaList, so that
			// method must have succeeded first.
			items.addAll(moreItems);
			mAdapter.notifyDataSetChanged();
			
			if (Integer.parseInt(count) <= 0) {
				mListView.setPullLoadEnable(false);
			} else {
				double pageCount = Math.ceil(Double.parseDouble(count)/Double.parseDouble(pagePer));
				if (Double.parseDouble(currentPage) < pageCount) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(ServiceEvaluateList.this, msg, Toast.LENGTH_LONG).show();
		}
	
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(lastUpdateTime);
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		// 下拉刷新
		currentMap.remove("BaobaoGoodsComment__page");
		// Without the page key the request matches the first one onCreate sent.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}

	public void onLoadMore() {
		// 上拉加载
		currentMap.put("BaobaoGoodsComment__page", (Integer.parseInt(currentPage)+1)+"");
		// Asks for currentPage + 1, for example page "1" becomes "2", tagged 1 so the reply is
		// appended.
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
		myAsync.execute(Tools.getRequestUrl(currentMap).toString());
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
