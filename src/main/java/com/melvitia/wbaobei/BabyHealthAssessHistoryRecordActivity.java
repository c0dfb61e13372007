/*
 * Shows a paged, pull-to-refresh history of baby health assessment records as an expandable list,
 * with one group per record and that record's entries as its children. A background thread
 * requests the current page, parses the JSON reply and posts the outcome to a Handler on the main
 * thread. That Handler replaces the lists for page 1, appends to them for later pages, or reports
 * failure. The page counter and the isfinish flag are shared by the refresh listener, the worker
 * thread and the handler. The adapter reads two parallel lists that the handler always clears and
 * fills together, and tapping a child opens a detail screen for that entry.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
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
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordReBean;
import com.melvitia.comm.bean.BabyHealthAssessHistoryRecordRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshExpandableListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.DateTools;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BabyHealthAssessHistoryRecordActivity extends BaseFragmentActivity implements  View.OnClickListener {

    PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    
    BabyVaccineList_Handler m_BabyVaccineList_Handler;
    
    Connection m_Connection ;
    
    DownloadThreadRunable m_DownloadThreadRunable ;

    LoadingDialog dialog;

    /**
     * Message codes posted by the worker and switched on in BabyVaccineList_Handler; the values 0,
     * 2 and 1 only need to be distinct.
     */
    public static final int ADD_ITEM_TO_LIST = 0;

    public static final int  ADD_ITEM_TO_LIST_LOADMORE = 2;

    public static final int RELASH_FAIL = 1;

    /**
     * Group titles: entry i is the mc of mChildData.get(i), because both lists are cleared and
     * appended in the same loops.
     */
    private List<String> mGroupData;

    private List<BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord> mChildData;
    private GoogleCardsAdapter mGoogleCardsAdapter;
    ExpandableListView listView;

    /**
     * Accumulated response: a page-1 success replaces it, and later pages add their results to its
     * results list.
     */
    BabyHealthAssessHistoryRecordRspBean mDatasformnet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyhealthassesshistory_list);
        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        // The runnable and handler must exist before the thread starts below, since run() posts to
        // m_BabyVaccineList_Handler; this single runnable instance is reused by every new thread.
        m_DownloadThreadRunable = new DownloadThreadRunable(this);
        m_BabyVaccineList_Handler = new BabyVaccineList_Handler(this);
        m_Connection = Connection.getConnection();
        mGroupData = new ArrayList<String>();
        mChildData = new ArrayList<BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord>();
        dialog = new LoadingDialog(this);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView)findViewById(R.id.acitvity_list);
       
        PullToRefreshChangeFontAddDate.PullToRefreshChangeExpandableListView(mPullToRefreshExpandableListView);
        mPullToRefreshExpandableListView.setOnRefreshListener(new MyHealthAssessListener());
        listView = mPullToRefreshExpandableListView.getRefreshableView();
        // Removing the default indicator leaves getGroupView to draw its own arrow for the
        // expanded and collapsed states.
        listView.setGroupIndicator(null);
        txtViewcenter.setText("评估表历史");
        mGoogleCardsAdapter = new GoogleCardsAdapter();
        listView.setAdapter(mGoogleCardsAdapter);
        // The dialog stays up until the handler processes any of the three messages, and each
        // branch dismisses it.
        dialog.show();
        new Thread(m_DownloadThreadRunable).start();
    }

    class MyHealthAssessListener implements PullToRefreshBase.OnRefreshListener2{
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // Resetting to 1 makes the reply arrive as ADD_ITEM_TO_LIST, so the lists are replaced
            // rather than appended to.
            page_loade_number = 1;
            new Thread(m_DownloadThreadRunable).start();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // isfinish reflects the last successful page; while it is true no request is made.
            if(isfinish == false){
                page_loade_number++;
                new Thread(m_DownloadThreadRunable).start();
            }else{
                // onRefreshComplete is still needed here to end the pull indicator, because no
                // worker thread will reach the handler.
                mPullToRefreshExpandableListView.onRefreshComplete();
                ToastUtil.showToast(BabyHealthAssessHistoryRecordActivity.this, R.string.data_no_more);
            }
        }
    }

    /**
     * 1-based page index; the worker reads it when building the query and again when picking the
     * message code, and the handler steps it back after a failure.
     */
    private  int page_loade_number = 1 ;
    /**
     * Runs one page request per thread start. Every outcome posts exactly one message:
     * ADD_ITEM_TO_LIST for page 1 or ADD_ITEM_TO_LIST_LOADMORE for later pages on success,
     * RELASH_FAIL otherwise.
     */
    class DownloadThreadRunable implements Runnable{
        BabyHealthAssessHistoryRecordActivity m_Activity;
        public DownloadThreadRunable(BabyHealthAssessHistoryRecordActivity mContext){
            m_Activity = mContext;
        }
        @Override
        public void run() {
            // Waits 500 ms before sending the request.
            SystemClock.sleep(500);
            // For page 3 this builds "bbpgb/pgbrecord?page=3&per_page=10". The short-page check
            // below uses the same PAGE_SIZE.
            String page_query = String.format("bbpgb/pgbrecord?page=%d&per_page=%d", page_loade_number,Constants.PAGE_SIZE);
            BabyHealthAssessHistoryRecordReBean m_BabyHealthAssessReBean = new BabyHealthAssessHistoryRecordReBean();
            // The body carries the user id, the baby id and the token from Constants.m_user_infor,
            // while the paging goes in the query string.
            m_BabyHealthAssessReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
            m_BabyHealthAssessReBean.bbid = Constants.m_user_infor.bbidForMainPage;
            
            
            m_BabyHealthAssessReBean.token = Constants.m_user_infor.m_userifor.gettoken();
            
            String result = m_Connection.postDataSerial(new RequestBean(m_BabyHealthAssessReBean.toJsonString(),this.getClass().getName(),Constants.MARK_HEALTHASSESS_HISTORYRECORD) , page_query);
            // A null reply from postDataSerial is treated as failure, with no parsing attempted.
            if(result == null) {
                m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                return;
            }
            // This instance is replaced by the parse result; a parse exception and a null result
            // both end in RELASH_FAIL.
            BabyHealthAssessHistoryRecordRspBean ss = new BabyHealthAssessHistoryRecordRspBean();
            try{
                ss = BaseRspBean.fromJson(result,BabyHealthAssessHistoryRecordRspBean.class);
            }catch (Exception e){
                e.printStackTrace();
                m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                return;
            }
            if(ss == null){
                m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                return;
            }
            // a code starting with '1' is a success; "01" means the token is no longer valid
            char resultcode = ss.getcode().charAt(0);
            switch (resultcode){
                case '1':
                    // A success code with no results list still counts as failure, which lets the
                    // handler iterate results without a null check.
                    if(ss.results == null){
                        m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                        return;
                    }
                    Message msg1=m_Activity.m_BabyVaccineList_Handler.obtainMessage();
                    // The page number is read after the request returns, so a pull-down that
                    // resets it in the meantime changes which code is sent.
                    msg1.what = page_loade_number == 1 ? ADD_ITEM_TO_LIST : ADD_ITEM_TO_LIST_LOADMORE;
                    // With PAGE_SIZE 10, a reply of 7 records sets isfinish, and the next pull-up
                    // shows the no-more toast instead of loading. A full reply of 10 leaves it
                    // false, so one more request is made, even if it returns zero.
                    if(ss.results.size() < Constants.PAGE_SIZE){
                        isfinish = true;
                    }else{
                        isfinish = false;
                    }
                     // The whole response bean travels in obj; the handler casts it back.
                     msg1.obj=ss;
                     m_Activity.m_BabyVaccineList_Handler.sendMessage(msg1);
                    return;
                case '0':
                    // Only the exact code "01" calls tokenisInvalid(); any other code starting
                    // with '0' simply fails.
                    if(ss.getcode().equals("01")){
                        tokenisInvalid();
                    }
                    break;

            }
            // Reached after the '0' case breaks and for any other first character.
            m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
            return;
        }
    }

    /**
     * Written by the worker thread and read by the pull-up listener on the main thread.
     */
    private boolean isfinish = false;
    /**
     * Built in onCreate with the no-argument Handler constructor, so it runs on the main thread's
     * looper and may touch views and the adapter lists.
     */
    class BabyVaccineList_Handler extends Handler {
        BabyHealthAssessHistoryRecordActivity m_Activity;
        public BabyVaccineList_Handler(BabyHealthAssessHistoryRecordActivity mContext){
            m_Activity = mContext;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Both lists are cleared and refilled from this one response (page 1).
                case ADD_ITEM_TO_LIST :
                    mGroupData.clear();
                    mChildData.clear();
                    m_Activity.mDatasformnet = (BabyHealthAssessHistoryRecordRspBean)msg.obj;
                    // results is non-null here because the worker posts RELASH_FAIL instead of
                    // this code when it is null.
                    for(BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord temp : m_Activity.mDatasformnet.results) {
                        mGroupData.add(temp.mc);
                        mChildData.add(temp);
                    }
                    mGoogleCardsAdapter.notifyDataSetChanged();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    if(dialog.isShowing()){
                        dialog.dismiss();
                        }
                    break;

                case ADD_ITEM_TO_LIST_LOADMORE :
                    // mDatasformnet is still null if no page-1 success has happened yet; the
                    // response is then kept as the first one.
                    if(m_Activity.mDatasformnet == null){
                        m_Activity.mDatasformnet = (BabyHealthAssessHistoryRecordRspBean)msg.obj;
                    }else{
                        // Only the new page's records are appended to the two lists below, so
                        // earlier rows are not duplicated.
                        m_Activity.mDatasformnet.results.addAll(((BabyHealthAssessHistoryRecordRspBean)msg.obj).results);
                    }
                    for(BabyHealthAssessHistoryRecordRspBean.BabyHealthAssessHistoryRecord temp : ((BabyHealthAssessHistoryRecordRspBean)msg.obj).results) {
                        mGroupData.add(temp.mc);
                        mChildData.add(temp);
                    }
                    mGoogleCardsAdapter.notifyDataSetChanged();
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    if(dialog.isShowing()){
                        dialog.dismiss();
                     }
                    break;
                case RELASH_FAIL :
                    // Stepping back keeps the failed page for the next pull-up. For example, a
                    // failure while loading page 3 leaves the counter at 2, and the next pull-up
                    // requests page 3 again. Page 1 is never decremented.
                    if(page_loade_number > 1){
                        page_loade_number--;
                    }
                    ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
                    mPullToRefreshExpandableListView.onRefreshComplete();
                    if(dialog.isShowing()){
                        dialog.dismiss();
                     }
                    break;
            }

        }
    }



    class GoogleCardsAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returns 0 for a null or empty list, otherwise one group per record.
            return mGroupData == null||mGroupData.size() == 0? 0: mGroupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Children come from the list of the record at the same index as the group, which
            // relies on the two lists staying parallel.
            return mChildData == null||mChildData.size() == 0? 0: mChildData.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupData == null ? null : mGroupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the entry from the record's list; a null mChildData yields the boxed 0
            // rather than null.
            return mChildData == null ?  0 :  mChildData.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, and hasStableIds returns false, so the list does not assume
            // they survive a data change.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            // Inflates and caches the row's views only for a new row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = View.inflate(BabyHealthAssessHistoryRecordActivity.this,
                        R.layout.item_babyhealthassesshistory_group, null);
                holder.health_assess = (TextView) convertView
                        .findViewById(R.id.health_assess_history_group);
                holder.group_right_arrow = (ImageView) convertView.findViewById(R.id.baby_imagebutton);
                holder.item_group_view = convertView.findViewById(R.id.item_healthassess_group_view);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Both branches set the visibility because rows are recycled: only the first group
            // hides item_group_view.
            if(groupPosition == 0 ){

                holder.item_group_view.setVisibility(View.GONE);
            }else{
                holder.item_group_view.setVisibility(View.VISIBLE);
            }
            holder.health_assess.setText(mGroupData.get(groupPosition));
            // The arrow icon and the title colour follow the expanded state on every bind.
            if (isExpanded) {
                holder.group_right_arrow.setImageResource(R.drawable.settings_icon_below);
                holder.health_assess.setTextColor(getResources().getColor(R.color.height_weigth_select_color));
            } else {
                holder.group_right_arrow.setImageResource(R.drawable.settings_icon_right);
                holder.health_assess.setTextColor(getResources().getColor(R.color.black));
            }

            return convertView;
        }

        class GroupHolder {
            TextView health_assess;
            ImageView group_right_arrow;
            View  item_group_view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(BabyHealthAssessHistoryRecordActivity.this, R.layout.item_babyhealthassesshistory_child, null);
                holder.textView1 = (TextView) convertView.findViewById(R.id.health_assess_child);
                holder.textView2 = (TextView) convertView.findViewById(R.id.health_assess_child_day_text);
                holder.day_age = (TextView) convertView.findViewById(R.id.day_age);
                holder.line1 = (View) convertView.findViewById(R.id.health_assess_child_footer_line);
                holder.line2 = (View) convertView.findViewById(R.id.health_assess_child_footer_line2);
                holder.normal_state = (TextView) convertView.findViewById(R.id.health_assess_child_normal_state);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The listener is reattached on every bind so it captures this row's current group and
            // child positions.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    Intent intent = new Intent(BabyHealthAssessHistoryRecordActivity.this , BabyHealthAssessHistoryRecordDetailActivity.class);
                    // Passes the tapped entry under this key and starts the detail screen with
                    // request code 1.
                    intent.putExtra("BABYHEALTHASSESSHISTORYRECORDACTIVITY" , mChildData.get(groupPosition).list.get(childPosition));
                    startActivityForResult(intent, 1);
                }
            });
            // The last child of a group shows line2 and hides line1, and every other child does
            // the reverse.
            if(childPosition == mChildData.get(groupPosition).list.size()-1){
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            }else{
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            }
            // A jg of 1 and a jg of 2 each set their own text, colour and background; any other
            // value leaves normal_state as it was.
            if(mChildData.get(groupPosition).list.get(childPosition).jg == 1){
                holder.normal_state.setText("正常");
                holder.normal_state.setTextColor(getResources().getColor(R.color.baby_healthassess_record_normal));
                holder.normal_state.setBackgroundResource(R.drawable.shape_baby_healthassess_record_normal);
            }else if(mChildData.get(groupPosition).list.get(childPosition).jg == 2){
                holder.normal_state.setText("可疑");
                holder.normal_state.setTextColor(getResources().getColor(R.color.baby_healthassess_record_question));
                holder.normal_state.setBackgroundResource(R.drawable.shape_baby_healthassess_record_question);
            }
            holder.textView1.setText(mChildData.get(groupPosition).list.get(childPosition).mc);
            holder.textView2.setText(mChildData.get(groupPosition).list.get(childPosition).pgrq);
            // synld is converted for display by DateTools.formatMonthToYear.
            holder.day_age.setText(DateTools.formatMonthToYear(mChildData.get(groupPosition).list.get(childPosition).synld));

            return convertView;
        }

        class ChildHolder {
            TextView textView1;
            TextView textView2;
            TextView day_age;
            TextView normal_state;
            View   line1;
            View    line2;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    public void onClick(View v){
        int viewid = 0;
        viewid = v.getId();
        // The back button is the only view that registers this listener, so it is the only id
        // handled.
        switch (viewid){
            case R.id.imgBtnBack :
                onBackPressed();
                break;
        }
    }
}
