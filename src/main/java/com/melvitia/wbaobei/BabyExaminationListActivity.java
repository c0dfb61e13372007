/*
 * Shows a baby's examination items fetched from the server and lets the user open one to edit it.
 * onCreate sets up the header, list and adapter, shows a loading dialog, and starts a background
 * thread that posts the user id, baby id and token. The thread sends either the parsed response or
 * a failure code to a Handler created on the main thread. The Handler fills the adapter and
 * dismisses the dialog. Tapping a row opens AddExaminationActivity with that item and its
 * position, and a returned edit is written back into the same position.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.BabyExaminationListRspBean;
import com.melvitia.comm.bean.BabyExaminationReBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.List;

public class BabyExaminationListActivity extends NetCommonActivity implements View.OnClickListener {

    /*
    *baby examination list view
    * */

    private GoogleCardsAdapter mGoogleCardsAdapter;
    ListViewForScrollView listView;
    BabyVaccineList_Handler m_BabyVaccineList_Handler;


    //for http
    Connection m_Connection;


    /**
     * Built once in onCreate and started on a new Thread there, so the list request runs once per
     * activity creation.
     */
    DownloadThreadRunable m_DownloadThreadRunable;
    /**
     * Used as a Handler message code, and also as the request code when a row starts
     * AddExaminationActivity.
     */
    public static final int ADD_ITEM_TO_LIST = 0;
    public static final int RELASH_FAIL = 1;

    /**
     * Shown before the download thread starts, and dismissed by the Handler whichever message
     * arrives.
     */
    LoadingDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
        ImageView user_guide_help = (ImageView) relativeLayoutTop.findViewById(R.id.user_guide_help);
        user_guide_help.setVisibility(View.VISIBLE);
        user_guide_help.setOnClickListener(this);

        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);

        imgBtnBack.setOnClickListener(this);
        txtViewcenter.setText("宝宝体检");


        m_DownloadThreadRunable = new DownloadThreadRunable(this);
        m_BabyVaccineList_Handler = new BabyVaccineList_Handler(this);
        m_Connection = Connection.getConnection();


        listView = (ListViewForScrollView) findViewById(R.id.acitvity_list);
        mGoogleCardsAdapter = new GoogleCardsAdapter(this);
        listView.setAdapter(mGoogleCardsAdapter);
        dialog = new LoadingDialog(this);
        dialog.show();
        new Thread(m_DownloadThreadRunable).start();
    }

    @Override
    protected void onDestroy() {
        // Drops messages already queued when the activity is destroyed.
        m_BabyVaccineList_Handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 carries an edited item; a cancelled or other result leaves the list
        // untouched.
        if (resultCode == 3) {
            BabyExaminationListRspBean.Examination m_BabyCaccine = (BabyExaminationListRspBean.Examination) data.getSerializableExtra("SEND_ADD_BABY_VACCINE");
            // The position is the one the clicked row sent, so it indexes the same results list
            // the adapter was filled from.
            int position = data.getIntExtra("SEND_ADD_BABY_VACCINE_NUM", -1);
            mDatasformnet.results.set(position, m_BabyCaccine);
            // The adapter is cleared and refilled from the whole results list, rather than patched
            // at one index.
            mGoogleCardsAdapter.clear();
            mGoogleCardsAdapter.addAll(mDatasformnet.results);
            mGoogleCardsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last successful response. The Handler sets it, and onActivityResult writes edits
     * into its results list. Rows exist only after it is set, so an edit can only return once it
     * is set.
     */
    BabyExaminationListRspBean mDatasformnet;


    private static class GoogleCardsAdapter extends ArrayAdapter<BabyExaminationListRspBean.Examination> {
        private BabyExaminationListActivity mContext;


        /**
         * Exposes the adapter's own backing list mItems directly.
         */
        public List<BabyExaminationListRspBean.Examination> getItem() {
            return mItems;

        }

        public GoogleCardsAdapter(BabyExaminationListActivity context) {
            mContext = context;
        }

        /**
         * Views are recycled through the ViewHolder tag. That is why every visibility and colour
         * below is set in both branches, since a reused view still carries the previous row's
         * state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.listviews_examination_item, parent, false);
                viewHolder.vaccine_name = (TextView) view.findViewById(R.id.vaccine_name);
                viewHolder.bath_day_text = (TextView) view.findViewById(R.id.bath_day_text);
                viewHolder.clock_image = (ImageView) view.findViewById(R.id.clock_image);
                viewHolder.day_text = (TextView) view.findViewById(R.id.day_text);
                viewHolder.finish_imageView = (ImageView) view.findViewById(R.id.finish_imageView);
                viewHolder.baby_imagebutton = (ImageButton) view.findViewById(R.id.baby_imagebutton);
                viewHolder.isready = (TextView) view.findViewById(R.id.isready);
                viewHolder.examination_item_line1 = view.findViewById(R.id.examination_item_line1);
                viewHolder.examination_item_line2 = view.findViewById(R.id.examination_item_line2);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Only ktj == 2 hides the "ready" marker. The finished branch further down hides it
            // again, so for a finished item that later step wins.
            if (mItems.get(position).ktj == 2) {
                viewHolder.isready.setVisibility(View.INVISIBLE);
            } else
                viewHolder.isready.setVisibility(View.VISIBLE);

            // The listener is reattached on every bind because a recycled view can now stand for a
            // different position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddExaminationActivity.class);
                    intent.putExtra("SEND_ADD_BABY_VACCINE", mItems.get(position));
                    intent.putExtra("SEND_ADD_BABY_VACCINE_NUM", position);
                    mContext.startActivityForResult(intent, ADD_ITEM_TO_LIST);
                }
            });
            viewHolder.vaccine_name.setText(mItems.get(position).mc);
            viewHolder.bath_day_text.setText(mItems.get(position).synlmc);

            // A null or empty exam date hides the date text instead of showing a blank.
            if ((mItems.get(position).tjrq == null)||(TextUtils.isEmpty(mItems.get(position).tjrq))) {
                viewHolder.day_text.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.day_text.setText(mItems.get(position).tjrq);
                viewHolder.day_text.setVisibility(View.VISIBLE);
            }

            // Only the last row swaps the first divider for the second. For example, with 5 items,
            // position 4 shows examination_item_line2 and positions 0 to 3 show
            // examination_item_line1.
            if (mItems.size()-1 == position) {
                viewHolder.examination_item_line1.setVisibility(View.GONE);
                viewHolder.examination_item_line2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.examination_item_line1.setVisibility(View.VISIBLE);
                viewHolder.examination_item_line2.setVisibility(View.GONE);
            }
            // tj == 0 is drawn as not yet done: black text, and the clock icon only when txsj is
            // non-empty. Any other tj value is drawn as done: greyed text, the finish icon shown,
            // and the ready marker and clock hidden.
            if (mItems.get(position).tj == 0) {
                viewHolder.finish_imageView.setVisibility(View.INVISIBLE);
                viewHolder.vaccine_name.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.bath_day_text.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.main_view_button_per));
                if ((mItems.get(position).txsj != null) && (!mItems.get(position).txsj.isEmpty()))
                    viewHolder.clock_image.setVisibility(View.VISIBLE);
                else
                    viewHolder.clock_image.setVisibility(View.INVISIBLE);

            } else {
                viewHolder.finish_imageView.setVisibility(View.VISIBLE);
                viewHolder.isready.setVisibility(View.INVISIBLE);
                viewHolder.clock_image.setVisibility(View.INVISIBLE);
                viewHolder.vaccine_name.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
                viewHolder.bath_day_text.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));
                viewHolder.day_text.setTextColor(mContext.getResources().getColor(R.color.line_color_dark));

            }
            return view;
        }

        private static class ViewHolder {
            TextView vaccine_name;
            TextView bath_day_text;
            ImageView clock_image;
            TextView day_text;
            ImageView finish_imageView;
            ImageButton baby_imagebutton;
            TextView isready;
            View examination_item_line1;
            View examination_item_line2;
        }

    }

    /**
     * Handles the header's back button and the help icon. The help icon opens
     * UserGuideDetailsActivity with a fixed page address and title.
     */
    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.imgBtnBack) {
            BabyExaminationListActivity.this.onBackPressed();
        } else if (viewid == R.id.user_guide_help) {
            Intent intent = new Intent(BabyExaminationListActivity.this, UserGuideDetailsActivity.class);
            intent.putExtra("userGuideDetailsUrl", "http://admin.babycare.example/html/help/tjHelp.html");
            intent.putExtra("userGuideDetailsTitle", "体检教程");
            BabyExaminationListActivity.this.startActivity(intent);
        }
    }

    /**
     * An inner class, so besides m_Activity it also reaches the outer m_Connection directly.
     */
    class DownloadThreadRunable implements Runnable {
        BabyExaminationListActivity m_Activity;

        DownloadThreadRunable(BabyExaminationListActivity m_Activity) {
            this.m_Activity = m_Activity;
        }

        @Override
        public void run() {
            // Waits half a second before sending the request. It runs off the main thread, so the
            // UI does not block.
            SystemClock.sleep(500);
            BabyExaminationReBean m_BabyExaminationReBean = new BabyExaminationReBean();
            m_BabyExaminationReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
            m_BabyExaminationReBean.bbid = Constants.m_user_infor.bbidForMainPage;
            m_BabyExaminationReBean.token = Constants.m_user_infor.m_userifor.gettoken();

            // A null reply is treated as a failed request.
            String result = m_Connection.postDataSerial(new RequestBean(m_BabyExaminationReBean.toJsonString(),
                    getClass().getName(), Constants.MARK_EXAMINATION), "bbtj/tjlist");
            if (result == null) {
                m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                return;
            } else {
                // This placeholder is replaced by fromJson. A parse exception or a null parse both
                // end in RELASH_FAIL.
                BabyExaminationListRspBean ss = new BabyExaminationListRspBean();
                try {
                    ss = BaseRspBean.fromJson(result, BabyExaminationListRspBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
                if (ss == null) {
                    m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                } else {
                    // Only the first character of the code decides the branch. Code "1…" with
                    // non-null results posts the data. Code "01" first runs tokenisInvalid and
                    // then still posts RELASH_FAIL. Codes such as "00" or any other value only
                    // post RELASH_FAIL.
                    char resultcode = ss.getcode().charAt(0);
                    switch (resultcode) {
                        case '1':

                            // A success code without a results list would leave the adapter
                            // nothing to add, so it is reported as a failure.
                            if (ss.results == null) {
                                m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                                return;
                            }

                            // The whole response bean goes to the main thread as msg.obj. The
                            // adapter is only touched there.
                            Message msg1 = m_Activity.m_BabyVaccineList_Handler.obtainMessage();
                            msg1.what = ADD_ITEM_TO_LIST;
                            msg1.obj = ss;
                            m_Activity.m_BabyVaccineList_Handler.sendMessage(msg1);
                            return;
                        case '0':
                            if (ss.getcode().equals("01"))
                                tokenisInvalid();
                            break;
                        default:
                            break;
                    }
                    m_Activity.m_BabyVaccineList_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
            }
        }

    }

    /**
     * Created on the main thread in onCreate, so handleMessage runs there and may touch views and
     * the adapter.
     */
    class BabyVaccineList_Handler extends Handler {
        public BabyExaminationListActivity m_Activity;

        BabyVaccineList_Handler(BabyExaminationListActivity m_Activity) {
            this.m_Activity = m_Activity;
        }


        /**
         * ADD_ITEM_TO_LIST stores the response and refills the adapter from its results.
         * RELASH_FAIL shows the fetch-failed toast. Both check isShowing before dismissing the
         * dialog, so a dialog already closed is left alone.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_ITEM_TO_LIST:
                    // The cast relies on the download thread putting a BabyExaminationListRspBean
                    // in msg.obj for this code.
                    m_Activity.mDatasformnet = (BabyExaminationListRspBean) msg.obj;
                    m_Activity.mGoogleCardsAdapter.clear();
                    m_Activity.mGoogleCardsAdapter.addAll(m_Activity.mDatasformnet.results);
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
                case RELASH_FAIL:
                    ToastUtil.showToast(m_Activity, R.string.obtain_data_fail);
                    if (dialog.isShowing())
                        dialog.dismiss();
                    break;
                default:

                    break;
            }

        }


    }
}
