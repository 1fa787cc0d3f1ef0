package com.android.lmbb.babyservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.lmbb.R;
import com.android.lmbb.alipay.Keys;
import com.android.lmbb.util.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Confirms an order and pays it with Alipay (pay_type "3"). Started from the cart (extras good_name,
 * rec_id, pay_type) it first creates the order on the server; with buy_type "order_buy" the order is
 * given (good_name, total_price, order_sn, notify_url). A paid order is reported to the server and the
 * screen closes. Handler codes: 0 the created order, 1 Alipay's answer, 2 the paid report.
 */
public class AffirmOrder extends Activity implements View.OnClickListener {

	private ImageButton mCancel;
	private ProgressBar progressBar;
	private View orderInfoView;
	private TextView goodNameText;
	private TextView orderIDText;
	private TextView totalPriceText;
	/**
	 * Shows pay_success or pay_fail once Alipay has answered.
	 */
	private TextView payResultText;
	private Button payBtn;
	private ProgressDialog progDialog;

	private String goodName;
	private String recID;
	private String payType;
	private String orderSN;
	private String totalPrice;
	private String notifyUrl;

	private MyAsyncTaskGetHelper myAsync;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String responseMsg;
			switch (msg.what) {
			case 0:
				responseMsg = msg.obj.toString();
				updateOrder(responseMsg);
				break;
			case 1:
				responseMsg = msg.obj.toString();
				updatePayResult(responseMsg);
				break;
			case 2:
				responseMsg = msg.obj.toString();
				updatePaidReport(responseMsg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customers_affirm_order);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		orderInfoView = findViewById(R.id.order_info_layout);
		goodNameText = (TextView) findViewById(R.id.name_text);
		orderIDText = (TextView) findViewById(R.id.order_id_text);
		totalPriceText = (TextView) findViewById(R.id.total_price_text);
		payResultText = (TextView) findViewById(R.id.pay_success);

		mCancel = (ImageButton) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		// Enabled once the order number and total are known.
		payBtn = (Button) findViewById(R.id.pay);
		payBtn.setOnClickListener(this);

		progDialog = new ProgressDialog(this);

		Bundle bundle = getIntent().getExtras();
		goodName = bundle.getString("good_name");
		payType = bundle.getString("pay_type");
		// The cart joins several goods names with "|"; each is shown on its own line.
		goodNameText.setText(goodName.replace("|", "\n"));

		if ("order_buy".equals(bundle.getString("buy_type"))) {
			orderSN = bundle.getString("order_sn");
			totalPrice = bundle.getString("total_price");
			notifyUrl = bundle.getString("notify_url");
			showOrder();
		} else {
			// From the cart: the order is made from the chosen cart rows first.
			recID = bundle.getString("rec_id");
			orderInfoView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "order.info.item.add");
			map.put("OrderInfo__rec_id", recID);
			map.put("OrderInfo__pay_id", payType);
			myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
		}
	}

	private void showOrder() {
		orderIDText.setText(orderSN);
		totalPriceText.setText(Tools.formatPrice(totalPrice));
		orderInfoView.setVisibility(View.VISIBLE);
		payBtn.setEnabled(true);
	}

	private void updateOrder(String response) {
		progressBar.setVisibility(View.GONE);
		HashMap<String, Object> map = Tools.parseAffirmOrder(response);
		boolean done = (Boolean) map.get("done");
		if (done) {
			orderSN = map.get("order_sn").toString();
			totalPrice = map.get("order_amount").toString();
			notifyUrl = map.get("notify_url").toString();
			showOrder();
		} else {
			// No order was made, so the pay button stays disabled.
			orderInfoView.setVisibility(View.VISIBLE);
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.pay:
			pay();
			break;
		}
	}

	/**
	 * Alipay's pay() blocks until the payment ends, so it runs on its own thread and its answer comes
	 * back as message 1.
	 */
	private void pay() {
		payBtn.setEnabled(false);
		payResultText.setVisibility(View.GONE);
		progDialog.setMessage(getResources().getString(R.string.processing));
		progDialog.show();
		final String orderInfo = getOrderInfo();
		new Thread() {
			public void run() {
				PayTask payTask = new PayTask(AffirmOrder.this);
				String result = payTask.pay(orderInfo);
				mHandler.sendMessage(mHandler.obtainMessage(1, result));
			}
		}.start();
	}

	/**
	 * The order in Alipay's order-string form. It is sent unsigned: signing needs the merchant's RSA
	 * private key, and Keys.PRIVATE holds none.
	 */
	@SuppressWarnings("deprecation")
	private String getOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER).append("\"");
		sb.append("&seller_id=\"").append(Keys.DEFAULT_SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderSN).append("\"");
		sb.append("&subject=\"").append(goodName).append("\"");
		sb.append("&body=\"").append(goodName).append("\"");
		sb.append("&total_fee=\"").append(totalPrice).append("\"");
		sb.append("&notify_url=\"").append(URLEncoder.encode(notifyUrl)).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}

	/**
	 * Alipay answers "resultStatus={N};memo={...};result={...}", and N is 9000 only for a paid order.
	 * A paid order is reported to the server as message 2; otherwise the user may pay again.
	 */
	private void updatePayResult(String result) {
		progDialog.dismiss();
		payResultText.setVisibility(View.VISIBLE);
		if ("9000".equals(getResultStatus(result))) {
			payResultText.setText(R.string.pay_success);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "order.info.item.pay");
			map.put("OrderInfo__order_sn", orderSN);
			map.put("OrderInfo__pay_id", payType);
			myAsync = new MyAsyncTaskGetHelper(mHandler, 2, this);
			myAsync.execute(Tools.getRequestUrl(map).toString());
		} else {
			payResultText.setText(R.string.pay_fail);
			payBtn.setEnabled(true);
		}
	}

	private String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		return result.substring(start, result.indexOf("}", start));
	}

	/**
	 * Once the server has the order as paid the screen returns, and the cart or order screen behind
	 * it reloads in onResume. The pay button stays disabled either way, as the order is paid.
	 */
	private void updatePaidReport(String response) {
		HashMap<String, Object> map = Tools.parseAffirmOrder(response);
		boolean done = (Boolean) map.get("done");
		if (done) {
			Toast.makeText(this, getResources().getString(R.string.pay_success), Toast.LENGTH_LONG).show();
			finish();
		} else {
			String msg = map.get("msg").toString();
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
}
