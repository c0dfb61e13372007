/*
 * Shows one assessment classification as a paged, pull-to-refresh expandable list: each group is a
 * BabyHealthAssessTC whose zdlist holds the assessment entries shown as children. onResume,
 * changePgblx and the pull gestures set page_loade_number and start a new thread on the one shared
 * DownloadThreadRunable. That runnable posts the request and reports back through the handler with
 * ADD_ITEM_TO_LIST, ADD_ITEM_TO_LIST_LOADMORE or RELASH_FAIL. The handler then replaces or appends
 * mChildData, refreshes the adapter, expands groups with a nonzero wwcs and ends the refresh.
 * setInitData must run before a load, or every load reports failure. Tapping a child opens
 * HealthAssessMainActivity, directly when yl falls inside the synld range and otherwise only after
 * a confirm dialog.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyHealthAssessClassificationListRspBean;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean;
import com.melvitia.comm.bean.BabyHealthAssessReBean;
import com.melvitia.comm.bean.BabyHealthAssessTCRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.BabyHealthAssessListActivity;
import com.melvitia.wbaobei.HealthAssessMainActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.DateTools;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * page_loade_number, isfinish and pgblx are written both by the worker thread and by the main
 * thread, so one load's result can change the next load's page.
 */
public class HealthMonitoringFragment extends BaseHealthAssessFragement implements View.OnClickListener {
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private ExpandableListView listview;
    /**
     * Reads mChildData directly rather than holding its own copy, so mChildData must only be
     * changed on the main thread, followed by notifyDataSetChanged.
     */
    private GoogleCardsAdapter mGoogleCardsAdapter;
    private List<BabyHealthAssessTCRspBean.BabyHealthAssessTC> mChildData;
    /**
     * Supplies flbh (its bh) for every request; while it is null the runnable sends RELASH_FAIL
     * without touching the network.
     */
    private BabyHealthAssessClassificationListRspBean.HealthAssessClassification initData;
    private BabyHealthAssessListActivity mActivity;
    //分页数
    private int page_loade_number = 1;
    //列表刷新
    public static final int ADD_ITEM_TO_LIST = 0;
    //刷新失败
    public static final int RELASH_FAIL = 1;
    //加载更多刷新
    public static final int ADD_ITEM_TO_LIST_LOADMORE = 2;
    /**
     * Created in onCreateView on the main thread, so it is bound to the main looper and its
     * handleMessage may touch views.
     */
    HealthMonitoringFragment_Handler handler;
    /**
     * One instance is reused for every load; a new Thread wraps it each time, and it reads
     * page_loade_number and pgblx when it runs, not when it is started.
     */
    DownloadThreadRunable m_DownloadThreadRunable;
    /**
     * Set by the worker when a page comes back with fewer than 10 results; while true, pull-up
     * only ends the refresh and shows the no-more-data toast.
     */
    private boolean isfinish = false;
    LoadingDialog dialog;
    /**
     * Sent as pgblx in each request; changePgblx replaces it and reloads from page 1.
     */
    private int pgblx = 1;

    /**
     * Holds -1 until the first group tap; the group click listener uses it to decide between
     * switching groups and toggling the same one.
     */
    private int lastClick = -1;//最后一次单击的位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthassess_monitoring_list, container, false);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.listview);
        // The list is created empty before the adapter is attached, so getGroupCount returns 0
        // until the first ADD_ITEM_TO_LIST arrives.
        mChildData = new ArrayList<>();
        //设置头部
        PullToRefreshChangeFontAddDate.PullToRefreshChangeExpandableListView(mPullToRefreshExpandableListView);
        //设置listview刷新事件
        mPullToRefreshExpandableListView.setOnRefreshListener(new MyCollectionListener());
        listview = mPullToRefreshExpandableListView.getRefreshableView();
        listview.setGroupIndicator(null);//取消箭头
        mGoogleCardsAdapter = new GoogleCardsAdapter();
        listview.setAdapter(mGoogleCardsAdapter);
        handler = new HealthMonitoringFragment_Handler(HealthMonitoringFragment.this);
        m_Connection = Connection.getConnection();
        dialog = new LoadingDialog(getActivity());
        // The loading dialog is shown here, and the first load is started by onResume, which
        // always runs after view creation.
        m_DownloadThreadRunable = new DownloadThreadRunable(HealthMonitoringFragment.this);
        //加载dialog
        dialog.show();

