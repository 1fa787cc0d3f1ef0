/*
 * Button that acts as a drop-down for forms. A click builds a new untitled dialog from
 * formcustomspinner, fills its list from the adapter, and on a row click shows that row's text on
 * the button, closes the dialog and sends the text as the message object. setContext, setList,
 * setAdapter and setHandler must all be called before the first click, since onClick uses each
 * one, and the list must match the adapter row for row.
 */
package com.android.lmbb.myspinner;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.ArrayList;

/**
 * 表单用的下拉选择框：显示当前选项，点击后弹出选项列表（formcustomspinner），
 * 选中后显示该选项，并把它的文字作为消息（what由子类给出）发给Handler。
 */
public abstract class FormCustomSpinner extends Button implements View.OnClickListener {

	private Context context;
	private ArrayList<String> list;
	private ArrayAdapter<String> adapter;
	private Handler handler;
	private Dialog dialog;
	/**
	 * Message number given by the subclass; the chosen text is the message object.
	 */
	private final int what;
	private final int titleId;

	/**
	 * @param what 选中时发给Handler的消息号
	 * @param titleId 选项列表的标题
	 */
	protected FormCustomSpinner(Context context, AttributeSet attrs, int what, int titleId) {
		super(context, attrs);
		this.what = what;
		this.titleId = titleId;
		// The button listens to its own clicks, so callers should not replace this listener.
		setOnClickListener(this);
	}

	/** 弹出选项列表所用的Activity */
	public void setContext(Context context) {
		this.context = context;
	}

	/** 选项文字，与适配器的行一一对应 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/** 选项列表的适配器 */
	public void setAdapter(ArrayAdapter<String> adapter) {
		this.adapter = adapter;
	}

	/** 接收选中选项的Handler */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		// The dialog needs the context set through setContext; the one given to the constructor is
		// not used here.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.formcustomspinner);
		((TextView) dialog.findViewById(R.id.label)).setText(titleId);
		ListView listView = (ListView) dialog.findViewById(R.id.formcustomspinner_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Takes the text from list rather than the adapter, so both must share positions.
				String text = list.get(position);
				setText(text);
				dialog.dismiss();
				// Runs after dismiss, so the handler sees the dialog already closed and the button
				// showing the new choice.
				handler.sendMessage(handler.obtainMessage(what, text));
			}
		});
		dialog.show();
	}
}
