/*
 * Fetches one assessment detail record from the server on a worker thread and shows it as an
 * expandable list in which every group has a single child. onCreate reads the two intent extras,
 * builds the header and list, shows the loading dialog and then starts DownloadThreadRunable. The
 * runnable posts the query and parses the reply. It then reports to HealthAssessDetailHandler with
 * either ADD_ITEM_TO_LIST carrying the parsed bean or RELASH_FAIL. The handler, created on the
 * main thread, refills the parallel lists that GoogleCardsAdapter reads by index, and closes the
 * dialog in both outcomes.
 */
package com.melvitia.wbaobei;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.HealthAssessDetailReBean;
import com.melvitia.comm.bean.HealthAssessDetailRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ExpandableListViewInScrollView;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthAssessDetailActivity extends NetCommonActivity implements View.OnClickListener {
    /**
     * Query keys taken from the launching intent; either may be null if the extra was absent, and
     * they are copied into the request unchanged.
     */
    private String heatlthAssessdetailYcbh;
    private String heatlthAssessdetailPgbbh;
    Connection m_Connection;
    private LoadingDialog dialog;
    private HealthAssessDetailHandler handler;
    private GoogleCardsAdapter adapter;
    private ExpandableListViewInScrollView listView;
    /**
     * Parallel lists: index i of mGroupData holds the wt text and index i of mChildData the clfs
     * text of the same result entry, so they are cleared and filled together.
     */
    private List<String> mGroupData = new ArrayList<String>();
    private List<String> mChildData = new ArrayList<String>();
    HealthAssessDetailActivity.DownloadThreadRunable m_DownloadThreadRunable;
    /**
     * Message codes for the handler; the runnable sends the success case with a literal 0, which
     * has to stay equal to ADD_ITEM_TO_LIST.
     */
    public static final int ADD_ITEM_TO_LIST = 0;
    public static final int RELASH_FAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthassess_detail);
        heatlthAssessdetailYcbh = getIntent().getStringExtra("HEATLTHASSESSDETAILYCBH");
        heatlthAssessdetailPgbbh = getIntent().getStringExtra("HEATLTHASSESSDETAILPGBBH");

        RelativeLayout leftInforHead = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView) leftInforHead.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton) leftInforHead.findViewById(R.id.imgBtnBack);
        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        txtViewcenter.setText("评估表详情");
        listView = (ExpandableListViewInScrollView) findViewById(R.id.health_assess_detail_listview);
        listView.setGroupIndicator(null);
        // Only one group may be expanded at a time
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mGroupData.size(); i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        dialog = new LoadingDialog(this);

        // The runnable is built here but only started at the end of onCreate, after the handler
        // and adapter exist, because its outcome is delivered through the handler into the
        // adapter's lists.
        m_DownloadThreadRunable = new HealthAssessDetailActivity.DownloadThreadRunable(this);

        m_Connection = Connection.getConnection();
        // Created on the UI thread, so handleMessage runs there and may touch views and the list
        // data the adapter reads.
        handler = new HealthAssessDetailHandler(this);
        adapter = new GoogleCardsAdapter();
        listView.setAdapter(adapter);

        // The dialog stays up until the handler receives one of the two outcome messages.
        dialog.show();
        new Thread(m_DownloadThreadRunable).start();
    }

    /**
     * Performs the network call off the main thread; it keeps its own reference to the activity
     * and reaches the handler through it.
     */
    class DownloadThreadRunable implements Runnable {
        HealthAssessDetailActivity m_Fragment2;

        DownloadThreadRunable(HealthAssessDetailActivity fragment2) {
            m_Fragment2 = fragment2;
        }

        @Override
        public void run() {
            SystemClock.sleep(500);
            HealthAssessDetailReBean query_bean = new HealthAssessDetailReBean();
            // Token and yhid come from the logged-in user held in Constants, so that object must
            // be populated before this activity starts.
            query_bean.token = Constants.m_user_infor.m_userifor.gettoken();
            query_bean.yhid = Constants.m_user_infor.m_userifor.getyhid();
            query_bean.pgbbh = heatlthAssessdetailPgbbh;
            query_bean.ycbh=heatlthAssessdetailYcbh;

            // postDataSerial blocks this worker thread until the reply arrives; a null result is
            // treated as a failed request.
            String result = m_Connection.postDataSerial(new RequestBean(query_bean.toJsonString(), this.getClass().getName(), Constants.MARK_HEALTHASSESSDETAIL),
                    "bbpgb/pgycjlcx");
            if (result == null) {
                m_Fragment2.handler.sendEmptyMessage(RELASH_FAIL);
            } else {
                HealthAssessDetailRspBean ss = null;
                // A reply that cannot be parsed ends the run with a failure message, and the
                // return keeps the code below from sending a second message.
                try {
                    ss = BaseRspBean.fromJson(result, HealthAssessDetailRspBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    m_Fragment2.handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
                if (ss == null) {
                    m_Fragment2.handler.sendEmptyMessage(RELASH_FAIL);

                } else {
                    char resultcode = 0;
                    // The first character of the code picks the branch: '1' is success, '0' is an
                    // error where the exact code "01" also triggers token handling, and any other
                    // character falls through to the failure send below. For example "01" calls
                    // tokenisInvalid and then still sends RELASH_FAIL.
                    resultcode = ss.getcode().charAt(0);
                    switch (resultcode) {
                        case '0':
                            if (ss.getcode().equals("01")) {
                                HealthAssessDetailActivity.this.tokenisInvalid();
                            }
                            break;
                        case '1':
                            // A success without results is reported as a failure, so the handler
                            // never iterates a null list.
                            if (ss.results == null) {
                                m_Fragment2.handler.sendEmptyMessage(RELASH_FAIL);
                                return;
                            }
                            // obtainMessage takes a pooled Message bound to this handler; the
                            // return skips the shared failure send after the switch.
                            Message msg1 = m_Fragment2.handler.obtainMessage();
                            msg1.what = 0;
                            msg1.obj = ss;
                            m_Fragment2.handler.sendMessage(msg1);
                            return;
                    }
                    // Reached for every '0' code and every unrecognised first character, so the
                    // dialog is closed in those cases too.
                    m_Fragment2.handler.sendEmptyMessage(RELASH_FAIL);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int widgetId = v.getId();
        switch (widgetId) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Presents each result entry as a group showing its wt text, whose one child shows the clfs
     * text at the same index.
     */
    class GoogleCardsAdapter extends BaseExpandableListAdapter {
        final int GROUP_TYPE_1 = 0;
        final int GROUP_TYPE_2 = 1;

        @Override
        public int getGroupCount() {
            return (mGroupData == null || mGroupData.size() == 0) ? 0 : mGroupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child once any child data exists; with two entries, each
            // group reports 1 and getChild returns mChildData at that group's index.
            return (mChildData == null || mChildData.size() == 0) ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // childPosition is ignored because there is only one child per group.
            return mChildData.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Group 0 gets its own view type so the list recycles its view only for group 0:
            // getGroupView hides groupGoneBg for position 0 and never shows it again, so sharing
            // that view with other groups would leave their background hidden.
            return (groupPosition == 0) ? GROUP_TYPE_1 : GROUP_TYPE_2;
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            int type = getGroupType(groupPosition);
            GroupViewHolder holder = null;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(HealthAssessDetailActivity.this, R.layout.item_healthassess_detail_group, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.health_assess_detail_wt);
                holder.icon = (ImageView) convertView.findViewById(R.id.health_assess_detail_icon);
                holder.groupGoneBg = convertView.findViewById(R.id.health_assess_detail_group_gone_bg);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // Only the first group hides this background; the other groups keep the visibility set
            // in the layout.
            if (groupPosition == 0) {
                holder.groupGoneBg.setVisibility(View.GONE);
            }
            holder.titleText.setText(mGroupData.get(groupPosition));
            // Both branches set the icon and the text colour, so a recycled view never keeps the
            // previous group's expanded or collapsed look.
            if (isExpanded) {
                holder.icon.setImageResource(R.drawable.settings_icon_below);
                holder.titleText.setTextColor(getResources().getColor(R.color.height_weigth_select_color));
            } else {
                holder.icon.setImageResource(R.drawable.settings_icon_right);
                holder.titleText.setTextColor(getResources().getColor(R.color.black));
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = View.inflate(HealthAssessDetailActivity.this, R.layout.item_healthassess_detail_child, null);
                holder.clfs = (TextView) convertView.findViewById(R.id.health_assess_detail_clfs);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Reads by group index, matching getChild.
            holder.clfs.setText(mChildData.get(groupPosition));
            return convertView;
        }
    }

    class ChildViewHolder {
        TextView clfs;
    }

    class GroupViewHolder {
        TextView titleText;
        ImageView icon;
        View groupGoneBg;
    }

    /**
     * Applies the runnable's outcome to the list data and the dialog on the thread that created
     * it.
     */
    class HealthAssessDetailHandler extends Handler {

        public HealthAssessDetailActivity m_Activity;

        HealthAssessDetailHandler(HealthAssessDetailActivity activity) {
            m_Activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_ITEM_TO_LIST: {
                    // Old entries are cleared first so a repeated load replaces rather than
                    // appends; with two results the lists end up as [wt1, wt2] and [clfs1, clfs2],
                    // giving two groups of one child each.
                    mGroupData.clear();
                    mChildData.clear();
                    HealthAssessDetailRspBean ss = (HealthAssessDetailRspBean) msg.obj;
                    for (HealthAssessDetailRspBean.HealthAssessDetail temp : ss.results) {
                        mGroupData.add(temp.wt);
                        mChildData.add(temp.clfs);
                    }
                    // Makes the list query the counts and views again after both lists have
                    // changed.
                    adapter.notifyDataSetChanged();
                    // isShowing avoids dismissing a dialog that is already closed.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    return;
                }
                case RELASH_FAIL: {
                    // Shows the shared load-failure text and leaves the list data as it was.
                    ToastUtil.showToast(m_Activity,
                            R.string.obtain_data_fail);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    return;
                }
            }
        }
    }
}
