/*
 * Lists the refund entries passed in the launching Intent, lets the user tick them, and sends one
 * order.goods.refund.item.add request for the order with the ticked rec ids. Row clicks keep
 * selectRecord, selectedRecIds and checkNum in step, and refund reads selectedRecIds once checkNum
 * is above zero. The reply reaches mHandler under tag 0, and updateRefundInfo reports it and
 * closes the screen.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.RefundListAdapter;
import com.android.lmbb.util.OrderRefundViewHolder;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderRefund extends Activity implements View.OnClickListener{

	private ImageButton mCancel ;
	private RefundListAdapter adapter ;
	private ListView listView ;
	private List<HashMap<String ,Object>> mArrayListView = new ArrayList<HashMap<String,Object>>() ;
	private ArrayList<String> mSelectedList ;
	private Map<String, Object> selectRecord ;
	/**
	 * Entries are "#"-separated strings from the refund_list extra. Field 1 of each entry is the
	 * rec id that is sent.
	 */
	private ArrayList<String> refundList = new ArrayList<String>() ;
	private int checkNum = 0 ;
	/**
	 * Rec ids of ticked rows in tick order. An untick removes the first equal string.
	 */
	private ArrayList<String> selectedRecIds ;
	private MyAsyncTaskGetHelper myAsync ;
	private Button refundBtn ;
	private String orderID ;
	private ProgressBar progressBar ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_refund);
		selectedRecIds = new ArrayList<String>() ;
		mCancel = (ImageButton)findViewById(R.id.cancel) ;
		mCancel.setOnClickListener(this);
		selectRecord = new HashMap<String, Object>() ;
		mSelectedList = new ArrayList<String>() ;
		// The entries and the order id come only from the launching Intent. Nothing is fetched
		// here.
		Bundle bundle = getIntent().getExtras() ;
		refundList = bundle.getStringArrayList("refund_list") ;
		orderID = bundle.getString("order_id") ;
		refundBtn = (Button)findViewById(R.id.refund) ;
		refundBtn.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview) ;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderRefundViewHolder holder = (OrderRefundViewHolder) view
						.getTag();
				// 改变CheckBox的状态
				holder.check.toggle();
				RefundListAdapter.getIsSelected().put(position,
						holder.check.isChecked());
				if (RefundListAdapter.getIsSelected().get(position)) {
					mSelectedList.add(refundList.get(position));
				}
				if(holder.check.isChecked()){
					selectRecord.put(String.valueOf(position) , refundList.get(position)) ;
					// For an entry "x#57", split gives "57" as the rec id that is stored.
					selectedRecIds.add(refundList.get(position).split("#")[1]) ;
					checkNum++ ;
				}else{
					selectRecord.remove(String.valueOf(position)) ;
					selectedRecIds.remove(refundList.get(position).split("#")[1]) ;
					checkNum-- ;
				}
				
			}
			
		});
		
		updateListView() ;
	}
	
	public void updateListView(){
		adapter = new RefundListAdapter(OrderRefund.this, refundList) ;
		listView.setAdapter(adapter) ;
	}
	
	/**
	 * finish runs after either toast, so a failed request closes the screen too. The button that
	 * refund disabled is not turned back on.
	 */
	public void updateRefundInfo(String resp){
		Map<String , Object> refundMap = Tools.parseOrderRefund(resp) ;
		boolean done = (Boolean)refundMap.get("done") ;
		if(done){
			Toast.makeText(OrderRefund.this, getResources().getString(R.string.refund_request_has_accept) , Toast.LENGTH_LONG).show();
			
		}else{
			Toast.makeText(OrderRefund.this,  refundMap.get("msg").toString() , Toast.LENGTH_LONG).show();
		}
		finish() ;
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				String responseMsg = msg.obj.toString() ;
				updateRefundInfo(responseMsg) ;
				break ;
			default:
				break ;
			}
		}
	};
	
	@Override
	public void onClick(View view) {
		int id = view.getId() ;
		switch(id){
		case R.id.cancel:
			this.onBackPressed() ;
			break ;
		case R.id.refund:
			refund() ;
			break ;
		default:
			break ;
		}
		
	}
	
	/**
	 * Does nothing when no row is ticked. Otherwise ids are joined with commas and the trailing
	 * comma is cut, so ticking 57 and then 60 sends "57,60". The button is then disabled so the
	 * request goes out once.
	 */
	public void refund(){
		if(checkNum > 0){
			StringBuffer sb = new StringBuffer() ;
			for(int i = 0 ; i< selectedRecIds.size() ; i++){
				sb.append(selectedRecIds.get(i)).append(",") ;
			}
			String recId = sb.toString() ;
			recId = recId.substring(0 , recId.length() - 1) ;
			Map<String , Object> map = new HashMap<String, Object>() ;
			map.put("method", "order.goods.refund.item.add") ;
			map.put("OrderGoodsRefund__order_id", orderID) ;
			map.put("OrderGoodsRefund__rec_id", recId) ;
			myAsync = new MyAsyncTaskGetHelper(mHandler, 0, OrderRefund.this) ;
			myAsync.execute(Tools.getRequestUrl(map).toString()) ;
			refundBtn.setEnabled(false) ;
		}
		
	}
}
