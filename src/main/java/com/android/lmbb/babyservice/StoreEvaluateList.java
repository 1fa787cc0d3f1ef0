/*
 * Shows the shared list of evaluations for one store, with pull-to-refresh and paged load-more.
 * onCreate reads the store id and two score texts from the intent extras and requests the first
 * page. Each reply comes back through mHandler: code 0 replaces the list and adapter, and code 1
 * appends a further page. All requests share currentMap, and only the page key changes between
 * them. The paging values from each successful reply decide whether load-more stays enabled.
 */
package com.android.lmbb.babyservice;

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
import com.android.lmbb.listviewadapter.StoreEvaluateListAdapter;
import com.android.lmbb.util.Tools;
import com.android.lmbb.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 所有商家都使用同一个评价列表
 */
public class StoreEvaluateList  extends Activity
    implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

    /**
     * Read from the "store_id" extra and sent as the store filter on every request.
     */
    private String mStoreId;
    private String mGoodId;


    private XListView mListView;

    private ImageButton mCancel;


    /**
     * A new helper is built for each request. The code passed (0 for a full load, 1 for a further
     * page) matches the cases in mHandler.
     */
    private MyAsyncTaskGetHelper myAsync;
    /**
     * The adapter is given this same list, so appending to it and calling notifyDataSetChanged
     * updates the view without a new adapter.
     */
    private ArrayList<HashMap<String, Object>> items;
    private StoreEvaluateListAdapter mAdapter;
    private Map<String, Object> currentMap;
    /**
     * count, currentPage and pagePer hold the strings from the last successful reply. onLoadMore
     * parses currentPage as an int.
     */
    private String count = "";
    private String currentPage = "";
    private String pagePer = "";

    private String lastUpdateTime = "";
    private TextView totalScore;
    private TextView detailScore;


    private ProgressDialog progDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_evaluate_list);
        // Shown once before the first request and dismissed by whichever update method handles a
        // reply.
        progDialog = new ProgressDialog(this);
        mCancel = (ImageButton)findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        totalScore = (TextView)findViewById(R.id.total_score);
        detailScore = (TextView)findViewById(R.id.detail_score);
        items = new ArrayList<HashMap<String , Object>>();

        mListView = (XListView)findViewById(R.id.xListView);

        // load-more waits for a reply that tells of more pages
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);
        lastUpdateTime = Tools.formatJAVATime(String
            .valueOf(System.currentTimeMillis()));
        //获取商家ID
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras: store_id here, and total_score and detail_score
        // below.
        mStoreId = bundle.getString("store_id");

        progDialog.show();
        //获取评价列表，异步获取数据
        currentMap = new HashMap<String, Object>();
        currentMap.put("method", "chnyuesao.store.comment.items.get");
        currentMap.put("BaobaoStoreComment__store_id", mStoreId);
        // The reply's page_per, not this value, is used in the paging arithmetic.
        currentMap.put("BaobaoStoreComment__pageSize", "10");
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());

        //星级评定
        totalScore.setText(bundle.getString("total_score"));
        detailScore.setText(bundle.getString("detail_score"));

    }

    /**
     * Handles code 0 (first load and refresh). It builds a new adapter over the reply's list, so a
     * refresh drops pages appended earlier.
     */
    private void updateStoreEvaList( String respMsg)
    {
        lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
        progDialog.dismiss();
        // Runs before parsing, so the refresh header also stops when the reply reports failure.
        onLoad();
        Map<String, Object> map = Tools.parseStoreEvaluateList(respMsg);
        boolean done = (Boolean) map.get("done");
        // When done is false, the reply's msg is shown as a toast and the list is left as it was.
        if (done)
        {
            items = (ArrayList<HashMap<String, Object>>) map.get("list");
            count = map.get("count").toString();
            currentPage = map.get("curr_page").toString();
            pagePer = map.get("page_per").toString();
            mAdapter = new StoreEvaluateListAdapter(this , items);
            mListView.setAdapter(mAdapter);
            if(Integer.parseInt(count) <= 0)
            {
                mListView.setPullLoadEnable(false);
            }
            else
            {
                // Both values are divided as doubles so the ceiling rounds up. For example, count
                // 23 and pagePer 10 give 3 pages: page 2 keeps load-more on, and page 3 turns it
                // off.
                double pageCount = Math.ceil(Double.parseDouble(count)
                                             / Double.parseDouble(pagePer));
                if(Double.parseDouble(currentPage) < pageCount)
                {
                    mListView.setPullLoadEnable(true);
                }
                else
                {
                    mListView.setPullLoadEnable(false);
                }
            }
        }
        else
        {
            String msg = map.get("msg").toString();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles code 1. Load-more is only enabled after a successful full load, so mAdapter is
     * already set here.
     */
    private void updateListViewAdd(String respStr)
    {
        lastUpdateTime = Tools.formatJAVATime(String.valueOf(System.currentTimeMillis()));
        progDialog.dismiss();
        onLoad();
        Map<String, Object> map = Tools.parseStoreEvaluateList(respStr);
        boolean done = (Boolean) map.get("done");
        if (done)
        {
            ArrayList<HashMap<String, Object>> moreItems = (ArrayList<HashMap<String, Object>>) map
                .get("list");
            count = map.get("count").toString();
            currentPage = map.get("curr_page").toString();
            pagePer = map.get("page_per").toString();
            items.addAll(moreItems);
            mAdapter.notifyDataSetChanged();
            if(Integer.parseInt(count) <= 0)
            {
                mListView.setPullLoadEnable(false);
            }
            else
            {
                double pageCount = Math.ceil(Double.parseDouble(count)
                                             / Double.parseDouble(pagePer));
                if(Double.parseDouble(currentPage) < pageCount)
                {
                    mListView.setPullLoadEnable(true);
                }
                else
                {
                    mListView.setPullLoadEnable(false);
                }
            }
        }
        else
        {
            String msg = map.get("msg").toString();
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends both the refresh and the load-more animation, whichever one started the request.
     */
    private void onLoad()
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(lastUpdateTime);
    }

    @Override
    public void onRefresh()
    {
        // Drops the page number so the request matches the first one made in onCreate.
        currentMap.remove("BaobaoStoreComment__page");
        myAsync = new MyAsyncTaskGetHelper(mHandler, 0, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());
    }

    @Override
    public void onLoadMore()
    {
        // Asks for the page after the last one received; for example, currentPage "2" requests
        // page 3.
        currentMap.put("BaobaoStoreComment__page", String.valueOf(Integer
            .parseInt(currentPage) + 1));
        myAsync = new MyAsyncTaskGetHelper(mHandler, 1, this);
        myAsync.execute(Tools.getRequestUrl(currentMap).toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }


    /**
     * Runs on the main thread. msg.obj carries the reply text, and codes other than 0 and 1 are
     * ignored.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                {
                    String respMsg = msg.obj.toString();
                    updateStoreEvaList(respMsg);
                    break;
                }
                case 1:
                {
                    String respMsg  = msg.obj.toString();
                    updateListViewAdd(respMsg);
                    break;
                }
                default:
                    break;
            }
        }
    };
}
