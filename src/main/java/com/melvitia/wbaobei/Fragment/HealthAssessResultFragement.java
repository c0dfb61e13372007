/*
 * Shows a summary of a multi-question health assessment, with one row per question and its chosen
 * option, and submits the answers to the server. The submit button first checks the eligibility
 * flag. When gdzbd is 1 and the current baby has no bjh, it opens a binding dialog, and that
 * binding request must succeed before the save request is sent. Both requests share one loading
 * dialog, and their replies come back through netResultSuccess and the two failure callbacks, told
 * apart by the request mark. A successful save ends the step flow and shows a result dialog whose
 * layout depends on the returned fields.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.AddBabyReBean;
import com.melvitia.comm.bean.BabyHealthAssessSaveReBean;
import com.melvitia.comm.bean.BabyHeatlthAssessSaveRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.ChangeBabyRspBean;
import com.melvitia.comm.bean.HealthAssessDetailedListRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.AddBabyActivity;
import com.melvitia.wbaobei.HealthAssessDetailActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.listener.OnIntroductionNextStep;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * setHealthAssessResultFragement must supply the results bean and step listener before
 * onCreateView or the first visible hint, because both are dereferenced without null checks.
 */
public class HealthAssessResultFragement extends BaseHealthAssessFragement {

    private ListView assess_result_View;

    // 适配器;
    private GoogleCardsAdapter mGoogleCardsAdapter;

    OnIntroductionNextStep onIntroductionNextStep;

    HealthAssessDetailedListRspBean m_HealthAssessDetailedListRspBean;

    /**
     * When false, the submit button only shows an alert saying the baby is outside the suitable
     * age range, and nothing is sent.
     */
    private boolean is_Submit;
    private int gdzbd;// 各地宝宝绑定状态;
    /**
     * Holds the number typed in the binding dialog until the binding reply succeeds; it is then
     * written into the current baby's record.
     */
    String tempBjh;

