/*
 * A background Runnable posts the page query through Connection.postDataSerial, parses the reply
 * and passes it to a Handler on the UI thread. The Handler rebuilds or extends mDataSrcs, then
 * closes the loading dialog and the refresh spinner. A pull-down restarts at page 1; a pull-up
 * asks for the next page until isfinish is set. The download thread and the UI thread both read
 * and adjust page_loade_number and isfinish.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.QueryCollectionPagingReBean;
import com.melvitia.comm.bean.QueryCollectionPagingRspListBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.HealthNews;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: 分页 (每页 10 条) 列出收藏的文章, 点一条打开文章详情, 返回时用带回的文章替换同 zsid 的一条.
 */
public class MyCollectionActivity extends NetCommonActivity implements View.OnClickListener {
	/**
	 * Message codes sent from DownloadThreadRunable to MyCollectionHandler: ADD_ITEM_TO_LIST
	 * replaces the list, MORE_ITEM_TO_LIST_FINISH appends, RELASH_FAIL shows an error.
	 */
	public static final int ADD_ITEM_TO_LIST = 0;
	public static final int RELASH_FAIL = 1;
	public static final int MORE_ITEM_TO_LIST_FINISH = 2;
	LoadingDialog dialog;
	private Connection m_Connection;
	private DownloadThreadRunable m_DownloadThreadRunable;
	private MyCollectionHandler mHandler;
	private List<HealthNews> mDataSrcs = new ArrayList<HealthNews>();
	private PullToRefreshListView listview;
	private MyListViewAdapter mAdapter;
	/**
	 * Page last requested, starting at 1; moved back by one after a failed later page or a short
	 * later page.
	 */
	private int page_loade_number = 1;
	/**
	 * Set once a page returns fewer than Constants.PAGE_SIZE items; a pull-up then only ends the
	 * spinner and shows a toast.
	 */
	private boolean isfinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		Button buttonRight = (Button) relativeLayoutTop.findViewById(R.id.buttonRight);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.INVISIBLE);
		imgBtnBack.setOnClickListener(this);
		txtViewcenter.setText("我的收藏");
		listview = (PullToRefreshListView) findViewById(R.id.my_collection_list);
		PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(listview);
		listview.setOnRefreshListener(new MyListViewListener());
		mAdapter = new MyListViewAdapter();
		listview.setAdapter(mAdapter);
		m_Connection = Connection.getConnection();
		m_DownloadThreadRunable = new DownloadThreadRunable();
		mHandler = new MyCollectionHandler();
		dialog = new LoadingDialog(this);
		// The first load runs on a worker thread; the handler closes this dialog whatever the
		// outcome.
		dialog.show();
		new Thread(m_DownloadThreadRunable).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one used when a row opens DetailsActivity; the returned
		// article replaces the first entry with the same zsid, so changes made there show here.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			HealthNews m_HealthNews = (HealthNews) data.getSerializableExtra("news");
			for (int i = 0; i < mDataSrcs.size(); i++) {
				if (mDataSrcs.get(i).zsid == m_HealthNews.zsid) {
					mDataSrcs.set(i, m_HealthNews);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyListViewListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Resetting to 1 makes the reply go out as ADD_ITEM_TO_LIST, which clears the list
			// before adding.
			page_loade_number = 1;
			new Thread(m_DownloadThreadRunable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			if (!isfinish) {
				// The increment happens before the thread runs, so the request uses the new
				// number; the handler undoes it if the request fails.
				page_loade_number++;
				new Thread(m_DownloadThreadRunable).start();
			} else {
				listview.onRefreshComplete();
				ToastUtil.showToast(MyCollectionActivity.this, R.string.data_no_more);
			}
		}
	}

	class DownloadThreadRunable implements Runnable {

		@Override
		public void run() {
			SystemClock.sleep(500);
			QueryCollectionPagingReBean reBean = new QueryCollectionPagingReBean();
			reBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
			reBean.token = Constants.m_user_infor.m_userifor.gettoken();
			// The page number is read here, when the thread runs, so it reflects the latest pull.
			String page_query = String.format(Constants.COLLECTION_KNOWLEDGE_PAGE_QUERY, page_loade_number, Constants.PAGE_SIZE);
			String result = m_Connection.postDataSerial(new RequestBean(reBean.toJsonString(),
					this.getClass().getName(), Constants.MARK_COLLECTION_KNOWLEDGE_PAGE_QUERY), page_query);
			if (result == null) {
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			QueryCollectionPagingRspListBean rsp;
			try {
				rsp = BaseRspBean.fromJson(result, QueryCollectionPagingRspListBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			if (rsp == null) {
				mHandler.sendEmptyMessage(RELASH_FAIL);
				return;
			}
			switch (rsp.getcode().charAt(0)) {
			case '1':
				if (rsp.results == null) {
					mHandler.sendEmptyMessage(RELASH_FAIL);
					return;
				}
				Message msg = mHandler.obtainMessage();
				// 第 1 页替换列表, 之后的页追加; 不满 10 条即为最后一页
				if (page_loade_number == 1) {
					msg.what = ADD_ITEM_TO_LIST;
					isfinish = rsp.results.size() < Constants.PAGE_SIZE;
				} else {
					if (rsp.results.size() < Constants.PAGE_SIZE) {
						// Example: pages 1 and 2 were full and page 3 returns 4 items. Those items
						// are still appended, the number goes back to 2, and isfinish blocks
						// further pull-ups until a pull-down.
						page_loade_number--;
						isfinish = true;
					} else {
						isfinish = false;
					}
					msg.what = MORE_ITEM_TO_LIST_FINISH;
				}
				msg.obj = rsp;
				mHandler.sendMessage(msg);
				return;
			case '0':
				// An expired token ("01") calls tokenisInvalid and then falls through to default,
				// so the failure message is still sent; other codes only send the failure.
				if (rsp.getcode().equals("01")) {
					tokenisInvalid();
				}
			default:
				mHandler.sendEmptyMessage(RELASH_FAIL);
			}
		}
	}

	/**
	 * Created on the UI thread in onCreate, so handleMessage runs there, and it is where network
	 * replies change mDataSrcs.
	 */
	class MyCollectionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RELASH_FAIL:
				// Undoes the pull-up increment so the failed page is asked for again: page 3
				// fails, the number returns to 2, and the next pull-up requests 3.
				if (page_loade_number > 1) {
					page_loade_number--;
				}
				ToastUtil.showToast(MyCollectionActivity.this, R.string.obtain_data_fail);
				break;
			case ADD_ITEM_TO_LIST:
				// No break: after clearing, control falls into the append code, so page 1 replaces
				// the list and later pages add to it.
				mDataSrcs.clear();
			case MORE_ITEM_TO_LIST_FINISH:
				QueryCollectionPagingRspListBean rsp = (QueryCollectionPagingRspListBean) msg.obj;
				for (QueryCollectionPagingRspListBean.QueryyCollectionPagingRspBean temp : rsp.results) {
					HealthNews news = new HealthNews();
					news.zsid = temp.zsid;
					news.Link_address = temp.nrdz;
					news.mianpicadress = temp.sltdz;
					news.textofmain = temp.gjz;
					news.headtext = temp.bt;
					news.time = temp.sj;
					news.scid = temp.scid;
					news.dzid = temp.dzid;
					mDataSrcs.add(news);
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Runs for every message, so both the initial dialog and the pull spinner always
			// close.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			listview.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBtnBack) {
			onBackPressed();
		}
	}

	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataSrcs.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataSrcs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and reused; the texts and the click listener are rebound
				// on each call, so a recycled row shows and opens its new position.
				convertView = View.inflate(MyCollectionActivity.this, R.layout.listviews_collection_knowlege, null);
			}
			((TextView) convertView.findViewById(R.id.new_text_main)).setText(mDataSrcs.get(position).headtext);
			((TextView) convertView.findViewById(R.id.new_text_time)).setText(mDataSrcs.get(position).time);
			// 与 Fragment2 一样打开文章详情, 请求码 1
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCollectionActivity.this, DetailsActivity.class);
					intent.putExtra("mianpicadress", mDataSrcs.get(position).mianpicadress);
					intent.putExtra("news", mDataSrcs.get(position));
					startActivityForResult(intent, 1);
				}
			});
			return convertView;
		}
	}
}
