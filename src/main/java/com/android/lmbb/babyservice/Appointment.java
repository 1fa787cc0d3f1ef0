/*
 * Collects an online appointment for one goods item. It asks the server for a category's form
 * fields, builds one input row per field, then posts the answers and reports the outcome. onCreate
 * starts a GET whose reply reaches mHandler as MSG_APPOINTMENT_ITEM, which leads to
 * updateAppointmentItem and then initAppointmentItemLayout. commit later posts on a worker thread,
 * and that reply comes back as MSG_APPOINTMENT_INFO to updateAppointmentInfo. The built form is
 * shared through editList for typed values, resultMap for radio choices and datePickerEdit for the
 * date field, so a commit made before the fields arrive finds both collections empty and posts an
 * empty content string.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.util.HttpUtils;
import com.android.lmbb.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Appointment extends Activity implements View.OnClickListener, View.OnTouchListener {
	private ImageButton mCancel;
	private Button commitBtn;
	private ProgressBar appoProgressBar;
	private ProgressDialog progDialog;
	/**
	 * Request pairs for the submit POST: cleared and refilled on every commit, and read later by
	 * the worker thread started there.
	 */
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	/**
	 * Field descriptions from the server, each a map with the id, name, type, data_type and config
	 * keys read in initAppointmentItemLayout.
	 */
	private List<HashMap<String, Object>> itemList;
	/**
	 * Radio answers keyed by server field id. A later choice in the same group overwrites the
	 * earlier one, and a group never touched has no entry.
	 */
	private Map<String, Object> resultMap;
	private String cateID, goodsID, type;
	/**
	 * Text, date and textarea inputs in server order; commit reads each one's view id as the field
	 * id.
	 */
	private List<EditText> editList;
	private MyAsyncTaskGetHelper myAsync;
	/**
	 * Holds the last date field built; onTouch attaches the title and confirm button only when the
	 * touched view has this field's id.
	 */
	private EditText datePickerEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appointment);
		
		progDialog = new ProgressDialog(this);
        progDialog.setMessage(getResources().getString(R.string.wait_for_a_moment));
		
		appoProgressBar = (ProgressBar)findViewById(R.id.appointment_progress_bar);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		itemList = new ArrayList<HashMap<String,Object>>();
		resultMap = new HashMap<String, Object>();
		editList = new ArrayList<EditText>();
		
		// Extras must be present: cate_id selects which fields are fetched, while goods_id and
		// type are kept only for the submit request.
		Bundle b = getIntent().getExtras();
		cateID = b.getString("cate_id");
		goodsID = b.getString("goods_id");
		type = b.getString("type");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "chnyuesao.appointment.field.items.get"); 
		map.put("BaobaoAppointmentField__cate_id", cateID);
		
		// The reply is delivered to mHandler tagged MSG_APPOINTMENT_ITEM, and the progress bar
		// stays visible until it is handled.
		myAsync = new MyAsyncTaskGetHelper(mHandler, MSG_APPOINTMENT_ITEM, this);
		myAsync.execute(Tools.getRequestUrl(map).toString());
		
		commitBtn = (Button)findViewById(R.id.commit);
		commitBtn.setVisibility(View.VISIBLE);
		commitBtn.setOnClickListener(Appointment.this);
	}
	
	// Message codes for server responses
	private static final int MSG_APPOINTMENT_ITEM = 0;
	private static final int MSG_APPOINTMENT_INFO = 1;
	
	
	/**
	 * Created with the activity, so replies posted as messages are handled on that thread, where
	 * views may be changed. msg.what selects the update, and unknown codes are ignored.
	 */
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			String response;
			switch (msg.what) {
			case MSG_APPOINTMENT_ITEM:
				response = msg.obj.toString();
				updateAppointmentItem(response);
				break;
			case MSG_APPOINTMENT_INFO:
				response = msg.obj.toString();
				updateAppointmentInfo(response);
				break;
			default:
				break;
			}
		}
	};
	
	/** 
	 * builds the appointment form from the item list returned by the server
	 * @param respStr
	 */
	private void updateAppointmentItem(String respStr) {
		// The cast assumes the parsed map holds a Boolean done flag; on failure its msg entry is
		// shown to the user.
		HashMap<String, Object> map = Tools.parseAppointmentItems(respStr);
		boolean done = (Boolean)map.get("done");
		if (done) {
			itemList = (ArrayList<HashMap<String, Object>>)map.get("list");
			initAppointmentItemLayout(itemList);
		} else {
			// The spinner is hidden here on failure; on success initAppointmentItemLayout hides
			// it.
			appoProgressBar.setVisibility(View.GONE);
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.cancel:
				onBackPressed();
				break;
			case R.id.commit:
				commit();
				break;
		}
	}
	
	// Begin:init the layout of AppointmentItem
	public void initAppointmentItemLayout(List<HashMap<String, Object>> appointmentList) {
		
		// Builds one row per field, in server order, inside appointment_item_layout. Types other
		// than text, date, radio and textarea get no row.
		appoProgressBar.setVisibility(View.GONE);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.appointment_item_layout);
		for (int i = 0; i < appointmentList.size(); i++) {
			final HashMap<String, Object> itemMap = appointmentList.get(i);
			final String id = itemMap.get("id").toString();
			String name = itemMap.get("name").toString();
			String itemType = itemMap.get("type").toString();
			final String data_type = itemMap.get("data_type").toString();
			final String config = itemMap.get("config").toString();
			
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
																						ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margin in pixels above each row.
			param.topMargin = 20;
			
			if (itemType.equals("text")) {
				View item = View.inflate(this, R.layout.appointment_item_type1, null);
				
				TextView textView = (TextView)item.findViewById(R.id.name);
				textView.setText(name);
				
				EditText editText= (EditText)item.findViewById(R.id.value);
				// The server field id becomes the view id, so it must parse as an int; commit
				// reads it back with getId() as the answer's key.
				editText.setId(Integer.parseInt(id));
				//add inputType
				if (data_type.equals("phone")) {
					// commit checks a field as a mobile number only when its input type equals
					// TYPE_CLASS_PHONE, which this line sets for phone data_type fields.
					editText.setInputType(InputType.TYPE_CLASS_PHONE);
				}
				editList.add(editText);
				
				layout.addView(item, param);
			} else if (itemType.equals("date")) {
				View item = View.inflate(this, R.layout.appointment_item_type1, null);
				
				TextView textView = (TextView)item.findViewById(R.id.name);
				textView.setText(name);
				
				datePickerEdit = (EditText)item.findViewById(R.id.value);
				datePickerEdit.setId(Integer.parseInt(id));
				// A touch on this field opens the date dialog in onTouch instead of normal typing.
				datePickerEdit.setOnTouchListener(this);
				
				// Listed with the text inputs, so the chosen date is submitted and must be
				// non-empty.
				editList.add(datePickerEdit);
				
				layout.addView(item, param);
				
			} else if (itemType.equals("radio")) {
				View item = View.inflate(this, R.layout.appointment_item_type2, null);
				
				TextView textView = (TextView)item.findViewById(R.id.name);
				textView.setText(name);
				RadioGroup radioGroup = (RadioGroup)item.findViewById(R.id.value);
				radioGroup.setId(Integer.parseInt(id));
				
				// Options are comma-separated, and each option's index doubles as its button id;
				// for example, config "Yes,No" gives buttons 0 and 1.
				final String configArr[] = config.split(",");
				
				RadioButton rButton = null;
				for (int j = 0; j < configArr.length; j++) {
					rButton = new RadioButton(this);
					rButton.setId(j);
					rButton.setText(configArr[j]);
					rButton.setTextColor(getResources().getColor(R.color.black));
					
					radioGroup.addView(rButton);
				}
				
				// Maps the checked button id back to its option text: checking button 1 under
				// "Yes,No" stores "No" in resultMap under this field's id.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
						for (int j = 0; j < configArr.length; j++) {
							if (checkedId == j) {
								resultMap.put(id, configArr[j]);
								break;
							}
						}
					}
				});
				
				layout.addView(item, param);
				
			} else if (itemType.equals("textarea")) {
				View item = View.inflate(this, R.layout.appointment_item_type1, null);

				TextView textView = (TextView)item.findViewById(R.id.name);
				textView.setText(name);

				EditText editText= (EditText)item.findViewById(R.id.value);
				editText.setId(Integer.parseInt(id));
				// Textarea rows reuse the same row layout as text rows, with an added hint.
				editText.setHint(getResources().getString(R.string.appointment_content));
				
				LinearLayout.LayoutParams editParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																							ViewGroup.LayoutParams.WRAP_CONTENT);
				editParam.height = 80;
																							
				editList.add(editText);

				layout.addView(item, param);
			}
		}
	}
	// End:init the layout of AppointmentItem
	
	/** 
	 * result message of online appointments,including success or fail
	 * @param respStr
	 */
	public void updateAppointmentInfo(String respStr) {
		// Dismissed first, so the dialog closes on both outcomes.
		progDialog.dismiss();
		
		HashMap<String, Object> map = Tools.parseAppointment(respStr);
		boolean done = (Boolean)map.get("done");
		if (done) {
			Toast.makeText(this, getResources().getString(R.string.appointment_success), Toast.LENGTH_LONG).show();
			// Success closes the screen. On failure the form stays filled, so the user can correct
			// it and commit again.
			this.finish();
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	// Begin:commit online appointment
	public void commit() {
		// Builds the content as id,value pairs joined by ';', with text inputs first and then
		// radio answers.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < editList.size(); i++) {
			// The first phone field that fails the mobile-number check aborts the whole commit
			// with a toast, before anything is sent.
			if(editList.get(i).getInputType() == InputType.TYPE_CLASS_PHONE) {
				if (!Tools.isMobileNumber(editList.get(i).getText().toString().trim())) {
					Toast.makeText(this, getResources().getString(R.string.input_mobile_number), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			String content = editList.get(i).getText().toString().trim();
			if (content.length() > 0) {
				// Example: fields 3 "Ann" and 5 "Lee" give "3,Ann;5,Lee". The ';' goes only
				// between text entries, not after the last.
				sb.append(editList.get(i).getId()).append(",").append(content);
				if (i < editList.size()-1) {
					sb.append(";");
				}
			} else {
				// Every listed input is required, and any empty one stops the commit.
				Toast.makeText(this, getResources().getString(R.string.empty_appointment_info), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		Iterator<?> it = resultMap.keySet().iterator();
		while (it.hasNext()) {
			// Each radio pair is prefixed with ';' so it follows the last text pair, as in
			// "3,Ann;5,Lee;7,No". HashMap iteration order decides the order of radio pairs.
			sb.append(";");
			String key = it.next().toString();
			String value = resultMap.get(key).toString();
			sb.append(key).append(",").append(value);
		}
		
		// Shown before the request starts; updateAppointmentInfo dismisses it when the reply
		// arrives.
		progDialog.show();
		
		//send online appointment info to server; a retry after a refusal sends only the new fields
		params.clear();
		params.add(new BasicNameValuePair("method", "chnyuesao.goods.appointment.item.edit"));
		params.add(new BasicNameValuePair("BaobaoGoodsAppointment__goods_id", goodsID));
		params.add(new BasicNameValuePair("BaobaoGoodsAppointment__type", type));
		params.add(new BasicNameValuePair("BaobaoGoodsAppointment__content", sb.toString()));
		
		// The POST runs on a new thread, off the UI thread, and HttpUtils is handed mHandler and
		// MSG_APPOINTMENT_INFO to report the reply.
		Runnable r = new Runnable() {
			public void run() {
				HttpUtils httpUtils = new HttpUtils(mHandler, MSG_APPOINTMENT_INFO, Appointment.this);
				httpUtils.createPostRequest(httpUtils.getFinalParams(params));
			}
		};
		new Thread(r).start();
	}
	// End:commit online appointment

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acting only on ACTION_DOWN opens one dialog per touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View view = View.inflate(this, R.layout.datepicker_layout, null);
			final DatePicker datePicker = (DatePicker)view.findViewById(R.id.date_picker); 
			builder.setView(view);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// The picker starts at today's date. No change listener is needed, because the value
			// is read when the user confirms.
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
			
			// Only the most recently built date field gets the title and confirm button; the
			// dialog is created and shown either way.
			if (v.getId() == datePickerEdit.getId()) {
				int inType = datePickerEdit.getInputType(); // backup the input type
				datePickerEdit.setInputType(InputType.TYPE_NULL);   // disable soft input
				datePickerEdit.onTouchEvent(event);                 // call native handler
				datePickerEdit.setInputType(inType);                // restore input type
				// Moves the cursor to the end of the existing text.
				datePickerEdit.setSelection(datePickerEdit.getText().length());
				builder.setTitle(getResources().getString(R.string.choose_date));
				
				builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						StringBuffer sb = new StringBuffer();
						// getMonth() is zero-based, hence the +1. Month and day are padded to two
						// digits, so month index 0 and day 5 print as 01 and 05.
						sb.append(String.format("%d年%02d月%02d日", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
						datePickerEdit.setText(sb);
						dialog.cancel();
					}

				});

			}
			Dialog dialog = builder.create();
			dialog.show();
		}
		
		// Returning false leaves the event unconsumed, so the field's own handlers still receive
		// it.
		return false;
	}
	
}