    /**
     * Optional value sent as kh in the save request; it is skipped when null or empty.
     */
    private String kahao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assess_result, container, false);
        assess_result_View = (ListView) view.findViewById(R.id.assess_result_View);
        Button send_step_button = (Button) view.findViewById(R.id.send_step_button);
        send_step_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: with gdzbd 1 and an empty bjh on the baby at nowBabyIndex, the binding
                // dialog opens; with gdzbd 0, the save is sent whatever bjh holds.
                if (is_Submit) {
                    if (gdzbd == 1) {// 需要保健号时先检查是否已绑定;
                        if (!TextUtils.isEmpty(Constants.m_user_infor.m_userifor.bbList
                                .get(Constants.m_user_infor.nowBabyIndex).bjh)) {
                            saveHealthAssess();
                        } else {
                            saveBaby_BJH();
                        }
                    } else {
                        saveHealthAssess();
                    }
                } else {
                    // Both buttons have empty handlers, so either one just closes the alert.
                    AlertDialog.Builder buider = new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("您的宝贝暂不适合做此评测,请在适合年龄段时测量")
                            .setPositiveButton("确定",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }

                                    })
                            .setNegativeButton("返回",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                    buider.show();
                }
            }
        });
        // Created once here and reused by both the bind and save requests; every callback
        // dismisses it only if it is showing.
        dialog = new LoadingDialog(getActivity());
        mGoogleCardsAdapter = new GoogleCardsAdapter(this);
        assess_result_View.setAdapter(mGoogleCardsAdapter);
        // Clearing before adding keeps the rows exactly equal to the results list, in the same
        // order.
        mGoogleCardsAdapter.clear();
        mGoogleCardsAdapter.addAll(m_HealthAssessDetailedListRspBean.results);
        return view;
    }

    /**
     * Opens a guiding dialog for entering the number. The request is built only when the bind text
     * is tapped with non-empty input, and it takes birth date, sex and id from the baby at
     * nowBabyIndex.
     */
    private void saveBaby_BJH() {// 保存宝宝保健号;
        // 弹出对话框;
        View mView = LayoutInflater.from(getActivity()).inflate(R.layout.health_assess_bind_bjh,
                null);
        final EditText edit_baby_bjh = (EditText) mView.findViewById(R.id.edit_baby_bjh);
        TextView text_baby_bangding = (TextView) mView.findViewById(R.id.text_baby_bangding);
        CostomMyDialog myDialog = new CostomMyDialog(getActivity());
        // This local dialog shadows the loading-dialog field, which is why the loading dialog is
        // reached through HealthAssessResultFragement.this below.
        final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);
        // 调用网络;
        text_baby_bangding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edit_baby_bjh.getText())) {
                    ToastUtil.showToast(getActivity(), "请输入保健号");
                } else {
                    tempBjh = edit_baby_bjh.getText().toString();
                    AddBabyReBean mAddBabyReBean = new AddBabyReBean();
                    mAddBabyReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
                    mAddBabyReBean.token = Constants.m_user_infor.m_userifor.gettoken();
                    mAddBabyReBean.csrq = Constants.m_user_infor.m_userifor.bbList
                            .get(Constants.m_user_infor.nowBabyIndex).csrq;
                    mAddBabyReBean.xb = Constants.m_user_infor.m_userifor.bbList
                            .get(Constants.m_user_infor.nowBabyIndex).xb;
                    mAddBabyReBean.bbid = Constants.m_user_infor.m_userifor.bbList
                            .get(Constants.m_user_infor.nowBabyIndex).bbid;
                    mAddBabyReBean.bjh = tempBjh;
                    // The input dialog closes before the loading dialog appears, so only one of
                    // them is visible while the bind request runs.
                    dialog.dismiss();
                    HealthAssessResultFragement.this.dialog.show();
                    setMethod("https://api.example/app/bb/bind");// 宝宝保健发送网络接口;
                    PostData(new RequestBean(mAddBabyReBean.toJsonString(), getClass().getName(),
                            Constants.MARK_BABY_BJH_BINDING), true);
                }
            }
        });

    }

    /**
     * Builds one save item per question from its selected option, in results order. The form
     * number comes from the first result, so results must be non-empty. The baby id comes from
     * bbidForMainPage, not from the baby at nowBabyIndex that binding uses.
     */
    private void saveHealthAssess() {
        BabyHealthAssessSaveReBean m_BabyHealthAssessSaveReBean = new BabyHealthAssessSaveReBean();
        m_BabyHealthAssessSaveReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
        m_BabyHealthAssessSaveReBean.bbid = Constants.m_user_infor.bbidForMainPage;// 宝宝id;
        m_BabyHealthAssessSaveReBean.token = Constants.m_user_infor.m_userifor.gettoken();
        m_BabyHealthAssessSaveReBean.pgbbh = m_HealthAssessDetailedListRspBean.results.get(0).pgbbh;
        if (kahao != null && !TextUtils.isEmpty(kahao)) {
            m_BabyHealthAssessSaveReBean.kh = kahao;
        }
        // 开始构建数据;
        m_BabyHealthAssessSaveReBean.xxlist = new ArrayList<BabyHealthAssessSaveReBean.HealthAssessItemSave>();
        for (HealthAssessDetailedListRspBean.HealthAssessDetailedRsp temp : m_HealthAssessDetailedListRspBean.results) {
            // Stops at the first unanswered question before any request or loading dialog. For
            // example, indexes 0, 2, -1 send nothing and only show the toast.
            if (temp.index == -1) {// 没有选择;
                ToastUtil.showToast(getActivity(), "请先填完评测试题在提交");
                return;
            }
            BabyHealthAssessSaveReBean.HealthAssessItemSave temp2 = new BabyHealthAssessSaveReBean.HealthAssessItemSave();
            temp2.pgbbh = temp.pgbbh;
            temp2.mxxh = temp.mxxh;
            // index selects the option inside xxlist: with index 2, the third option's xh and nr
            // are sent.
            temp2.xh = temp.xxlist.get(temp.index).xh;
            temp2.nr = temp.xxlist.get(temp.index).nr;
            // The score is copied only when it is non-empty, so options without a score leave fs
            // unset in the request.
            if (temp.index != -1
                    && temp.xxlist.get(temp.index).fs != null
                    && !TextUtils.isEmpty((temp.xxlist.get(temp.index).fs))) {
                temp2.fs = temp.xxlist.get(temp.index).fs;
            }
            m_BabyHealthAssessSaveReBean.xxlist.add(temp2);
        }
        // The loading dialog appears only after every question has passed the check above.
        dialog.show();
        setMethod("https://api.example/app/bbpgb/save"); // 宝宝评估保存接口;
        PostData(new RequestBean(m_BabyHealthAssessSaveReBean.toJsonString(), getClass().getName(),
                Constants.MARK_HEALTHASSESS_SAVE), false);
    }

    /**
     * Keeps a reference to the shared results object. The adapter and the save logic read each
     * item's index directly from it, so later changes to those items show on the next refresh.
     */
    public void setHealthAssessResultFragement(
            HealthAssessDetailedListRspBean m_HealthAssessDetailedListRspBean,
            OnIntroductionNextStep onIntroductionNextStep) {
        this.onIntroductionNextStep = onIntroductionNextStep;
        this.m_HealthAssessDetailedListRspBean = m_HealthAssessDetailedListRspBean;
    }

    public void setIsSubimt(boolean is_Submit) {
        this.is_Submit = is_Submit;
    }

    public void setGdzbd(int gdzbd) {
        this.gdzbd = gdzbd;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes only once onCreateView has created the adapter; an earlier visible hint still
        // sets the header text through the listener.
        if (isVisibleToUser) {
            if (mGoogleCardsAdapter != null) {
                // 刷新数据;
                mGoogleCardsAdapter.clear();
                mGoogleCardsAdapter.addAll(m_HealthAssessDetailedListRspBean.results);
            }
            onIntroductionNextStep.setHeadText("评测结果");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setKaHao(String kahao) {
        this.kahao = kahao;
    }

    /**
     * Dispatches on the request mark. A save reply ends the step flow and may show a result
     * dialog. A bind reply with code "1" stores the number and chains into the save. Every other
     * path closes the loading dialog and forwards to the base class.
     */
    @Override
    public void netResultSuccess(String result, int code) {
        if (Constants.MARK_HEALTHASSESS_SAVE == code) {

            // endSetp receives the first result before the reply is parsed, so it runs for every
            // successful save reply whatever its code.
            onIntroductionNextStep.endSetp(m_HealthAssessDetailedListRspBean.results.get(0));

            final BabyHeatlthAssessSaveRspBean ss = BaseRspBean
                    .fromJson(result, BabyHeatlthAssessSaveRspBean.class);
            // Only the first character of the code picks the branch; codes starting with any other
            // character get just the shared dismissal below.
            final char resultcode = ss.getcode().charAt(0);
            switch (resultcode) {
                case '1': // 成功;
                    View mView;
                    // There are four layouts. jg "1" picks an ok layout and anything else a bad
                    // one, and the detail variant is used only when both ycbh and pgbbh are
                    // non-empty. For example, jg "1" with an empty ycbh gives
                    // health_assess_diaolg_ok.
                    if (ss.jg.equals("1")) {
                        if (ss.ycbh != null && ss.pgbbh != null && !TextUtils.isEmpty(ss.ycbh)
                                && !TextUtils.isEmpty(ss.pgbbh)) {
                            mView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.health_assess_detail_diaolg_ok, null);
                        } else {
                            mView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.health_assess_diaolg_ok, null);
                        }

                    } else {
                        if (ss.ycbh != null && ss.pgbbh != null && !TextUtils.isEmpty(ss.ycbh)
                                && !TextUtils.isEmpty(ss.pgbbh)) {
                            mView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.health_assess_detail_diaolg_bad, null);
                        } else {
                            mView = LayoutInflater.from(getActivity()).inflate(
                                    R.layout.health_assess_diaolg_bad, null);
                        }
                    }
                    TextView imageview_pic_sure = (TextView) mView
                            .findViewById(R.id.imageview_pic_sure);
                    ListView listview = (ListView) mView.findViewById(R.id.health_assess_listview);
                    // initData must run before the adapter is created, because the adapter reads
                    // mDialogItemData; the list holds only the remark, so the dialog list has a
                    // single row.
                    initData(ss.remark);
                    final HealthAssesssAdapter adapter = new HealthAssesssAdapter();
                    listview.setAdapter(adapter);
                    CostomMyDialog myDialog = new CostomMyDialog(getActivity());
                    final Dialog dialog = myDialog.dialogFunctionOfGuiding(mView);
                    // The detail view is looked up and wired only under the same condition that
                    // chose a detail layout.
                    if (!TextUtils.isEmpty(ss.ycbh) && !TextUtils.isEmpty(ss.pgbbh)) {
                        TextView imageview_pic_detail = (TextView) mView
                                .findViewById(R.id.imageview_pic_detail);
                        imageview_pic_detail.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Closes the dialog and finishes the host activity, then starts
                                // the detail screen with ycbh and pgbbh passed as extras.
                                dialog.dismiss();
                                getActivity().finish();
                                if (!TextUtils.isEmpty(ss.ycbh) && !TextUtils.isEmpty(ss.pgbbh)) {
                                    Intent intent = new Intent(getActivity(),
                                            HealthAssessDetailActivity.class);
                                    intent.putExtra("HEATLTHASSESSDETAILYCBH", ss.ycbh);
                                    intent.putExtra("HEATLTHASSESSDETAILPGBBH", ss.pgbbh);
                                    getActivity().startActivity(intent);
                                }

                            }
                        });
                    }

                    // Confirming closes the result dialog and finishes the hosting activity.
                    imageview_pic_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });

                    break;
                case '9':// 服务器;
                    ToastUtil.showToast(getActivity(), ss.getMessage());
                    if (ss.getcode().equals("01")) {
                        this.tokenisInvalid();
                    }
                    break;
            }
        } else if (Constants.MARK_BABY_BJH_BINDING == code) {
            ChangeBabyRspBean ss = BaseRspBean.fromJson(result,
                    ChangeBabyRspBean.class);
            // On bind success the number is stored locally, the loading dialog is closed and the
            // base class is called before saveHealthAssess reopens the dialog. The return skips
            // the shared dismissal below, so the new loading dialog stays up.
            if (ss.getcode().equals("1")) {
                ToastUtil.showToast(getActivity(), R.string.baby_bjh_bind_success);
                Constants.m_user_infor.m_userifor.bbList
                        .get(Constants.m_user_infor.nowBabyIndex).bjh = tempBjh;
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                super.netResultSuccess(result, code);
                saveHealthAssess(); // 调用保存接口;
                return;
            }
        }
        // Reached by save replies and by bind replies whose code is not "1"; in the bind case this
        // only closes the loading dialog and does not retry.
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.netResultSuccess(result, code);
    }

    @Override
    public void netResultFailedShow(String result, int code) {
        // Request code 40 is parsed; code 59 only shows a generic failure toast. A null parse
        // result falls back to a generic failure toast.
        if (Constants.MARK_HEALTHASSESS_SAVE == code) {
            BabyHeatlthAssessSaveRspBean ss = BaseRspBean
                    .fromJson(result, BabyHeatlthAssessSaveRspBean.class);
            if (ss != null) {
                final char resultcode = ss.getcode().charAt(0);
                switch (resultcode) {
                    // A code starting with 'x' shows the server message. Confirming opens
                    // AddBabyActivity for the baby at nowBabyIndex, while the back button just
                    // closes the alert.
                    case 'x':// 提示ss.getMessage();
                        AlertDialog.Builder buider = new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("" + ss.getMessage())
                                .setPositiveButton("确定",
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intet = new Intent(getActivity(),
                                                        AddBabyActivity.class);
                                                intet.putExtra("SEND_WHTICH_BABY",
                                                        Constants.m_user_infor.nowBabyIndex);
                                                getActivity().startActivity(intet);

                                            }

                                        })
                                .setNegativeButton("返回",
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                        buider.show();
                        break;
                    default:
                        ToastUtil.showToast(getActivity(), "数据提交失败");
                        break;
                }
            } else {
                ToastUtil.showToast(getActivity(), "数据提交失败");
            }
            // The loading dialog is closed in every save-failure branch, after the message has
            // been shown.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (Constants.MARK_BABY_BJH_BINDING == code) {
            ToastUtil.showToast(getActivity(), "数据提交失败");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void netResultFailedNotShow(String result, int code) {
        // Only request codes 40 and 59 show a failure toast and close the loading dialog.
        if (Constants.MARK_HEALTHASSESS_SAVE == code || Constants.MARK_BABY_BJH_BINDING == code) {
            ToastUtil.showToast(getActivity(), "数据提交失败");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * List adapter for the result dialog, backed by mDialogItemData, which initData fills with a
     * single string.
     */
    class HealthAssesssAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDialogItemData.size();
        }

        @Override
        public Object getItem(int position) {
            return mDialogItemData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DialogItmeHolder dialogItmeHolder = null;
            // New rows inflate the layout and cache the text view in the tag; recycled rows read
            // the cached holder back instead of searching again.
            if (convertView == null) {
                dialogItmeHolder = new DialogItmeHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.listviews_assess_result_dialog_item, null);
                dialogItmeHolder.resultDialog2 = (TextView) convertView
                        .findViewById(R.id.assess_result_dialog_2);
                convertView.setTag(dialogItmeHolder);
            } else {
                dialogItmeHolder = (DialogItmeHolder) convertView.getTag();
            }
            dialogItmeHolder.resultDialog2.setText(mDialogItemData.get(position));
            return convertView;
        }

    }

    /**
     * View holder stored as the row tag, so recycled dialog rows reuse their text view without
     * another findViewById.
     */
    class DialogItmeHolder {
        TextView resultDialog1;
        TextView resultDialog2;

    }

    LoadingDialog dialog;

    private List<String> mDialogItemData;

    /**
     * Replaces the dialog data with a new list holding only the given string, even when that
     * string is null.
     */
    public void initData(String result) {
        mDialogItemData = new ArrayList<String>();
        mDialogItemData.add(result);
    }

    /**
     * Adapter for the main results list. Its rows are the same item objects held by the results
     * bean, kept in the inherited mItems list that clear and addAll rebuild.
     */
    private class GoogleCardsAdapter extends
            ArrayAdapter<HealthAssessDetailedListRspBean.HealthAssessDetailedRsp> {
        private HealthAssessResultFragement mContext;

        /**
         * Returns the inherited mItems field itself.
         */
        public List<HealthAssessDetailedListRspBean.HealthAssessDetailedRsp> getItem() {
            return mItems;
        }

        public GoogleCardsAdapter(HealthAssessResultFragement context) {
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            ViewHolder viewHolder;
            // Only new rows inflate the layout and build a holder; recycled rows reuse theirs.
            // Because of this, each per-row setting below is written in both branches of every
            // condition.
            if (convertView == null) {
                itemView = LayoutInflater.from(mContext.getActivity()).inflate(
                        R.layout.listviews_assess_result_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.assess_result_1 = (TextView) itemView
                        .findViewById(R.id.assess_result_1);
                viewHolder.assess_result_2 = (TextView) itemView
                        .findViewById(R.id.assess_result_2);
                viewHolder.assess_result_3 = (TextView) itemView
                        .findViewById(R.id.assess_result_3);
                viewHolder.assess_result_item_line1 = (View) itemView
                        .findViewById(R.id.assess_result_item_line1);
                viewHolder.assess_result_item_line2 = (View) itemView
                        .findViewById(R.id.assess_result_item_line2);
                itemView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // mxxh is turned into text by concatenation, so whatever numeric or null value it
            // holds is printed as is.
            viewHolder.assess_result_1.setText(mItems.get(position).mxxh + "");
            viewHolder.assess_result_2.setText(mItems.get(position).nr);
            // The last row shows line2 and hides line1; with 5 items, only position 4 does this.
            // Both visibilities are set each time because a recycled row may have held another
            // position.
            if (position == (mItems.size() - 1)) {
                viewHolder.assess_result_item_line1.setVisibility(View.GONE);
                viewHolder.assess_result_item_line2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.assess_result_item_line1.setVisibility(View.VISIBLE);
                viewHolder.assess_result_item_line2.setVisibility(View.GONE);
            }
            // An answered row shows the chosen option text with a filled background and white
            // number. An unanswered row (index -1) shows "未选择" with an outline background and an
            // accent colour.
            if (mItems.get(position).index > -1) {
                viewHolder.assess_result_3.setText(mItems.get(position).xxlist
                        .get(mItems.get(position).index).nr);
                viewHolder.assess_result_1.setBackgroundResource(R.drawable.shap_blue_pre);
                viewHolder.assess_result_1.setTextColor(mContext.getResources().getColor(
                        R.color.white));
            } else {
                viewHolder.assess_result_3.setText("未选择");
                viewHolder.assess_result_1.setTextColor(mContext.getResources().getColor(
                        R.color.main_view_button_per_1));
                viewHolder.assess_result_1.setBackgroundResource(R.drawable.shap_blue);
            }
            // Tapping a row passes position + 1 to gotoSetp, so row 0 requests step 1; position is
            // final, so each listener keeps its own row.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HealthAssessResultFragement.this.onIntroductionNextStep
                            .gotoSetp(position + 1);
                }
            });
            return itemView;
        }

        private class ViewHolder {

            public TextView assess_result_1;
            public TextView assess_result_2;
            public TextView assess_result_3;
            View assess_result_item_line1;
            View assess_result_item_line2;

        }
    }

}
