/*
 * Shows the logged-in user's medals in a pull-to-refresh grid, loading them from the server one
 * page at a time. Each load runs the shared DownloadThreadRunable on a new thread. That thread
 * posts the request with the stored token and user id, parses the reply and sends one of three
 * message codes to Medal_Handler, which changes mDatas and refreshes the adapter on the thread
 * that created it. The first load starts from initView behind a loading dialog. Pull-down asks for
 * page 1 and replaces the list, and pull-up asks for the next page and appends it unless isfinish
 * is set. page_loade_number and isfinish are read and written by the listener, the worker thread
 * and the handler.
 */
package com.melvitia.wbaobei.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.GloryWall_MedalReBean;
import com.melvitia.comm.bean.GloryWall_MedalRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshGridView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.ImageUtils;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MedalFragment extends NetCommonFragment{

    private View view;
    /**
     * Only the handler's message cases add to or clear this list, and the adapter reads it for
     * every cell.
     */
    private List<GloryWall_MedalRspBean.Medal> mDatas = new ArrayList<>();
    private GoogleCardsAdapter mGoogleCardsAdapter;
    private PullToRefreshGridView gridview;
    LoadingDialog dialog;

    private Connection m_Connection;

    /**
     * A single Runnable instance is reused, and each load wraps it in a new Thread, so every load
     * reads the current page_loade_number when it runs.
     */
    private DownloadThreadRunable m_DownloadThreadRunable;
    /**
     * It is created in initView, which runs from onCreateView, so its messages are handled on the
     * UI thread where the adapter and grid may be touched.
     */
    private Medal_Handler m_Medal_Handler;

    /**
     * This is the 1-based page the next request asks for. Pull-down resets it to 1 and pull-up
     * increments it. It is stepped back when a later page comes back short or fails to load.
     */
    private int page_loade_number = 1;

    /**
     * This is set on the worker thread when a reply holds fewer than 10 medals. While it is true,
     * pull-up shows a "no more data" toast instead of starting a request.
     */
    private boolean isfinish = false;

    /**
     * These are the message codes the worker thread sends to Medal_Handler: replace the list,
     * report failure, or append a later page.
     */
    public static final int ADD_ITEM_TO_LIST = 0;
    public static final int RELASH_FAIL = 1;
    public static final int MORE_ITEM_TO_LIST_FINISH = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载fragment_medal对应的view
        view = inflater.inflate(R.layout.fragment_medal, container, false);
        // initView needs the inflated view to find the grid, so it must run after inflation.
        initView();
        return view;
    }

    private void initView() {
        m_DownloadThreadRunable = new DownloadThreadRunable(this);
        m_Medal_Handler = new Medal_Handler(this);

        m_Connection = Connection.getConnection();
        // 得到PullToRefreshGridView对象
        gridview = (PullToRefreshGridView) view.findViewById(R.id.medal_gridview);
        PullToRefreshChangeFontAddDate.PullToRefreshChangeGridView(gridview);
        // 设置刷新监听
        gridview.setOnRefreshListener(new MyMedalGridViewListener());
        // 新建GoogleCardsAdapter对象
        mGoogleCardsAdapter = new GoogleCardsAdapter();
        // 把adapter放进adapterview
        gridview.setAdapter(mGoogleCardsAdapter);

        // The dialog stays up until the handler handles its first message, and every case
        // dismisses it if it is still showing.
        dialog = new LoadingDialog(getActivity());
        dialog.show();

        // Starts the first load for page 1 at once, without waiting for a pull gesture.
        new Thread(m_DownloadThreadRunable).start();
    }



    // 勋章条目的控件缓存
    class MedalHolder {
        ImageView icon;
        TextView text;
        RelativeLayout medal_rl;
    }

    class GoogleCardsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas == null ? null : mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MedalHolder holder;
            if (convertView == null) {
                holder = new MedalHolder();
                convertView = View.inflate(getActivity(), R.layout.item_medal_fragment, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_medal_icon);
                holder.text = (TextView) convertView.findViewById(R.id.item_medal_text);
                holder.medal_rl = (RelativeLayout) convertView.findViewById(R.id.item_medal_fragement_mask_rl);
                convertView.setTag(holder);
            } else {
                holder = (MedalHolder) convertView.getTag();
            }
            // A medal whose hd equals 1 hides the mask layout. Any other value shows it.
            if(mDatas.get(position).hd == 1) {
                holder.medal_rl.setVisibility(View.GONE);
            } else {
                holder.medal_rl.setVisibility(View.VISIBLE);
            }
            // The drawable is looked up by name, so a medal with xzbh 7 uses the resource named
            // "xunzang_7".
            holder.icon.setImageResource(ImageUtils.getResource("xunzang_"+mDatas.get(position).xzbh, getActivity()));
            holder.text.setText(mDatas.get(position).xzmc);

            return convertView;
        }
    }

    // 下拉刷新、上拉加载更多
    class MyMedalGridViewListener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Pull-down always restarts from page 1, and its reply is handled by ADD_ITEM_TO_LIST,
            // which clears the list first.
            page_loade_number = 1;
            new Thread(m_DownloadThreadRunable).start();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            if(!isfinish) {
                // The counter moves before the thread starts, because run() reads it to build the
                // query.
                page_loade_number++;
                new Thread(m_DownloadThreadRunable).start();
            } else {
                ToastUtil.showToast(getActivity(), R.string.data_no_more);
            }
        }
    }

    class DownloadThreadRunable implements Runnable{

        MedalFragment m_Fragment2;

        DownloadThreadRunable(MedalFragment fragment2) {
            m_Fragment2 = fragment2;
        }

        @Override
        public void run() {
            // Waits 500 ms on the worker thread before it sends the request.
            SystemClock.sleep(500);
            int result_num = -1;
            GloryWall_MedalReBean m_query_Bean = new GloryWall_MedalReBean();
            m_query_Bean.token = Constants.m_user_infor.m_userifor.gettoken();
            m_query_Bean.yhid = Constants.m_user_infor.m_userifor.getyhid();

            // The page size is fixed at 20. For page 2 the path is
            // "users/yhxz?page=2&per_page=20".
            String page_query= String.format("users/yhxz?page=%d&per_page=%d", page_loade_number, 20);

            String result=m_Connection.postDataSerial(new RequestBean(m_query_Bean.toJsonString(),this.getClass().getName(),Constants.MARK_GLORYWALL_MEDAL),page_query);
            // A null reply from the connection is treated as a failed load.
            if(result==null){
                m_Fragment2.m_Medal_Handler.sendEmptyMessage(RELASH_FAIL);
            }else{                //解析返回的勋章数据
                GloryWall_MedalRspBean rspBean;
                try {
                    rspBean =BaseRspBean.fromJson(result,GloryWall_MedalRspBean.class);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    m_Fragment2.m_Medal_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
                if(rspBean==null){
                    m_Fragment2.m_Medal_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }

                // Only the first character of the code picks the branch. '1' marks success. '0' is
                // a failure, and "01" also calls tokenisInvalid(). Any other character leaves
                // result_num at -1, which also ends as a failure.
                switch(rspBean.getcode().charAt(0)){
                    case '0':
                        if(rspBean.getcode().equals("01")){
                            tokenisInvalid();
                        }
                        break;
                    case '1':
                        result_num=1;
                        break;
                }

                //数据网络异常
                if(result_num==-1){
                    m_Fragment2.m_Medal_Handler.sendEmptyMessage(RELASH_FAIL);
                }
                else{//有返回数据
                    if(rspBean.results==null){
                        m_Fragment2.m_Medal_Handler.sendEmptyMessage(RELASH_FAIL);
                        return;
                    }
                    Message msg1=m_Fragment2.m_Medal_Handler.obtainMessage();
                    // Page 1 replaces the whole list. Fewer than 10 results marks the data as
                    // finished, and 10 or more allows pull-up again.
                    if (page_loade_number == 1) {
                        msg1.what = ADD_ITEM_TO_LIST;
                        if(rspBean.results.size() < 10) {
                            isfinish = true;
                        } else {
                            isfinish = false;
                        }
                    } else {
                        // A later page that comes back short rolls the counter back. For example,
                        // if page 3 returns 4 medals, the counter returns to 2 and isfinish
                        // becomes true. Those 4 medals are still appended.
                        if(rspBean.results.size() < 10) {
                            page_loade_number = page_loade_number - 1;
                            isfinish = true;
                        } else {
                            isfinish = false;
                        }
                        msg1.what=MORE_ITEM_TO_LIST_FINISH;

                    }

                    // The parsed reply goes to the handler, so the list is changed only on the UI
                    // thread.
                    msg1.obj=rspBean;
                    m_Fragment2.m_Medal_Handler.sendMessage(msg1);
                }
            }
        }
    }

    class Medal_Handler extends Handler {
        public MedalFragment m_Activity;
        Medal_Handler(MedalFragment activity){
            m_Activity=activity;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case ADD_ITEM_TO_LIST:
                    // Clearing the list first makes a repeated pull-down replace the old medals
                    // instead of adding to them.
                    mDatas.clear();
                    GloryWall_MedalRspBean m_achievement = (GloryWall_MedalRspBean)msg.obj;
                    for(GloryWall_MedalRspBean.Medal temp:m_achievement.results) {
                        mDatas.add(temp);
                    }
                    // 通知界面更新
                    mGoogleCardsAdapter.notifyDataSetChanged();

                    // Ends the pull animation in every case, including the first load when no
                    // gesture started it.
                    gridview.onRefreshComplete();
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    break;

                case RELASH_FAIL:
                    // A failure keeps the medals already shown and reports the error. A failed
                    // later page steps the counter back so the next pull-up asks for it again.
                    if (page_loade_number > 1) {
                        page_loade_number--;
                    }
                    ToastUtil.showToast(getActivity(), R.string.obtain_data_fail);
                    gridview.onRefreshComplete();
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                case MORE_ITEM_TO_LIST_FINISH:
                    GloryWall_MedalRspBean m_achievement_more = (GloryWall_MedalRspBean)msg.obj;
                    // Medals from a later page go after those already shown, and the list is not
                    // checked for duplicates.
                    mDatas.addAll(m_achievement_more.results);

                    // 刷新列表
                    mGoogleCardsAdapter.notifyDataSetChanged();

                    gridview.onRefreshComplete();
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }



}
