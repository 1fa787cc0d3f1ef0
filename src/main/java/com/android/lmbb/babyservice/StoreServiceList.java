/*
 * Shows a pull-to-refresh list of goods fetched with the chnyuesao.goods.items.get method,
 * filtered by whichever intent extra started the activity. onCreate fills currentMap, the request
 * parameter map that every later request reuses, and sends the first request. Each later filter,
 * sort, region choice, refresh and load-more edits that map and sends it again through
 * MyAsyncTaskGetHelper, and the replies come back to mHandler under a numeric code. Fresh results
 * replace the list, load-more results are appended to it, and both paths use count, curr_page and
 * page_per to decide whether another page can be loaded. For some modes a separate attribute
 * request builds the filter, region and sort tabs of an ExpandTabView.
 */
package com.android.lmbb.babyservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lmbb.R;
import com.android.lmbb.listviewadapter.ServiceListAdapter;
import com.android.lmbb.main.LmbbApplication;
import com.android.lmbb.objects.ServiceCategory;
import com.android.lmbb.popupwindow.ExpandTabView;
import com.android.lmbb.popupwindow.ViewCategory;
import com.android.lmbb.popupwindow.ViewLeft;
import com.android.lmbb.popupwindow.ViewRight;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class StoreServiceList extends Activity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    /**
     * Rows behind the adapter. A fresh load replaces this list and load-more appends to it.
     * onItemClick reads it at the list position minus 1.
     */
    private ArrayList<HashMap<String, Object>> items;
    private ServiceListAdapter adapter;
    private XListView mListView;
    /**
     * Because this field is static, every instance of this activity shares one reference, and each
     * onCreate overwrites it.
     */
    public static ProgressBar progressBar;
    /**
     * Holds the task sent by onCreate, onRefresh, onLoadMore and the region, sort and category
     * handlers. The attribute request and launchChoose use local tasks instead, so those tasks are
     * never stored here.
     */
    private MyAsyncTaskGetHelper myAsync;
    private Bundle mBundle;
    /**
     * These strings come from the last successful list response, and currentPage stays null until
     * the first success. onLoadMore parses currentPage, so load-more must stay disabled until a
     * successful reply has set it.
     */
    private String count, currentPage, pagePer;
    /**
     * Keys stay in this map between requests, so filters, region and sort combine until something
     * removes or overwrites them. Only BaobaoGoods__page is dropped whenever a request should
     * start again at page one.
     */
    private Map<String, Object> currentMap;
    private LmbbApplication app;

    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ViewCategory viewCategory;
    private ViewLeft viewLeft;
    private ViewRight viewSort;

    private ExpandTabView expandTabView;
    /**
     * Holds the region label applied last. Choosing the same label again sends no request.
     */
    private String currentRegionName = "全部地区";
    private ArrayList<String> parentRegionName = new ArrayList<String>();
    private SparseArray<LinkedList<String>> childrenRegionName = new SparseArray<LinkedList<String>>();
    private HashMap<String, String> regionInitMap = new HashMap<String, String>();
    /**
     * parent, childrenKey and childrenValue start empty and are replaced only when an attribute
     * reply succeeds. After a failed reply, ViewCategory is built from these empty defaults.
     */
    private ArrayList<String> parent = new ArrayList<String>();
    private SparseArray<LinkedList<String>> childrenKey = new SparseArray<LinkedList<String>>();
    private SparseArray<LinkedList<String>> childrenValue = new SparseArray<LinkedList<String>>();
    /**
     * An empty cateID (recommend mode) is treated as id 0 by initView. Gift exchange sets "0".
     */
    private String cateID = "";
    private String latitude, longitude;

    private String storeID, coinCount;
    private boolean isRecommend = false;
    private boolean isCoupon = false;
    private boolean isGiftExchange = false;
    private ServiceCategory servCate;
    private TextView mTitleText;
    private View mTitleBar;
    private ImageButton mCancel;
    private TextView noDataText;
    /**
     * Shown as the list's last refresh time by onLoad.
     */
    private String lastUpdateTime = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_service_list);
        // Shares the progress bar through the static field.
        progressBar = (ProgressBar) findViewById(R.id.buffer);
        noDataText = (TextView) findViewById(R.id.empty_result);
        noDataText.setVisibility(View.GONE);
        mCancel = (ImageButton) findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        mTitleBar = findViewById(R.id.title_bar);
        mTitleText = (TextView) findViewById(R.id.title);

        // The region lists, region lookup map and location are read once from the application
        // object. launchChoose later puts the same latitude and longitude strings back into
        // currentMap.
        app = (LmbbApplication) getApplication();
        parentRegionName = app.getParentRegionName();
        childrenRegionName = app.getChildrenRegionName();
        regionInitMap = app.getRegionInitMap();
        latitude = String.valueOf(app.getLatitude());
        longitude = String.valueOf(app.getLongitude());

        items = new ArrayList<HashMap<String, Object>>();
        currentMap = new HashMap<String, Object>();
        currentMap.put("method", "chnyuesao.goods.items.get");
        currentMap.put("BaobaoGoods__latitude", latitude);
        currentMap.put("BaobaoGoods__longitude", longitude);
        // Requests ten rows per page, and the server's page_per value is what the paging maths
        // later uses.
        currentMap.put("BaobaoGoods__pageSize", "10");

        lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
                .currentTimeMillis()));

        // Only the first key found in this chain applies. For example, extras holding both
        // store_id and cate_id take the store branch, where cate_id only supplies the title and
        // category object and is not sent as a filter.
        mBundle = this.getIntent().getExtras();
        servCate = new ServiceCategory();

        if (mBundle.containsKey("collect_id")) {
            // The collect_id branch still reads store_id, so the caller must supply both keys.
            storeID = mBundle.getString("store_id");
            mTitleText.setText(getResources().getString(R.string.store_goods));
            currentMap.put("BaobaoGoods__store_id", storeID);

        } else if (mBundle.containsKey("store_id")) {
            storeID = mBundle.getString("store_id");
            cateID = mBundle.getString("cate_id");
            // The category object registered under cateID provides the title text.
            servCate = (ServiceCategory) app.getCategoryObjectMap().get(cateID);
            String type = servCate.getCateType();
            mTitleText.setText(type);
            currentMap.put("BaobaoGoods__store_id", storeID);
            currentMap.put("BaobaoGoods__order_by", "ratesum.desc");

        } else if (mBundle.containsKey("recommend_service")) {
            isRecommend = true;
            mTitleBar.setVisibility(View.GONE);
            currentMap.put("BaobaoGoods__is_marketing", "1");
        } else if (mBundle.containsKey("cate_id")) {
            cateID = mBundle.getString("cate_id");
            currentMap.put("BaobaoGoods__cate_id", cateID);
            currentMap.put("BaobaoGoods__order_by", "ratesum.desc");
            mTitleBar.setVisibility(View.GONE);
        } else if (mBundle.containsKey("activity_type")) {
            // An activity_type other than promotion or yuesao_appoint sets neither a title nor a
            // filter.
            if (mBundle.getString("activity_type").equals("promotion")) {
                mTitleText.setText(getResources().getString(
                        R.string.promotion_1_yuan));
                currentMap.put("BaobaoGoods__tejia", "panic_buying");

            } else if (mBundle.getString("activity_type").equals("yuesao_appoint")) {
                mTitleText.setText(getResources().getString(
                        R.string.promotion_yuesao_pre_pay));
                // isCoupon is passed to every ServiceListAdapter built later.
                isCoupon = true;
                currentMap.put("BaobaoGoods__type", "coupon");

            }
        } else if (mBundle.containsKey("coin_count")) {
            coinCount = mBundle.getString("coin_count");
            isGiftExchange = true;
            mTitleText.setText(getResources().getString(R.string.gift_exchange));
            // Gift items therefore carry cate_id "0" to the detail screen, which opens
            // StoreServiceInfo because the id is not "1".
            cateID = "0";
            currentMap.put("BaobaoGoods__coins_exchange", "1");
        }

        // Sent with code 0, so its reply reaches updateListView through mHandler case 0 and
        // replaces the list.
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());

        mListView = (XListView) findViewById(R.id.xListView);
        // load-more waits for a reply that tells of more pages
        mListView.setPullLoadEnable(false);
        // A pull-down refresh calls onRefresh, and pulling past the end calls onLoadMore once that
        // is enabled.
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);

        // The attribute request is skipped for keyword search, collection, activity and gift
        // lists. Those screens never build the tabs, so initView, initValue and initListener never
        // run for them.
        if (!mBundle.containsKey("search_by_keyword") && !mBundle.containsKey("collect_id")
                && !mBundle.containsKey("activity_type") && !isGiftExchange) {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("method", "chnyuesao.goods.attribute.items.get");
            // In recommend mode cateID is still empty here.
            map.put("BaobaoGoodsAttribute__cate_id", cateID);

            MyAsyncTaskGetHelper myAsync = new MyAsyncTaskGetHelper(mHandler,
                    3, this);
            // Sent with code 3, so its reply goes to updateCategoryItems.
            myAsync.execute(Tools.getRequestUrl(map).toString());
        }

    }

    private void cancelAsync() {
        // Only the task stored in myAsync is cancelled. The local tasks from onCreate and
        // launchChoose are not affected.
        myAsync.cancel(true);
    }

    /**
     * Joins the chosen attributes into "key;value," pairs. For example {5=12} becomes "5;12,".
     * HashMap gives no fixed order, so with several attributes the pair order can vary.
     */
    private void launchChoose(HashMap<String, String> map) {
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> it = map.keySet().iterator(); it.hasNext();) {
            String key = it.next().toString();
            String value = map.get(key).toString();
            sb.append(key).append(";").append(value).append(",");
        }

        // Only these keys are reset; region, distance and sort keys already in currentMap go along
        // with the attrs, and the list starts again at its first page.
        currentMap.put("method", "chnyuesao.goods.items.get");
        currentMap.remove("BaobaoGoods__page");
        currentMap.put("BaobaoGoods__cate_id", cateID);
        currentMap.put("BaobaoGoods__attrs", sb.toString());
        currentMap.put("BaobaoGoods__latitude", latitude);
        currentMap.put("BaobaoGoods__longitude", longitude);

        // Code 0 means the reply replaces the list instead of appending to it.
        MyAsyncTaskGetHelper myAsync = new MyAsyncTaskGetHelper(mHandler, 0,
                this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());
    }

    /**
     * Turns the attribute reply into the filter tab's data and then builds the tabs. On failure it
     * shows the server message and still builds the tabs from whatever data the fields already
     * hold.
     */
    private void updateCategoryItems(String respStr) {
        // cateID is passed along with the reply text to the parser.
        Map<String, Object> respMap = Tools.parseCateFieldList(respStr, cateID);

        boolean done = (Boolean) respMap.get("done");
        if (done) {
            ArrayList<String> list = (ArrayList<String>) respMap.get("list");
            parent = (ArrayList<String>) respMap.get("parent");
            childrenKey = (SparseArray<LinkedList<String>>) respMap
                    .get("children_key");
            childrenValue = (SparseArray<LinkedList<String>>) respMap
                    .get("children_value");

        } else {
            String msg = respMap.get("msg").toString();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
        // Order matters: initView creates the views, initValue adds them to expandTabView, and
        // initListener attaches to the views initView created.
        initView();
        initValue();
        initListener();

    }

    // from server, wrap raw string and update the ListView
    private void updateListView(String respStr) {
        // The time is recorded before the reply is checked, so failed loads also update the shown
        // refresh time.
        lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
                .currentTimeMillis()));
        progressBar.setVisibility(View.GONE);
        // Ends any refresh or load-more animation whichever request triggered this call.
        onLoad();

        // A network error leaves the current rows and paging state as they were and only shows the
        // error text.
        if (respStr.equals(getResources().getString(R.string.network_error_code))) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error));
        } else {
            Map<String, Object> respMap = Tools
                    .parseStoreServiceList(respStr);
            boolean done = (Boolean) respMap.get("done");
            if (done) {
                // items is replaced and a new adapter is built each time, so this path always
                // restarts the list.
                items = (ArrayList<HashMap<String, Object>>) respMap.get("list");
                count = respMap.get("count").toString();
                currentPage = respMap.get("curr_page").toString();
                pagePer = respMap.get("page_per").toString();
                adapter = new ServiceListAdapter(this, items,
                        isCoupon);
                mListView.setAdapter(adapter);
                
                // When the server reports zero or fewer goods, the empty text is shown and paging
                // is turned off.
                if (Integer.parseInt(count) <= 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    mListView.setPullLoadEnable(false);
                } else {
                    noDataText.setVisibility(View.GONE);
                    // Worked example: count 25 and page_per 10 give ceil(2.5) = 3 pages. curr_page
                    // 2 enables load-more, and curr_page 3 disables it.
                    double pageCount = Math.ceil(Double.parseDouble(count)
                            / Double.parseDouble(pagePer));
                    if (Double.parseDouble(currentPage) < pageCount) {
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }

            } else {
                // On a server failure the old rows stay, and load-more keeps its previous state.
                String msg = respMap.get("msg").toString();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    // from server, wrap raw string and append to the ListView
    private void updateListViewAdd(String respStr) {
        // Differs from updateListView in that it adds rows to the existing items and adapter. It
        // therefore needs a successful fresh load to have run first, and load-more is only enabled
        // after one has.
        lastUpdateTime = Tools.formatJAVATime(String.valueOf(System
                .currentTimeMillis()));
        progressBar.setVisibility(View.GONE);
        onLoad();

        if (respStr.equals(getResources().getString(R.string.network_error_code))) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error));
        } else {
            Map<String, Object> respMap = Tools
                    .parseStoreServiceList(respStr);
            boolean done = (Boolean) respMap.get("done");
            // The list is read before done is checked, but it is only used when done is true.
            ArrayList<HashMap<String, Object>> storeList = (ArrayList<HashMap<String, Object>>) respMap
                    .get("list");
            if (done) {
                count = respMap.get("count").toString();
                currentPage = respMap.get("curr_page").toString();
                pagePer = respMap.get("page_per").toString();
                // New rows are added to the end of items, so earlier rows keep their indexes for
                // onItemClick.
                items.addAll(storeList);
                adapter.notifyDataSetChanged();
                if (Integer.parseInt(count) <= 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    mListView.setPullLoadEnable(false);
                } else {
                    noDataText.setVisibility(View.GONE);
                    double pageCount = Math.ceil(Double.parseDouble(count)
                            / Double.parseDouble(pagePer));
                    // Uses the same page rule as a fresh load. For example, after appending page 3
                    // of 3, load-more is turned off.
                    if (Double.parseDouble(currentPage) < pageCount) {
                        mListView.setPullLoadEnable(true);
                    } else {
                        mListView.setPullLoadEnable(false);
                    }
                }

            } else {
                String msg = respMap.get("msg").toString();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Handles code 2 by storing the inner category ids and names on servCate. Network and server
     * failures are reported the same way as in the list handlers.
     */
    private void updateInnerCateList(String respMsg) {
        progressBar.setVisibility(View.GONE);
        onLoad();
        if (respMsg.equals(getResources().getString(R.string.network_error_code))) {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error));
        } else {
            Map<String, Object> respMap = Tools.parseInnerCateList(respMsg);
            boolean done = (Boolean) respMap.get("done");
            if (done) {
                servCate.setInnerCateId((String[]) respMap.get("inner_cate_id"));
                servCate.setInnerCateName((String[]) respMap
                        .get("inner_cate_name"));
            } else {
                String msg = respMap.get("msg").toString();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, so every update runs there and can touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 0, 1 and 3 match the codes given to the requests in this class: a fresh list,
            // an appended page and the attribute data.
            switch (msg.what) {
            case 0:
                String responseMsg = msg.obj.toString();
                updateListView(responseMsg);
                break;
            case 1:
                String responseMsgAdd = msg.obj.toString();
                updateListViewAdd(responseMsgAdd);
                break;
            case 2:
                String innerCateMsg = msg.obj.toString();
                updateInnerCateList(innerCateMsg);
                break;
            case 3:
                String attributeMsg = msg.obj.toString();
                updateCategoryItems(attributeMsg);
                break;
            case 4:
                // Unlike the other cases, case 4 carries a map of chosen attributes rather than a
                // response string.
                @SuppressWarnings("unchecked")
                HashMap<String, String> chosenAttrs = (HashMap<String, String>) msg.obj;
                launchChoose(chosenAttrs);
                break;
            }

        }
    };

    /**
     * Called at the start of every reply handler, whether the reply succeeded or not.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(lastUpdateTime);
    }

    @Override
    public void onRefresh() {
        // Without a page key the server returns the first page, and the reply comes back with code
        // 0 and restarts the list.
        currentMap.remove("BaobaoGoods__page");
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());

    }

    @Override
    public void onLoadMore() {

        // Asks for the page after the last successful response's curr_page. The page key stays in
        // currentMap until onRefresh, a filter or a sort removes it.
        currentMap.put("BaobaoGoods__page",
                String.valueOf(Integer.parseInt(currentPage) + 1));
        // Code 1 routes the reply to updateListViewAdd, which appends it.
        myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());

    }

    // 选项卡
    private static final int VIEW_LEFT_POSITION = 0;
    /**
     * These positions are fixed indexes in mViewArray. In category "1" mode the sort view takes
     * position 1, because that mode has no region tab.
     */
    private static final int VIEW_MIDDLE_POSITION = 1;
    private static final int VIEW_RIGHT_POSITION = 2;

    /**
     * Builds the three tab views from the current filter and region data. The sort view is picked
     * by category id.
     */
    private void initView() {

        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);

        // viewCategory gets mHandler and expandTabView rather than a listener.
        viewCategory = new ViewCategory(this, parent, childrenKey,
                childrenValue, mHandler, expandTabView);
        viewLeft = new ViewLeft(this, parentRegionName, childrenRegionName);

        // A list without a category (recommend mode) and any id not listed below get sort set 1.
        int id = cateID.equals("") ? 0 : Integer.parseInt(cateID);

        // 11, 27, 25, 29 and 43 get sort set 1; 24, 26, 1 and 2 and 23 get set 2.
        switch (id) {
        default:
        case 11:
        case 27:
        case 25:
        case 29:
        case 43:
            viewSort = new ViewRight(this, Tools.service_order_by_name_1,
                    Tools.service_order_by_id_1);
            break;
        case 24:
        case 26:
        case 1:
        case 2:
        case 23:
            viewSort = new ViewRight(this, Tools.service_order_by_name_2,
                    Tools.service_order_by_id_2);
            break;
        }

    }

    /**
     * Adds the tab views to mViewArray, which is never cleared. The tab indexes are only correct
     * if this runs once, and onCreate sends at most one attribute request.
     */
    private void initValue() {

        // Category "1" has no region tab. viewLeft is left out of mViewArray, so getPosition
        // returns -1 for it.
        if (cateID.equals("1")) {
            // 添加页卡视图
            mViewArray.add(viewCategory);
            mViewArray.add(viewSort);

            ArrayList<String> mTextArray = new ArrayList<String>();
            mTextArray.add("筛选");
            mTextArray.add("排序");
            expandTabView.setValue(mTextArray, mViewArray);
            expandTabView.setTitle("筛选", VIEW_LEFT_POSITION);
            // The sort tab's title starts as the sort view's current text.
            expandTabView.setTitle(viewSort.getShowText(), VIEW_MIDDLE_POSITION);
        } else {
            // 添加页卡视图
            mViewArray.add(viewCategory);
            mViewArray.add(viewLeft);
            mViewArray.add(viewSort);

            ArrayList<String> mTextArray = new ArrayList<String>();
            mTextArray.add("筛选");
            mTextArray.add("地区");
            mTextArray.add("排序");
            expandTabView.setValue(mTextArray, mViewArray);
            expandTabView.setTitle("筛选", VIEW_LEFT_POSITION);
            expandTabView.setTitle("地区", VIEW_MIDDLE_POSITION);
            expandTabView.setTitle(viewSort.getShowText(), VIEW_RIGHT_POSITION);
        }

    }

    /**
     * Only the sort and region views get listeners here. A choice in either one restarts the list.
     */
    private void initListener() {
        viewSort.setOnSelectListener(new ViewRight.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefreshSort(viewSort, distance, showText);
            }
        });

        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

            @Override
            public void getValue(String[] showText) {
                onRefreshLeft(viewLeft, showText);
            }
        });
    }

    /**
     * showText holds the chosen label, a parent index and a child index. Elements 1 and 2 must
     * parse as integers, or parseInt throws.
     */
    private void onRefreshLeft(View view, String[] showText) {
        expandTabView.onPressBack();
        // The position comes from mViewArray by identity. It is -1 when the view is not a tab, as
        // with viewLeft in category "1" mode.
        int position = getPosition(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText[0], position);
        }

        int parentIndex = Integer.parseInt(showText[1]);
        int childIndex = Integer.parseInt(showText[2]);

        // Only a region choice at the middle position changes the request. With position -1 no
        // case matches and nothing is sent.
        switch (position) {
        case VIEW_LEFT_POSITION:
            break;
        case VIEW_MIDDLE_POSITION:
            // Choosing the label that is already applied sends nothing.
            if (!showText[0].equals(currentRegionName)) {

                // parse regions; each choice clears district, street and distance before it
                // applies its own.
                currentMap.remove("BaobaoGoods__district");
                currentMap.remove("BaobaoGoods__street");
                currentMap.remove("BaobaoGoods__distance");
                // The four fixed distance labels map to distance values 500, 1000, 2000 and 5000,
                // which replace any district or street filter.
                if (showText[0].equals(getResources().getString(R.string._500))) {
                    currentMap.put("BaobaoGoods__distance", "500");
                }

                else if (showText[0].equals(getResources().getString(
                        R.string._1000))) {
                    Log.e("----------------------", "---- 1000 -----");
                    currentMap.put("BaobaoGoods__distance", "1000");
                }

                else if (showText[0].equals(getResources().getString(
                        R.string._2000))) {
                    currentMap.put("BaobaoGoods__distance", "2000");
                }

                else if (showText[0].equals(getResources().getString(
                        R.string._5000))) {
                    currentMap.put("BaobaoGoods__distance", "5000");
                }

                else if (!showText[0].equals(getResources().getString(
                        R.string.all_regions))) {
                    String regionID = regionInitMap.get(showText[0]);
                    Log.e("------ 其他地区 ------", showText[0] + "," + regionID);
                    currentMap.put("BaobaoGoods__street", regionID);
                    // A label found in parentRegionName is sent as a district instead of a street.
                    // For example, a parent label sends its id as BaobaoGoods__district with no
                    // street key.
                    for (int i = 0; i < parentRegionName.size(); i++) {
                        if (showText[0].equals(parentRegionName.get(i))) {
                            currentMap.put("BaobaoGoods__district", regionID);
                            currentMap.remove("BaobaoGoods__street");
                            break;
                        }
                    }
                }

                // The label is remembered before the reply arrives, so choosing it again while the
                // request is still running sends nothing.
                currentRegionName = showText[0];
                currentMap.remove("BaobaoGoods__page");
                myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
                myAsync.execute(Tools.getRequestUrl(currentMap).toString());
                progressBar.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            }
            break;
        case VIEW_RIGHT_POSITION:

            break;
        }

    }

    /**
     * Closes the popup and updates the tab title, then only shows a toast. No request is sent.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPosition(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
        Toast.makeText(this, showText, Toast.LENGTH_SHORT).show();
    }

    private void onRefreshCate(View view, String cateId, String cateName) {
        expandTabView.onPressBack();
        expandTabView.setTitle(cateName, VIEW_LEFT_POSITION);
        // "-1" removes the sub-category filter. Any other id replaces it. Either way the list
        // restarts at page one.
        if (cateId.equals("-1")) {
            currentMap.remove("BaobaoGoods__cate_id_1");
        } else {
            currentMap.put("BaobaoGoods__cate_id_1", cateId);
        }
        currentMap.remove("BaobaoGoods__page");
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());
        progressBar.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

    private void onRefreshSort(View view, String orderByID, String orderByName) {
        expandTabView.onPressBack();
        // The title goes to the sort view's current index, which is 1 or 2 depending on the tab
        // layout.
        expandTabView.setTitle(orderByName, getPosition(view));
        // The chosen order replaces any earlier one, including ratesum.desc set in onCreate.
        currentMap.put("BaobaoGoods__order_by", orderByID);
        currentMap.remove("BaobaoGoods__page");
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());
        progressBar.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

    /**
     * Compares by reference, so only the exact view objects stored by initValue match.
     */
    private int getPosition(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }

        return -1;

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
            long arg3) {
        // Tapping list position 3 reads items index 2. The row must hold goods_id, store_id and
        // brief, and also Boolean is_book and is_buy values.
        String goods_id = items.get(position - 1).get("goods_id").toString();
        String store_id = items.get(position - 1).get("store_id").toString();
        String brief = items.get(position - 1).get("brief").toString();
        boolean isBook = (Boolean) items.get(position - 1).get("is_book");
        boolean isBuy = (Boolean) items.get(position - 1).get("is_buy");

        Bundle bundle = new Bundle();

        // A gift row is always opened as buyable and not bookable. Its coin cost from the nested
        // coins_exchange map and the user's coinCount are passed along with it.
        if (isGiftExchange) {
            @SuppressWarnings("unchecked")
            String coin = ((HashMap<String, String>) items
                    .get(position - 1).get("coins_exchange")).get("coins")
                    .toString();
            isBook = false;
            isBuy = true;
            bundle.putString("coinCount", coinCount);
            bundle.putString("coin", coin);
        }

        bundle.putString("goods_id", goods_id);
        bundle.putString("store_id", store_id);
        bundle.putString("cate_id", cateID);
        bundle.putString("brief", brief);
        bundle.putBoolean("is_book", isBook);
        bundle.putBoolean("is_buy", isBuy);

        Intent intent = new Intent();

        // Only category "1" opens StoreYuesaoInfo. An empty id, "0" and every other id open
        // StoreServiceInfo.
        if (cateID.equals("1")) {
            intent.setClass(StoreServiceList.this, StoreYuesaoInfo.class);
        } else {
            intent.setClass(StoreServiceList.this, StoreServiceInfo.class);
        }

        intent.putExtras(bundle);
        startActivity(intent);

    }

}
