/*
 * Shows the user's cart, lets rows be ticked, and then either deletes the ticked items or passes
 * them to AffirmOrder for checkout. Each onResume fetches the cart with cart.items.get. Replies
 * reach mHandler under the tag given to MyAsyncTaskGetHelper: 0 fills the list, 1 handles a delete
 * reply, and 2 handles the reload that a successful delete starts. Row clicks keep selectRecord
 * and checkNum in step, and deleteDialog, delete and checkout read them. A delete runs delete,
 * then updateDeleteList, then refreshDeleteList, and the progress dialog opened in delete is
 * dismissed by whichever of the last two ends the chain.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.MyShoppingCartAdapter;
import com.android.lmbb.util.MyShoppingCartViewHolder;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyShoppingCart extends Activity implements View.OnClickListener {

	private ListView mListView ;
	/**
	 * Rows as last parsed from the server, and list positions index into it. It starts empty, so a
	 * button press before the first reply sees size zero and shows the empty-cart toast.
	 */
	private List<HashMap<String, Object>> cartList = new ArrayList<HashMap<String,Object>>() ;
	private TextView mTitle ;
	private ImageButton mCancel ;
	private MyShoppingCartAdapter myAdapter ;
	private View emptyLayout ;
	private TextView emptyText ;
	private List<HashMap<String, Object>> mSelectedList ;
	private ProgressDialog proDialog;
	private Button deleteBtn, checkoutBtn ;
	/**
	 * Count of ticked rows. Row clicks raise and lower it, and it goes back to zero whenever the
	 * list is rebuilt. deleteDialog asks for confirmation only while it is above zero.
	 */
	private int checkNum;
	/**
	 * Keyed by list position as a string and holding the row map. A tick adds the key and an
	 * untick removes it, so toggling one row many times never duplicates it. delete() and
	 * checkout() read only the values, in HashMap order rather than list order.
	 */
	private Map<String, Object> selectRecord ;
	ServiceListAdapter1 imageAdapter ;
	private MyAsyncTaskGetHelper myAsync ;
	private ProgressBar progressBar ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_shopping_cart);

		selectRecord = new HashMap<String, Object>() ;
		mSelectedList = new ArrayList<HashMap<String, Object>>() ;
		mListView = (ListView)findViewById(R.id.listview) ;
		// Each click flips the row's box and stores the new state by position in the adapter's
		// map. It mirrors the state into selectRecord and checkNum, so ticking rows 0 and 2 and
		// then unticking 0 leaves key "2" with checkNum 1.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyShoppingCartViewHolder holder = (MyShoppingCartViewHolder) view
						.getTag();
				// 改变CheckBox的状态
				holder.check.toggle();
				MyShoppingCartAdapter.getIsSelected().put(position,
						holder.check.isChecked());
				if (MyShoppingCartAdapter.getIsSelected().get(position)) {
					mSelectedList.add(cartList.get(position));
				}
				if(holder.check.isChecked()){
					selectRecord.put(String.valueOf(position) , cartList.get(position)) ;
					checkNum++ ;
				}else{
					selectRecord.remove(String.valueOf(position)) ;
					checkNum-- ;
				}
				
			}
			
		});
		
		mTitle = (TextView)findViewById(R.id.title) ;
		mTitle.setText(getResources().getString(R.string.my_shopping_cart)) ;
		
		mCancel = (ImageButton)findViewById(R.id.cancel) ;
		mCancel.setOnClickListener(this);
		
		emptyLayout = findViewById(R.id.empty_layout) ;
		emptyText = (TextView)findViewById(R.id.empty_text) ;
		
		deleteBtn = (Button)findViewById(R.id.delete) ;
		deleteBtn.setOnClickListener(this);
		
		checkoutBtn = (Button)findViewById(R.id.balance) ;
		checkoutBtn.setOnClickListener(this);
	}
	
	@Override
	public void onResume(){
		super.onResume() ;
		progressBar = (ProgressBar)findViewById(R.id.progress_bar) ;
		progressBar.setVisibility(View.VISIBLE) ;
		// An empty adapter goes in first so rows from an earlier visit are not shown while the new
		// fetch runs. The progress bar stays up until updateListView hides it.
		myAdapter = new MyShoppingCartAdapter(MyShoppingCart.this, new ArrayList<HashMap<String,Object>>()) ;
		mListView.setAdapter(myAdapter) ;
		// The shown rows are gone, so the ticks recorded for them go too.
		selectRecord.clear() ;
		checkNum = 0 ;
		
		Map<String , Object> map = new HashMap<String, Object>() ;
		map.put("method", "cart.items.get") ;
		// Tag 0 sends the reply through mHandler to updateListView.
		myAsync = new MyAsyncTaskGetHelper(mHandler , 0 , this) ;
		myAsync.execute(Tools.getRequestUrl(map).toString()) ;
		
	}
	
	private void dataChanged() {
		// 通知listView刷新
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the progress bar whatever the outcome. On success it swaps in the parsed list with a
	 * new adapter built on it; otherwise it shows the server's msg and the old list stays.
	 */
	public void updateListView(String respStr){
		progressBar.setVisibility(View.GONE) ;
		Map<String , Object> map = Tools.parseMyShoppingCartList(respStr) ;
		boolean done = (Boolean)map.get("done") ;
		if(done){
			cartList = (ArrayList<HashMap<String , Object>>)map.get("list") ;
			

			myAdapter = new MyShoppingCartAdapter(MyShoppingCart.this, cartList);
			mListView.setAdapter(myAdapter);
		}else{
			String msg = map.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
	}
	
	/**
	 * Last step of a delete. It closes the dialog opened in delete, then on success hands the
	 * reloaded list to the current adapter and clears the selection, because the same positions
	 * now hold different rows.
	 */
	private void refreshDeleteList(String respStr){
		proDialog.dismiss() ;
		Map<String , Object> map = Tools.parseMyShoppingCartList(respStr) ;
		boolean done = (Boolean)map.get("done") ;
		if(done){
			cartList = (ArrayList<HashMap<String , Object>>)map.get("list") ;
			myAdapter.updateListView(cartList) ;
			selectRecord.clear() ;
			checkNum = 0 ;
		}else{
			String msg = map.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void updateDeleteList(String resp){
		Map<String , Object> map = Tools.parseMyShoppingCartDelete(resp) ;
		boolean done = (Boolean)map.get("done") ;
		if(done){
			Map<String , Object> requestMap = new HashMap<String, Object>() ;
			requestMap.put("method", "cart.items.get") ;
			myAsync = new MyAsyncTaskGetHelper(mHandler, 2, MyShoppingCart.this) ;
			myAsync.execute(Tools.getRequestUrl(requestMap).toString()) ;
			
		}else{
			proDialog.dismiss() ;
			String msg = map.get("msg").toString() ;
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
		}
	}
	
	/**
	 * Created on the activity's thread, so every case may touch views. What values 0, 1 and 2
	 * match the tags passed in onResume, delete and updateDeleteList.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				String responseMsg = msg.obj.toString() ;
				updateListView(responseMsg) ;
				break ;
			case 1:
				String resp = msg.obj.toString() ;
				updateDeleteList(resp) ;
				break ;
			case 2:
				String respStr = msg.obj.toString() ;
				refreshDeleteList(respStr) ;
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
		case R.id.delete:
			// Only the list size is checked here. The selection is checked inside deleteDialog()
			// and checkout().
			if(cartList.size() > 0){
				deleteDialog() ;
			}else{
				Toast.makeText(this, getResources().getString(R.string.empty_shopping_cart) , Toast.LENGTH_LONG).show();
			}
			
			break ;
		case R.id.balance:
			if(cartList.size() > 0){
				checkout() ;
			}else{
				Toast.makeText(this, getResources().getString(R.string.empty_shopping_cart) , Toast.LENGTH_LONG).show();
			}
			
			break ;
		default:
			break ;
		}
	}
	
	/**
	 * Joins the rec_id of each selected row with commas and cuts the trailing one, so ids 12 and
	 * 15 give "12,15" or "15,12", as HashMap order decides. It needs at least one selected row,
	 * which deleteDialog checks before calling it.
	 */
	private void delete(){
		proDialog = new ProgressDialog(this);
		proDialog.setMessage("正在删除...");
		proDialog.show() ;
		StringBuffer sb = new StringBuffer() ;
		Iterator<Object> it = selectRecord.values().iterator() ;
		while(it.hasNext()){
			String recID = ((HashMap<String , Object>)it.next()).get("rec_id").toString() ;
			sb.append(recID).append(",") ;
			
		}
		String recsID = sb.toString() ;
		Map<String , Object> map = new HashMap<String, Object>() ;
		map.put("method", "cart.item.del") ;
		map.put("Cart__rec_id", recsID.substring(0 , recsID.length() - 1)) ;
		myAsync = new MyAsyncTaskGetHelper(mHandler, 1, MyShoppingCart.this) ;
		myAsync.execute(Tools.getRequestUrl(map).toString()) ;
		
	}
	
	/**
	 * When no row is ticked it does nothing. setCancelable(false) keeps back from dismissing the
	 * dialog, so only the two buttons close it, and only the positive one calls delete.
	 */
	private void deleteDialog(){
		Log.e("delete", "------------------") ;
		if(checkNum > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setMessage("确定删除选中的商品吗?").setCancelable(false).setPositiveButton("删除", new DialogInterface.OnClickListener() {  
	                @Override  
	                public void onClick(DialogInterface dialog, int id) {  
	                	delete();
	                }  
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int id) {  
	                    dialog.cancel();  
	            }  
	        });  
	        builder.show();  
		}
	}

	/**
	 * Builds names and rec_ids in one pass, so both strings follow the same order, and trims each
	 * trailing separator. Rows A and B with ids 12 and 15 give "A|B" and "12,15". These go to
	 * AffirmOrder with pay_type "3".
	 */
	private void checkout(){
		StringBuffer goodsNameSB = new StringBuffer() ;
		StringBuffer recIDSB = new StringBuffer() ;
		Iterator<Object> it = selectRecord.values().iterator() ;
		if(it.hasNext()){
			while(it.hasNext()){
				HashMap<String , Object> map = (HashMap<String, Object>) it.next() ;
				goodsNameSB.append(map.get("goods_name").toString()).append("|") ;
				recIDSB.append(map.get("rec_id").toString()).append(",") ;
			}
			String goodsName = goodsNameSB.toString() ;
			goodsName = goodsName.substring(0 , goodsName.length() - 1) ;
			String recID = recIDSB.toString() ;
			recID = recID.substring(0 , recID.length() - 1) ;
			Bundle bundle = new Bundle() ;
			bundle.putString("good_name", goodsName) ;
			bundle.putString("rec_id", recID) ;
			bundle.putString("pay_type", "3") ;
			Intent intent = new Intent(MyShoppingCart.this , AffirmOrder.class) ;
			intent.putExtras(bundle) ;
			startActivity(intent) ;
		}else{
			// No row is ticked, so the user is prompted to choose goods and nothing is started.
			Toast.makeText(this, getResources().getString(R.string.please_choose_goods), Toast.LENGTH_LONG).show() ;
			return ;
		}
		
	}
}
