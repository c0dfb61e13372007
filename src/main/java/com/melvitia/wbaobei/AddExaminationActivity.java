/*
 * Shows and edits one baby examination record that arrives in the intent. The record holds a
 * planned or done date, a reminder time, a done flag and an optional tips page shown in a WebView.
 * onCreate fills the views from the record and takes a snapshot of the date text, the time text
 * and the done flag. onBackPressed compares the current values with that snapshot and either just
 * finishes or posts a save request. netResultSuccess applies the save reply to the shared user and
 * baby state in Constants.m_user_infor, and may show a level-up dialog with falling flakes and a
 * share option before returning the edited record through setResult. A completed share posts a
 * second request, and its reply only shows a reward dialog.
 */
package com.melvitia.wbaobei;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.AddBabyExaminationReBean;
import com.melvitia.comm.bean.BabyExaminationListRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.ResultBaseRspBean;
import com.melvitia.comm.bean.UpShareReBean;
import com.melvitia.comm.bean.UserShareRspBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.CostomMyDialog;
import com.melvitia.wbaobei.custom.DateTimePickDialogUtil;
import com.melvitia.wbaobei.custom.HourTimePickDialogUtil;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.custom.flakeview.FlakeView;
import com.melvitia.wbaobei.onekeyshare.OnekeyShare;
import com.melvitia.wbaobei.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

