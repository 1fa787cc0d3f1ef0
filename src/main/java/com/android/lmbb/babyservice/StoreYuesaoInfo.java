package com.android.lmbb.babyservice;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.HashMap;

/**
 * Goods detail of a maternity nurse (category "1"): StoreServiceInfo with the yuesao layout, whose
 * attributes are yuesao_attribute rows and which also shows the price unit and her schedule.
 */
public class StoreYuesaoInfo extends StoreServiceInfo {

	@Override
	protected int getLayoutId() {
		return R.layout.store_yuesao_info;
	}

	@Override
	protected void findDetailViews() {
		infoView = findViewById(R.id.yuesao_info_layout);
		nameText = (TextView) findViewById(R.id.yuesao_name);
		attriLayout = (LinearLayout) findViewById(R.id.yuesao_attri);
		descriptionText = (TextView) findViewById(R.id.service_descript);
		evaluateView = findViewById(R.id.evaluate_layout);
	}

	@Override
	protected View newAttributeRow(String name, String value) {
		View row = getLayoutInflater().inflate(R.layout.yuesao_attribute, attriLayout, false);
		((TextView) row.findViewById(R.id.attribute_name)).setText(name);
		((TextView) row.findViewById(R.id.attribute_value)).setText(value);
		return row;
	}

	@Override
	protected void showGoods(HashMap<String, Object> goodsMap) {
		super.showGoods(goodsMap);
		// A nurse without a fixed price is negotiated with the store, so no unit goes with it.
		if (Double.parseDouble(goodsMap.get("price").toString()) == 0) {
			priceText.setText(getResources().getString(R.string.price_negotiable));
		} else {
			((TextView) findViewById(R.id.price_unit)).setText(goodsMap.get("price_unit").toString());
		}
		((TextView) findViewById(R.id.schedule)).setText(goodsMap.get("schedule").toString());
	}
}