        // Returning true suppresses the default toggle, so only this code expands or collapses
        // groups. Trace: first tap on 2 expands 2; a tap on 5 collapses 2 and expands 5; a second
        // tap on 5 collapses it, and a third expands it again.
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //如果连续点击两次不同一个item的情况下,直接展开另一个,如果连续点击两次同一个item就分2种情况讨论：收起或展开
                if (lastClick == -1) {
                    listview.expandGroup(groupPosition);
                }

                if (lastClick != -1 && lastClick != groupPosition) {
                    listview.collapseGroup(lastClick);
                    listview.expandGroup(groupPosition);
                } else if (lastClick == groupPosition) {

                    if (listview.isGroupExpanded(groupPosition)) {
                        listview.collapseGroup(groupPosition);
                    } else if (!listview.isGroupExpanded(groupPosition)) {
                        listview.expandGroup(groupPosition);
                    }
                }
                // Stored after the checks so the next tap is compared with this one.
                lastClick = groupPosition;

                return true;//false默认展开 true取消展开
            }
        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // mActivity is only set by setInitData, so nothing is reset if that has not been called.
        if (isVisibleToUser && mActivity != null) {
            mActivity.resetPopTemp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from the first page, so the handler replaces the list instead of
        // appending to it.
        page_loade_number = 1;
        new Thread(m_DownloadThreadRunable).start();
    }

    public void setInitData(BabyHealthAssessClassificationListRspBean.HealthAssessClassification data, BabyHealthAssessListActivity activity) {
        initData = data;
        mActivity = activity;
    }

    /**
     * Resets to page 1 and shows the dialog so the new filter's results replace the old list; the
     * dialog is dismissed by the handler on success or failure.
     */
    public void changePgblx(int i) {
        pgblx = i;
        page_loade_number = 1;
        dialog.show();
        new Thread(m_DownloadThreadRunable).start();
    }

    /**
     * Expands every group whose wwcs is nonzero and leaves the others in their current state; it
     * runs after each load, so groups the user collapsed may open again.
     */
    private void showGroupByQuestion() {
        for (int i = 0; i < mGoogleCardsAdapter.getGroupCount(); i++) {
            BabyHealthAssessTCRspBean.BabyHealthAssessTC temp = (BabyHealthAssessTCRspBean.BabyHealthAssessTC) mGoogleCardsAdapter.getGroup(i);
            if (temp.wwcs != 0) {
                listview.expandGroup(i);
            }
        }
    }

    class GoogleCardsAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return mChildData == null ? 0 : mChildData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes mChildData is not null here; a group with a null zdlist reports no children.
            return mChildData.get(groupPosition).zdlist == null ? 0 : mChildData.get(groupPosition).zdlist.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mChildData == null ? null : mChildData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildData == null ? 0 : mChildData.get(groupPosition).zdlist.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(getActivity(), R.layout.item_babyhealthassess_tc_group, null);
                holder.health_assess = (TextView) convertView.findViewById(R.id.health_assess_tc_group);
                holder.health_assess_tc_count = (TextView) convertView.findViewById(R.id.health_assess_tc_group_count);
                holder.group_right_arrow = (ImageView) convertView.findViewById(R.id.baby_imagebutton);
                holder.item_group_view = convertView.findViewById(R.id.item_healthassess_group_view);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // The first group hides item_group_view and every later group shows it; both branches
            // are needed because views are recycled.
            if (groupPosition == 0) {
                holder.item_group_view.setVisibility(View.GONE);
            } else {
                holder.item_group_view.setVisibility(View.VISIBLE);
            }
            holder.health_assess.setText(mChildData.get(groupPosition).xsbt);
            // Shows entries minus wwcs over entries; for example, 5 entries with wwcs 2 gives
            // "3/5".
            holder.health_assess_tc_count.setText((getChildrenCount(groupPosition) - mChildData.get(groupPosition).wwcs) + "/" + getChildrenCount(groupPosition));
            // The arrow icon and the title colour follow the expanded state, and both are set in
            // each branch so recycled views do not keep old styling.
            if (isExpanded) {
                holder.group_right_arrow.setImageResource(R.drawable.settings_icon_below);
                holder.health_assess.setTextColor(getResources().getColor(R.color.height_weigth_select_color));
            } else {
                holder.group_right_arrow.setImageResource(R.drawable.settings_icon_right);
                holder.health_assess.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder childHolder;
            if (convertView == null) {
                childHolder = new ChildHolder();
                convertView = View.inflate(getActivity(), R.layout.item_babyhealthassessfeilei_child, null);
                childHolder.textView1 = (TextView) convertView.findViewById(R.id.health_assess_child);
                childHolder.textView2 = (TextView) convertView.findViewById(R.id.health_assess_child_day_text);
                childHolder.lineview1 = convertView.findViewById(R.id.health_assess_child_footer_line);
                childHolder.lineview2 = convertView.findViewById(R.id.health_assess_child_footer_line2);
                childHolder.normal_state = (TextView) convertView.findViewById(R.id.health_assess_child_normal_state);
                childHolder.child_right_arrow = (ImageView) convertView.findViewById(R.id.baby_imagebutton);
                childHolder.day_age = (TextView) convertView.findViewById(R.id.day_age);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            childHolder.child_right_arrow.setVisibility(View.VISIBLE);
            // The in-range test below only runs when some baby in bbList has the main page's bbid;
            // that baby's own data is not used in the test itself.
            final List<LoginRspBean.BabyDetails> bbList = Constants.m_user_infor.m_userifor.bbList;

            // zt equal to 1 marks a completed entry, shown with greyed text and a fixed label. Any
            // other value first clears the label and background, because a recycled view may still
            // show an older state.
            if (mChildData.get(groupPosition).zdlist.get(childPosition).zt != 1) {
                childHolder.normal_state.setText("");
                childHolder.normal_state.setBackground(null);
                for (int i = 0; i < bbList.size(); i++) {
                    if (bbList.get(i).bbid == Constants.m_user_infor.bbidForMainPage) {
                        // yl is parsed as an integer, and synld is split on "-" into a low bound
                        // and a high bound, both inclusive. For example, synld "6-12" with yl "8"
                        // shows the in-range label, while yl "13" leaves the label empty.
                        int monthDiff = Integer.valueOf(mChildData.get(groupPosition).zdlist.get(childPosition).yl);
                        String[] synldDate = mChildData.get(groupPosition).zdlist.get(childPosition).synld.split("-");
                        if (Integer.valueOf(synldDate[0]) <= monthDiff && Integer.valueOf(synldDate[1]) >= monthDiff) {
                            childHolder.normal_state.setText("可评测");
                            childHolder.normal_state.setTextColor(getResources().getColor(R.color.height_weight_button_per));
                            childHolder.normal_state.setBackground(getResources().getDrawable(R.drawable.shape_healthmonitor_per_state));

                            break;
                        }
                    }
                }
                childHolder.textView2.setTextColor(getResources().getColor(R.color.black));
                childHolder.textView1.setTextColor(getResources().getColor(R.color.black));
                childHolder.day_age.setTextColor(getResources().getColor(R.color.black));
            } else {
                childHolder.normal_state.setText("已评测");
                childHolder.normal_state.setTextColor(getResources().getColor(R.color.line_color_dark));
                childHolder.normal_state.setBackground(getResources().getDrawable(R.drawable.shape_healthmonitor_normal_state));

                childHolder.textView2.setTextColor(getResources().getColor(R.color.line_color_dark));
                childHolder.textView1.setTextColor(getResources().getColor(R.color.line_color_dark));
                childHolder.day_age.setTextColor(getResources().getColor(R.color.line_color_dark));
            }

            // Only the last child of a group shows lineview2 instead of lineview1, which gives
            // that child a different footer line.
            if (childPosition == mChildData.get(groupPosition).zdlist.size() - 1) {
                childHolder.lineview2.setVisibility(View.VISIBLE);
                childHolder.lineview1.setVisibility(View.GONE);
            } else {
                childHolder.lineview2.setVisibility(View.GONE);
                childHolder.lineview1.setVisibility(View.VISIBLE);
            }
            childHolder.textView2.setText(DateTools.formatMonthToYear(mChildData.get(groupPosition).zdlist.get(childPosition).synld));
            childHolder.textView1.setText(mChildData.get(groupPosition).zdlist.get(childPosition).mc);
            // A new listener is attached on each bind because the captured group and child
            // positions change when the view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays false unless the same in-range test used when binding passes, and that
                    // test needs m_user_infor and its bbList to be present.
                    boolean tempState = false;
                    if (Constants.m_user_infor != null) {
                        if (Constants.m_user_infor.m_userifor.bbList != null) {

                            for (int i = 0; i < bbList.size(); i++) {
                                if (bbList.get(i).bbid == Constants.m_user_infor.bbidForMainPage) {
                                    int monthDiff = Integer.valueOf(mChildData.get(groupPosition).zdlist.get(childPosition).yl);
                                    String[] synldDate = mChildData.get(groupPosition).zdlist.get(childPosition).synld.split("-");
                                    if (Integer.valueOf(synldDate[0]) <= monthDiff && Integer.valueOf(synldDate[1]) >= monthDiff) {
                                        tempState = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    BabyHealthAssessTCRspBean.BabyHealthAssessTCDetail temp = mChildData.get(groupPosition).zdlist.get(childPosition);
                    // Copies the entry's fields into a HealthAssess, with kh taken from the parent
                    // group and yl turned into a string, to pass as the SEND_ADD_BABY_VACCINE
                    // extra.
                    final BabyHealthAssessListRspBean.HealthAssess healthAssess = new BabyHealthAssessListRspBean.HealthAssess();
                    healthAssess.gdzbd = temp.gdzbd;
                    healthAssess.synld = temp.synld;
                    healthAssess.mc = temp.mc;
                    healthAssess.mf = temp.mf;
                    healthAssess.yl = "" + temp.yl;
                    healthAssess.pgbbh = temp.pgbbh;
                    healthAssess.jsdz = temp.jsdz;
                    healthAssess.zt = temp.zt;
                    healthAssess.kh = mChildData.get(groupPosition).kh;

                    // The ISSUBMIT extra records whether the in-range test passed. In range, the
                    // activity opens at once with true; out of range, a dialog asks first and its
                    // positive button opens it with false.
                    if (tempState) {
                        Intent intent = new Intent(getActivity(), HealthAssessMainActivity.class);
                        intent.putExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", true);
                        intent.putExtra("SEND_ADD_BABY_VACCINE", healthAssess);
                        // Started through the host activity, so the result is delivered to the
                        // activity rather than to this fragment.
                        getActivity().startActivityForResult(intent, 0);
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("该宝贝不在该评测年龄段内,不建议评测")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), HealthAssessMainActivity.class);
                                        intent.putExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", false);
                                        intent.putExtra("SEND_ADD_BABY_VACCINE", healthAssess);
                                        getActivity().startActivityForResult(intent, 0);
                                    }
                                })
                                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the views of one group row in its tag so they are not looked up again when the view
     * is recycled.
     */
    class GroupHolder {
        TextView health_assess;
        TextView health_assess_tc_count;
        ImageView group_right_arrow;
        View item_group_view;
    }

    /**
     * Caches the views of one child row; normal_state holds the completed label or the in-range
     * label.
     */
    class ChildHolder {
        TextView textView1;//主标题
        TextView textView2;//副标题
        View lineview1;
        View lineview2;
        TextView day_age;//天龄
        ImageView child_right_arrow;//右箭头
        TextView normal_state;
    }

    /**
     * 刷新列表
     *
     * @Description: 监听 列表近行下拉，上滑刷新事件
     * 1.上拉刷新 分页到最后一页没有数据了，直接显示暂无数据
     * 2.下拉刷新 更新加载最最新数据
     */
    class MyCollectionListener implements PullToRefreshBase.OnRefreshListener2 {
        /**
         * Pull-down always restarts from page 1; the handler then replaces the whole list, and
         * isfinish is worked out again from that page.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            page_loade_number = 1;
            new Thread(m_DownloadThreadRunable).start();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The page number is increased before the load starts. If the load fails, the handler
            // lowers it again so the same page is requested next time.
            if (!isfinish) {
                page_loade_number += 1;
                new Thread(m_DownloadThreadRunable).start();
            } else {
                mPullToRefreshExpandableListView.onRefreshComplete();
                ToastUtil.showToast(getActivity(), R.string.data_no_more);
            }
        }
    }

    /**
     * 获取异步加载线程
     *
     * @Description: 获取异步加载线程 获取数据，返回数据到 Handler中
     */
    class DownloadThreadRunable implements Runnable {

        /**
         * The handler is reached through this reference rather than through the outer field.
         */
        HealthMonitoringFragment m_Fragment;

        DownloadThreadRunable(HealthMonitoringFragment m_Fragment) {
            this.m_Fragment = m_Fragment;
        }


        @Override
        public void run() {
            if (initData != null) {
                // Pauses half a second on the worker thread before building the request.
                SystemClock.sleep(500);
                BabyHealthAssessReBean m_BabyHealthAssessReBean = new BabyHealthAssessReBean();
                // User id, token and bbid are read from Constants.m_user_infor at run time, so the
                // request uses whichever baby is current when the thread starts.
                m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
                m_BabyHealthAssessReBean.bbid = Constants.m_user_infor.bbidForMainPage;
                m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor.gettoken();

                m_BabyHealthAssessReBean.pgblx = pgblx;
                m_BabyHealthAssessReBean.flbh = initData.bh;


                // Wraps the JSON body with this class name and the MARK_HEALTHASSESS_TC mark, and
                // the page number and Constants.PAGE_SIZE go into the query string.
                RequestBean m_RequestBean = new RequestBean(m_BabyHealthAssessReBean.toJsonString(), this.getClass().getName(), Constants.MARK_HEALTHASSESS_TC);

                // A null result is treated as a network failure; parse errors, a null bean and
                // unknown codes also end in RELASH_FAIL.
                String result = m_Connection.postDataSerial(m_RequestBean, String.format("bbpgb/tc?page=%d&per_page=%d", page_loade_number, Constants.PAGE_SIZE));

                /**连接是否断开*/
                if (result == null) {
                    /**传递更新失败 请检查网络连接 handler*/
                    m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                } else {
                    BabyHealthAssessTCRspBean ss = null;
                    try {
                        // Any exception thrown while parsing sends RELASH_FAIL and returns before
                        // the code is checked.
                        ss = BaseRspBean.fromJson(result, BabyHealthAssessTCRspBean.class);
                    } catch (Exception e) {
                        //解析异常
                        m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                        e.printStackTrace();
                        return;
                    }

                    /**解析json为空*/
                    if (ss == null) {
                        /**传递更新失败 请检查网络连接 handler*/
                        m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                    } else {
                        /**取code的首位字符*/
                        char resultcode = ss.getcode().charAt(0);
                        // Only the first character of the code is used to choose a branch: '0' is
                        // a failure and "01" also calls tokenisInvalid first, '1' is success, and
                        // anything else is a failure.
                        switch (resultcode) {
                            case '0': // 01 重新登录
                                if (ss.getcode().equals("01")) {
                                    tokenisInvalid();
                                }
                                m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                                break;
                            case '1': //11，请求成功 //取列表数据
                                // A success code with no results is still reported as a failure.
                                if (ss.results == null) {
                                    m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                                    return;
                                }

                                final Message msg1 = m_Fragment.handler.obtainMessage();
                                // Page 1 becomes a replace message and later pages become append
                                // messages; both carry the parsed bean in obj.
                                if (page_loade_number == 1) {
                                    msg1.what = ADD_ITEM_TO_LIST;
                                    if (ss.results.size() < 10) {
                                        isfinish = true;
                                    } else {
                                        isfinish = false;
                                    }

                                } else {
                                    // A short later page ends paging and steps the page number
                                    // back by one. For example, page 3 returning 4 items sets the
                                    // page to 2 and isfinish to true, and the 4 items are still
                                    // appended.
                                    if (ss.results.size() < 10) {
                                        page_loade_number = page_loade_number - 1;
                                        isfinish = true;
                                    } else {
                                        isfinish = false;
                                    }
                                    msg1.what = ADD_ITEM_TO_LIST_LOADMORE;
                                }
                                msg1.obj = ss;
                                m_Fragment.handler.sendMessage(msg1);
                                break;
                            default:
                                /**传递更新失败 请检查网络连接 handler*/
                                m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
                                break;
                        }
                    }
                }
            } else {
                // Sent while setInitData has not supplied data, so the dialog and refresh
                // indicator still close.
                m_Fragment.handler.sendEmptyMessage(RELASH_FAIL);
            }
        }
    }

    /**
     * Runs on the main thread and is the only place mChildData changes after view creation.
     */
    class HealthMonitoringFragment_Handler extends Handler {
        HealthMonitoringFragment m_Fragment;

        HealthMonitoringFragment_Handler(HealthMonitoringFragment m_Fragment) {
            this.m_Fragment = m_Fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BabyHealthAssessTCRspBean ss;
            switch (msg.what) {
                case ADD_ITEM_TO_LIST: //刷新数据
                    // Clears first so a fresh page 1 replaces earlier pages instead of being added
                    // to them.
                    mChildData.clear();
                    ss = (BabyHealthAssessTCRspBean) msg.obj;

                    mChildData.addAll(ss.results);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mGoogleCardsAdapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so the group indexes it expands match the
                    // new data.
                    showGroupByQuestion();
                    mPullToRefreshExpandableListView.onRefreshComplete();

                    break;
                case RELASH_FAIL: //更新失败
                    // Undoes the increase made by pull-up. Page 1 is never lowered; for example, a
                    // failed load of page 3 leaves the page at 2.
                    if (page_loade_number > 1) {
                        page_loade_number--;
                    }
                    ToastUtil.showToast(getActivity(), R.string.obtain_data_fail);
                    // 退出
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Called on every path so the pull-to-refresh header or footer never stays in
                    // its loading state.
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;

                case ADD_ITEM_TO_LIST_LOADMORE: //加载更多刷新数据
                    BabyHealthAssessTCRspBean sss = (BabyHealthAssessTCRspBean) msg.obj;
                    // Appends without clearing, so groups from earlier pages keep their positions
                    // and lastClick still points at the same group.
                    mChildData.addAll(sss.results);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mGoogleCardsAdapter.notifyDataSetChanged();
                    showGroupByQuestion();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }
}