@SuppressLint("JavascriptInterface")
public class AddExaminationActivity extends NetCommonActivity implements
        View.OnClickListener {
    /**
     * The record from the "SEND_ADD_BABY_VACCINE" extra. It is changed in place (tjrq, txsj, tj)
     * and sent back whole in the result intent.
     */
    BabyExaminationListRspBean.Examination m_BabyCaccine;
    TextView vaccine_name;
    TextView vaccine_good_time;
    TextView vaccine_text0;
    TextView vaccine_text1, vaccine_text12;
    TextView vaccine_text2, vaccine_text21;
    TextView isfinishtext;
    CheckBox isfinishbutton;
    RelativeLayout time_layout1, time_layout2;
    LoadingDialog dialog;
    /**
     * The examination date as yyyy-MM-dd, seeded from the record. The same builder is handed to
     * DateTimePickDialogUtil, and onBackPressed reads this builder rather than the text view when
     * it fills the save request.
     */
    StringBuilder tjrq;
    WebView webView;
    /**
     * Date text captured at the end of onCreate. onBackPressed compares against it to decide
     * whether anything changed.
     */
    private String tempUpdateDate1;
    private String tempUpdateDate2;
    /**
     * Set by onBackPressed. sendIntentResult later reads it to decide whether to show the save
     * toast.
     */
    private boolean tempUpdateStatus = false;
    /**
     * The initial value is always replaced in onCreate by the record's tj before any comparison
     * reads it.
     */
    private int tempUpdateTJStatus = 111;

    /**
     * The list index passed in by the caller, or -1 when absent. It is echoed back unchanged in
     * the result intent.
     */
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_baby_vaccine);


        // Indexed with DAY_OF_WEEK - 1 further down. Because Calendar.SUNDAY is 1, the array's
        // first entry is used for Sunday.
        String tempWeek[] = getResources().getStringArray(R.array.week_array);

        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        this.dialog = new LoadingDialog(AddExaminationActivity.this);

        txtViewcenter.setText("体检详情");
        this.time_layout1 = (RelativeLayout) findViewById(R.id.time_layout1);
        this.time_layout2 = (RelativeLayout) findViewById(R.id.time_layout2);

        // The record is dereferenced below without a null check, so the caller must always supply
        // this extra.
        this.m_BabyCaccine = (BabyExaminationListRspBean.Examination) this.getIntent().getSerializableExtra("SEND_ADD_BABY_VACCINE");

        position= this.getIntent().getIntExtra(
                "SEND_ADD_BABY_VACCINE_NUM", -1);
        this.vaccine_name = (TextView) findViewById(R.id.vaccine_name);
        this.vaccine_good_time = (TextView) findViewById(R.id.vaccine_good_time);
        this.vaccine_text0 = (TextView) findViewById(R.id.vaccine_text0);
        this.vaccine_text1 = (TextView) findViewById(R.id.vaccine_text1);
        this.vaccine_text12 = (TextView) findViewById(R.id.vaccine_text12);
        this.vaccine_text2 = (TextView) findViewById(R.id.vaccine_text2);
        this.vaccine_text21 = (TextView) findViewById(R.id.vaccine_text21);
        this.isfinishtext = (TextView) findViewById(R.id.isfinishtext);

        tjrq = new StringBuilder();

        // When the record has no date, tjrq stays empty. In that case dayForWeek returns -1 and
        // daybeforetadaby returns null for it.
        if (m_BabyCaccine.tjrq != null && !TextUtils.isEmpty(m_BabyCaccine.tjrq)) {

            vaccine_text1.setText(m_BabyCaccine.tjrq);
            tjrq.append(m_BabyCaccine.tjrq);
        }

        this.time_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the shared tjrq builder and both the date view and the
                // weekday view.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
                        AddExaminationActivity.this, tjrq, true);
                dateTimePicKDialog.dateTimePicKDialog(vaccine_text1, vaccine_text12);
            }
        });

        // This listener is attached after the date text was set above, so it fires only for later
        // changes, such as a date picked by the user.
        vaccine_text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // If no time was stored, the time row has no click handler until a date has been
                // changed. Each later date change installs a fresh handler.
                time_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HourTimePickDialogUtil dateTimePicKDialog = new HourTimePickDialogUtil(
                                AddExaminationActivity.this, vaccine_text2.getText().toString());
                        dateTimePicKDialog.dateTimePicKDialog(vaccine_text2);
                    }
                });
            }
        });

        // txsj is expected as "date time". The part after the first space becomes the shown time,
        // and a value without a space falls back to the default.
        if (m_BabyCaccine.txsj != null) {
            String[] txsjarry = m_BabyCaccine.txsj.split(" ");
            if (txsjarry.length >= 2) {
                this.vaccine_text2.setText(txsjarry[1]);
                this.time_layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HourTimePickDialogUtil dateTimePicKDialog = new HourTimePickDialogUtil(
                                AddExaminationActivity.this, vaccine_text2.getText().toString());
                        dateTimePicKDialog.dateTimePicKDialog(vaccine_text2);
                    }
                });

            } else {
                // Default reminder: 08:00:00 on the day before the examination date. The
                // day-before step rolls across month and year boundaries through Calendar.
                this.vaccine_text2.setText("08:00:00");
                m_BabyCaccine.txsj = daybeforetadaby(tjrq.toString()) + " 08:00:00";
            }
        } else {
            this.vaccine_text2.setText("08:00:00");
            m_BabyCaccine.txsj = daybeforetadaby(tjrq.toString()) + " 08:00:00";
        }

        // The snapshot is taken after the defaults above are applied, so a filled-in default time
        // does not by itself count as a change.
        this.tempUpdateDate1 = this.vaccine_text1.getText().toString();
        this.tempUpdateDate2 = this.vaccine_text2.getText().toString();
        this.tempUpdateTJStatus = m_BabyCaccine.tj;

        this.isfinishbutton = (CheckBox) findViewById(R.id.isfinishbutton);
        // tj of 0 means not done. Any other value is treated as done and gets the done label and
        // highlight color.
        if (m_BabyCaccine.tj == 0) {
            this.isfinishbutton.setChecked(false);
            this.isfinishtext.setText("未体检");
            this.vaccine_text0.setText("计划日期");
            this.vaccine_text1.setTextColor(this.getResources().getColor(R.color.line_color_dark));
            this.vaccine_text2.setTextColor(this.getResources().getColor(R.color.line_color_dark));
            this.vaccine_text12.setTextColor(this.getResources().getColor(R.color.line_color_dark));
            this.vaccine_text21.setTextColor(this.getResources().getColor(R.color.line_color_dark));
        } else {
            this.isfinishbutton.setChecked(true);
            this.isfinishtext.setText("已体检");
            this.vaccine_text0.setText("体检日期");
            this.vaccine_text1.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
            this.vaccine_text2.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
            this.vaccine_text12.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
            this.vaccine_text21.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
        }
        // The checkbox click goes through onClick, which keeps the label, colors and tj in step
        // with the checked state.
        this.isfinishbutton.setOnClickListener(this);

        this.vaccine_name.setText(m_BabyCaccine.mc);
        this.vaccine_good_time.setText(m_BabyCaccine.synlmc);

        // dayForWeek yields 1 to 7, or -1 on an empty or unparsable date. The range check keeps
        // the array index valid.
        int data = dayForWeek(tjrq.toString());
        if (data >= 1 && data <= 7) {
            this.vaccine_text12.setText(tempWeek[data - 1]);
        }

        initWebView();

        // Paired with ShareSDK.stopSDK in onDestroy. It must run before showShare can be used.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    // 得到传入日期的前一天
    public String daybeforetadaby(String pTime) {
        // Parses the start of pTime as yyyy-MM-dd and steps back one calendar day, so the first of
        // a month becomes the last day of the previous month. Any exception, including null or
        // unparsable input, returns null.
        SimpleDateFormat format = null;
        try {
            format = new SimpleDateFormat("yyyy-MM-dd");
            Date tmpDate = format.parse(pTime);
            Date dBefore = new Date();
            Calendar calendar = Calendar.getInstance(); // 得到日历
            calendar.setTime(tmpDate);// 把传入时间赋给日历
            calendar.add(Calendar.DAY_OF_MONTH, -1); // 设置为前一天
            dBefore = calendar.getTime(); // 得到前一天的时间

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 设置时间格式
            String defaultStartDate = sdf.format(dBefore); // 格式化前一天
            return defaultStartDate;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for a yyyy-MM-dd string: 1 for Sunday through 7 for Saturday.
     * It returns -1 when parsing fails for any reason.
     */
    public int dayForWeek(String pTime) {
        SimpleDateFormat format = null;
        try {
            format = new SimpleDateFormat("yyyy-MM-dd");
            Date tmpDate = format.parse(pTime);
            Calendar cal = new GregorianCalendar();
            cal.setTime(tmpDate);
            return cal.get(Calendar.DAY_OF_WEEK);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Configures and loads the tips page only when the record's ts path is non-empty. Otherwise
     * the WebView is left as laid out.
     */
    private void initWebView() {

        this.webView = (WebView) findViewById(R.id.wb_details);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (!TextUtils.isEmpty(m_BabyCaccine.ts)) {

            WebSettings set = this.webView.getSettings();
            set.setJavaScriptEnabled(true);
            set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            set.setSupportZoom(false);
            set.setBuiltInZoomControls(false);
            webView.setBackgroundResource(R.color.transparent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The object is registered under "imagelistner" only on API 17 and later.
                webView.addJavascriptInterface(new JavascriptInterface(getApplicationContext()), "imagelistner");
            }
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new MyWebViewClient());
            // The page address is the admin base plus the record's ts path, passed through
            // Connection.resource.
            webView.loadUrl(Connection.resource("https://admin.babycare.example/" + m_BabyCaccine.ts));
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // When the page title contains "Error" or "error", the page body is replaced with a
            // fixed message through a javascript: URL.
            if (title.contains("Error") || title.contains("error")) {
                String data = "Page NO FOUND！";
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            }
            super.onReceivedTitle(view, title);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is re-enabled at both the start and the end of each page load, so the
            // javascript: body replacements can run.
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageFinished(view, url);
            // The WebView is made visible whenever a page finishes loading, including pages that
            // show the error message.
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageStarted(view, url, favicon);
        }

        /**
         * On a load error the body is overwritten with the same message used for error titles.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            String data = "Page NO FOUND！";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    /**
     * Registered with the WebView in initWebView. openImage takes a comma-separated string and
     * splits it into a list that is local to the call.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        public void openImage(String img) {

            String[] imgs = img.split(",");

            ArrayList<String> imgsUrl = new ArrayList<String>();

            for (String s : imgs) {
                imgsUrl.add(s);
            }

        }

    }

    /**
     * Writes the shown date back into the record and rebuilds txsj as the day before plus the
     * shown time. If the date text is not yyyy-MM-dd, the ParseException is logged, tjrq keeps the
     * raw text and txsj is left as it was.
     */
    @Override
    public void onBackPressed() {
        try {
            this.m_BabyCaccine.tjrq = this.vaccine_text1.getText().toString();
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date date;
            date = formatter.parse(this.m_BabyCaccine.tjrq);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_MONTH, -1);
            // The formatted date is ten characters for four-digit years, so the substring keeps
            // the whole date.
            String strStart = formatter.format(c.getTime())
                    .substring(0, 10);
            this.m_BabyCaccine.txsj = strStart + " "
                    + this.vaccine_text2.getText().toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A change is detected only if the date text, the time text or tj differs from the
        // snapshot taken in onCreate.
        if (this.tempUpdateDate1.equals(this.vaccine_text1.getText().toString()) && this.tempUpdateDate2.equals(this.vaccine_text2.getText().toString()) && this.tempUpdateTJStatus == m_BabyCaccine.tj) {
            this.tempUpdateStatus = false;
        } else {
            this.tempUpdateStatus = true;
        }

        // When nothing changed, the activity finishes without setting a result intent.
        if (this.tempUpdateStatus) {

            AddBabyExaminationReBean m_AddBabyExaminationReBean = new AddBabyExaminationReBean();
            m_AddBabyExaminationReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
            m_AddBabyExaminationReBean.bbid = Constants.m_user_infor.bbidForMainPage;
            m_AddBabyExaminationReBean.tjid = this.m_BabyCaccine.tjid;
            m_AddBabyExaminationReBean.tj = this.m_BabyCaccine.tj;

            // An empty builder sends empty tjrq and txsj rather than a computed reminder.
            if (this.tjrq.length() > 0) {
                m_AddBabyExaminationReBean.tjrq = this.tjrq.toString();
                m_AddBabyExaminationReBean.txsj = daybeforetadaby(tjrq.toString()) + " " + this.vaccine_text2.getText().toString();
            } else {
                m_AddBabyExaminationReBean.tjrq = "";
                m_AddBabyExaminationReBean.txsj = "";
            }

            // The loading dialog is dismissed in netResultSuccess or in either failure callback.
            dialog.show();

            m_AddBabyExaminationReBean.token = Constants.m_user_infor.m_userifor.gettoken();
            // setMethod sets the endpoint for the next PostData call. The MARK_ADD_EXAMINATION
            // code routes the reply back to the result callbacks.
            this.setMethod("https://app.babycare.example/service/bbtj/save");
            PostData(new RequestBean(m_AddBabyExaminationReBean.toJsonString(), this.getClass().getName(), Constants.MARK_ADD_EXAMINATION), false);
        } else {
            finish();
        }

    }

    /**
     * Handles the header back button and the done checkbox.
     */
    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid) {
            case R.id.imgBtnBack:
                // The header back button goes through onBackPressed, so the change check and save
                // apply here too.
                onBackPressed();
                break;
            case R.id.isfinishbutton:
                // By the time onClick runs, isChecked already reflects the new state. tj is set to
                // 1 or 0 to match.
                if (this.isfinishbutton.isChecked() == true) {
                    this.isfinishtext.setText("已体检");
                    this.vaccine_text0.setText("体检日期");
                    this.vaccine_text1.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
                    this.vaccine_text2.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
                    this.vaccine_text12.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
                    this.vaccine_text21.setTextColor(this.getResources().getColor(R.color.main_view_button_per));
                    this.m_BabyCaccine.tj = 1;

                } else {
                    this.isfinishtext.setText("未体检");
                    this.vaccine_text0.setText("计划日期");
                    this.m_BabyCaccine.tj = 0;
                    this.vaccine_text1.setTextColor(this.getResources().getColor(R.color.line_color_dark));
                    this.vaccine_text2.setTextColor(this.getResources().getColor(R.color.line_color_dark));
                    this.vaccine_text12.setTextColor(this.getResources().getColor(R.color.line_color_dark));
                    this.vaccine_text21.setTextColor(this.getResources().getColor(R.color.line_color_dark));
                }

                break;

            default:
                break;
        }
    }

    /**
     * The level-up dialog and its share text. The share callback disables clicks on the text after
     * a completed share.
     */
    private Dialog upDialog;
    private TextView up_text;

    /**
     * The reply code selects the branch. A share reply only adds the reward and shows a dialog,
     * leaving the activity open. Any other reply is treated as the save result.
     */
    @Override
    public void netResultSuccess(String result, int code) {
        if (code == Constants.MARK_UP_ACHIEVEMENT_SHARE) {
            UserShareRspBean m_share = ResultBaseRspBean.fromJson(
                    result, UserShareRspBean.class);
            UserInfoBean.calculateAddWeiDouCount(m_share
                    .getFxwd());
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("分享获得" + m_share.getFxwd() + "卫豆")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    }).show();
        } else {
            // Cleared when a level-up dialog is shown. Finishing is then deferred until that
            // dialog's view is tapped.
            boolean isFinish = true;
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A null result skips all state updates and goes straight to sendIntentResult and
            // finish.
            if (result != null) {
                ResultBaseRspBean m_resBaseRspBean = ResultBaseRspBean.fromJson(result, ResultBaseRspBean.class);
                UserInfoBean.calculateAddWeiDouCount(m_resBaseRspBean.wdsbh);
                UserInfoBean.calculateAddExperience(
                        Constants.m_user_infor.nowBabyIndex,
                        m_resBaseRspBean.czzbh,
                        m_resBaseRspBean.curSx

                );
                // Counters from the reply are copied into the current baby's entry in the shared
                // user state. Other screens read these values.
                Constants.m_user_infor.m_userifor.cjklq = m_resBaseRspBean.cjklq;

                LoginRspBean.BabyDetails babyDetails = Constants.m_user_infor.m_userifor.bbList
                        .get(Constants.m_user_infor.nowBabyIndex);
                babyDetails.bbpgbsl = m_resBaseRspBean.pgbsl;
                babyDetails.bbtjsl = m_resBaseRspBean.tjsl;
                babyDetails.bbymsl = m_resBaseRspBean.ymsl;

                // up == 1 marks a level-up: the current baby's jb is incremented and the flake
                // animation starts at once.
                if (m_resBaseRspBean.up == 1 && isFinish) {
                    isFinish = false;
                    Constants.m_user_infor.m_userifor.bbList
                            .get(Constants.m_user_infor.nowBabyIndex).jb += 1;
                    View mView = LayoutInflater.from(this).inflate(R.layout.baby_level_up, null);
                    up_text = (TextView) mView.findViewById(R.id.baby_level_up_text);
                    LinearLayout ly_content = (LinearLayout) mView.findViewById(R.id.ly_content);

                    flakeView = new FlakeView(this);
                    ly_content.addView(flakeView);
                    ly_content.setVisibility(View.VISIBLE);

                    handlerRain.postDelayed(runnableRain, 0);

                    CostomMyDialog myDialog = new CostomMyDialog(this);
                    upDialog = myDialog.dialogFunctionOfGuiding(mView);

                    up_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showShare(Constants.m_user_infor.m_userifor.bbList.get(Constants.m_user_infor.nowBabyIndex).jb);
                        }
                    });

                    mView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (upDialog.isShowing()) {
                                upDialog.dismiss();
                            }
                            // Tapping the dialog view closes it, then returns the record and
                            // finishes.
                            sendIntentResult(result, code);
                            finish();
                        }
                    });
                }
            }

            if (isFinish) {
                sendIntentResult(result, code);
                finish();
            }
        }

    }

    /**
     * Shows the success toast only for a save reply when onBackPressed detected a change. It then
     * returns the edited record and the original position with result code 3.
     */
    private void sendIntentResult(String result, int code) {
        if (code == Constants.MARK_ADD_EXAMINATION) {
            if (tempUpdateStatus) {
                ToastUtil.showToast(AddExaminationActivity.this, "保存体检成功");
            }
        }
        Intent intent = new Intent();
        intent.putExtra("SEND_ADD_BABY_VACCINE", m_BabyCaccine);
        intent.putExtra("SEND_ADD_BABY_VACCINE_NUM", position);
        AddExaminationActivity.this.setResult(3, intent);
        AddExaminationActivity.this.finish();
    }

    /**
     * A failed share leaves the activity open. A failed save finishes it and shows a failure
     * toast.
     */
    @Override
    public void netResultFailedShow(String result, int code) {
        if (this.dialog.isShowing())
            this.dialog.dismiss();
        if (code != Constants.MARK_UP_ACHIEVEMENT_SHARE) {
            finish();
            ToastUtil.showToast(AddExaminationActivity.this, "保存体检失败");
        }
        super.netResultFailedShow(result, code);
    }

    @Override
    public void netResultFailedNotShow(String result, int code) {
        // Same split as above, but without a toast.
        if (code != Constants.MARK_UP_ACHIEVEMENT_SHARE)
            finish();
        if (this.dialog.isShowing())
            this.dialog.dismiss();
        super.netResultFailedNotShow(result, code);
    }

    FlakeView flakeView;
    /**
     * Runs on the thread that created the activity, which is the UI thread, so runnableRain can
     * touch flakeView.
     */
    Handler handlerRain = new Handler();

    /**
     * Adds 15 flakes per run and reposts itself every 500 ms. Because the repost happens before
     * the count check, removeCallbacks cancels that pending run. If each run adds 15 to
     * getNumFlakes, the counts are 15, 30, 45, 60, 75, so it stops after the fifth run.
     */
    Runnable runnableRain = new Runnable() {
        @Override
        public void run() {
            // 添加雪花
            flakeView.addFlakes(15);
            handlerRain.postDelayed(runnableRain, 500);
            if (flakeView.getNumFlakes() > 70) {
                handlerRain.removeCallbacks(runnableRain);
            }
        }
    };

    /**
     * Builds a share of the baby's new level lvjb. The callback is attached after show().
     */
    private void showShare(int lvjb) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("卫宝贝");
        oks.setText("恭喜您的宝贝升级为LV" + lvjb);
        oks.setImageUrl("http://admin.babycare.example//html/fxlogo.png");
        oks.setUrl("http://admin.babycare.example/html/wbbfx/wbaobei.html");
        oks.setTitleUrl("http://admin.babycare.example/html/wbbfx/wbaobei.html");
        // 启动分享GUI
        oks.show(this);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // On a completed share, the share text becomes unclickable and a share record is
                // posted with lx 1 and fs set to the callback's int argument. Its reply arrives as
                // MARK_UP_ACHIEVEMENT_SHARE.
                up_text.setClickable(false);
                UpShareReBean mShareReBean = new UpShareReBean();
                mShareReBean.token = Constants.m_user_infor.m_userifor
                        .gettoken();
                mShareReBean.yhid = Constants.m_user_infor.m_userifor.getyhid();
                mShareReBean.lx = 1;
                mShareReBean.fs = i;
                mShareReBean.bbid = Constants.m_user_infor.bbidForMainPage;
                AddExaminationActivity.this
                        .setMethod("https://app.babycare.example/service/users/yhfx");
                PostData(
                        new RequestBean(
                                mShareReBean.toJsonString(), this.getClass().getName(),
                                Constants.MARK_UP_ACHIEVEMENT_SHARE),
                        false);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("", "");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("", "");
            }
        });
    }

    /**
     * Only the back key reaches the default handling, which leads to onBackPressed. Every other
     * key is reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }
}
