/*
 * Drives a three-step phone registration. Step 0 takes an 11-character phone number and requests
 * an SMS code. Step 1 sends the entered code together with the SMS id from that first response.
 * Step 2 checks the two password fields and posts the registration with an MD5 of the password.
 * Every request goes through the inherited setMethod/PostData pair with a request code, and
 * netResultSuccess dispatches on that code either to advance the step or, after registration, to
 * fill the shared Constants.m_user_infor, open MainActivity and register push. The step, phone
 * number, code response and remaining countdown are carried across recreation by
 * onSaveInstanceState and onCreate.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.GetverifiCodeReqBean;
import com.melvitia.comm.bean.GetverifiCodeRspBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.comm.bean.RegistReqBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.VerifiCodeVerifiReqBean;
import com.melvitia.wbaobei.app.AppApplication;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.LoadingDialog;
import com.melvitia.wbaobei.receiver.PushDealUtil;
import com.melvitia.wbaobei.service.MainService;
import com.melvitia.wbaobei.util.AppUtil;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.util.Tool;

/**
 * Handles its own clicks, so onClick dispatches on view id for the three next buttons, the resend
 * button and the title bar back button.
 */
public class RegisteredUserActivity extends NetCommonActivity implements View.OnClickListener{

    private Button next_step ;
    private Button next_step2 ;
    private Button next_step3 ;
    private Button send_verification_code ;
    private CountDownTimer timer;
    /**
     * Milliseconds left on the resend countdown, updated on each tick. A value of -1 means no
     * countdown is running; after recreation onCreate turns that into a fresh, unstarted 60000.
     */
    private long myTime;
    private EditText phone_number_input;
    private EditText verification_code_input;
    private EditText password_code_input1;
    private EditText password_code_input2;
    private TextView text1;
    private  TextView text2;
    private TextView text3;
    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout3;

    /**
     * Current panel: 0 is phone, 1 is code, 2 is password. Only setViewchange sets it, and onClick
     * checks it so each next button acts only on its own panel.
     */
    private int step = 0;
    private String phone_number_str;
    private String verification_code_str;

    /**
     * Reply to the code request. Its id is sent as the SMS id both when checking the code and when
     * registering, and it is saved as JSON across recreation.
     */
    private GetverifiCodeRspBean m_GetverifiCodeRspBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_user);
        next_step = (Button) findViewById(R.id.next_step);
        next_step2 = (Button) findViewById(R.id.next_step2);
        next_step3 = (Button) findViewById(R.id.next_step3);
        send_verification_code = (Button) findViewById(R.id.send_verification_code);
        phone_number_input = (EditText) findViewById(R.id.phone_number_input);
        verification_code_input = (EditText) findViewById(R.id.verification_code_input);
        password_code_input1 = (EditText) findViewById(R.id.password_code_input1);
        password_code_input2 = (EditText) findViewById(R.id.password_code_input2);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);

        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        next_step.setOnClickListener(this);
        next_step2.setOnClickListener(this);
        next_step3.setOnClickListener(this);
        send_verification_code.setOnClickListener(this);
        // Shown before each post and dismissed in every result callback below.
        dialog = new LoadingDialog(RegisteredUserActivity.this);

        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);

        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        txtViewcenter.setText(getResources().getString(R.string.registered));


        // Starts on the phone panel; a saved step may replace this just below.
        setViewchange(0);
        // the timer is created below, so a restored countdown is only started after that
        boolean restartTimer = false;
        if (savedInstanceState != null) {
            // A saved -1 (from onFinish, or because no countdown was started) becomes a full 60000
            // ms that is not started. Any other value, such as 42000, restarts the timer for just
            // those 42 seconds.
            myTime = savedInstanceState.getLong("TIMER_STATE");
            if (myTime < 0) {
                myTime = 60000;
            } else {
                restartTimer = true;
            }
            phone_number_str = savedInstanceState.getString("PHONE_NUMBER");
            // Restores the code reply so that steps 1 and 2 can still send its id after
            // recreation.
            m_GetverifiCodeRspBean = GetverifiCodeRspBean.fromJson(savedInstanceState.getString("VERIFI_CODE_RSP"), GetverifiCodeRspBean.class);
            setViewchange(savedInstanceState.getInt("STEP"));
        } else {
            myTime = 60000;
        }
        // Ticks once a second. The button shows the remaining whole seconds (42000 ms shows as 42)
        // and cannot be clicked. myTime keeps the remainder so a save can resume from it.
        timer = new CountDownTimer(myTime, 1000) {
            @Override
            public void onTick(long mlilliseconds) {
                send_verification_code.setBackground(getResources().getDrawable(R.drawable.send_retrieve_per_bk));
                send_verification_code.setText("(" + mlilliseconds / 1000+ ")"+"重新获取");
                send_verification_code.setClickable(false);
                myTime = mlilliseconds;
            }

            // Restores the normal background and clickability, and sets myTime to -1 so a later
            // save does not resume a countdown.
            public void onFinish() {
                send_verification_code.setBackground(getResources().getDrawable(R.drawable.send_retrieve_bk));
                send_verification_code.setText(getResources().getString(R.string.re_verification));
                send_verification_code.setClickable(true);
                myTime = -1;
            }
        };
        if (restartTimer) {
            timer.start();
        } else {
            // The timer has already taken its 60000 ms length, so myTime can be marked -1. A save
            // before any code is sent then carries no countdown.
            myTime = -1;
        }
    }

    /**
     * Highlights the label for the given step and shows only that step's layout. Entering step 1
     * starts the countdown because a code has just been sent. A value outside 0–2 is still stored
     * in step but changes no view.
     */
    void setViewchange(int step){
        this.step = step;
        switch (step){
            case 0:
                text1.setTextColor(getResources().getColor(R.color.main_view_button_per));
                text2.setTextColor(getResources().getColor(R.color.black));
                text3.setTextColor(getResources().getColor(R.color.black));
                relativeLayout1.setVisibility(View.VISIBLE);
                relativeLayout2.setVisibility(View.GONE);
                relativeLayout3.setVisibility(View.GONE);
                break;
            case 1:
                text2.setTextColor(getResources().getColor(R.color.main_view_button_per));
                text1.setTextColor(getResources().getColor(R.color.black));
                text3.setTextColor(getResources().getColor(R.color.black));
                relativeLayout1.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.VISIBLE);
                relativeLayout3.setVisibility(View.GONE);
                timer.start();
                break;
            case 2:
                text3.setTextColor(getResources().getColor(R.color.main_view_button_per));
                text2.setTextColor(getResources().getColor(R.color.black));
                text1.setTextColor(getResources().getColor(R.color.black));
                relativeLayout1.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.GONE);
                relativeLayout3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        switch (viewid){
            case R.id.next_step:
                if(step ==0){
                    phone_number_str = phone_number_input.getText().toString();
                    // Only the length is checked: exactly 11 characters, with no digit check.
                    if(phone_number_str.length() == 11){
                        GetverifiCodeReqBean m_GetverifiCodeReqBeannew = new GetverifiCodeReqBean();
                        m_GetverifiCodeReqBeannew.setPhoneNumber(phone_number_str);
                        m_GetverifiCodeReqBeannew.setcpuid(AppApplication.deviceId);
                        setMethod("https://app.kidcare.example/service/messages/hqyzm");
                        dialog.show();
                        // The reply comes back to netResultSuccess under MARK_GETVERIFI_COD, which
                        // switches to step 1.
                        PostData(new RequestBean(m_GetverifiCodeReqBeannew.toJsonString(),getClass().getName(),Constants.MARK_GETVERIFI_COD),false);
                    }else {
                        ToastUtil.showToast(RegisteredUserActivity.this,getResources().getString(R.string.make_sure_phone_number));
                    }
                }

                break;
            case R.id.send_verification_code:
                // Resending reuses the number stored at step 0 instead of reading the input again,
                // and has no step check. The countdown keeps the button unclickable while it runs.
                GetverifiCodeReqBean m_GetverifiCodeReqBean = new GetverifiCodeReqBean();
                m_GetverifiCodeReqBean.setPhoneNumber(phone_number_str);
                m_GetverifiCodeReqBean.setcpuid(AppApplication.deviceId);
                setMethod("https://app.kidcare.example/service/messages/hqyzm");
                dialog.show();
                PostData(new RequestBean(m_GetverifiCodeReqBean.toJsonString(),getClass().getName(),Constants.MARK_GETVERIFI_COD),false);
                break;
            case R.id.next_step2:
                if(step == 1){
                    verification_code_str = verification_code_input.getText().toString();
                    if(verification_code_str.length() > 0) {
                        VerifiCodeVerifiReqBean m_VerifiCodeVerifiReqBean = new VerifiCodeVerifiReqBean();
                        m_VerifiCodeVerifiReqBean.setPhoneNumber(phone_number_str);
                        // The SMS id from the step-0 reply ties this check to the code that was
                        // sent.
                        m_VerifiCodeVerifiReqBean.setdxid(m_GetverifiCodeRspBean.getid());
                        m_VerifiCodeVerifiReqBean.setyzm(verification_code_str);
                        setMethod("https://app.kidcare.example/service/messages/yzyzm");
                        dialog.show();
                        PostData(new RequestBean(m_VerifiCodeVerifiReqBean.toJsonString(), getClass().getName(), Constants.MARK_VERIFI_CODE), false);
                    }else {
                        ToastUtil.showToast(RegisteredUserActivity.this,getResources().getString(R.string.verification_code_not_null));
                    }

                }
                break;
            case R.id.next_step3:
                if(step == 2){
                    password_code_input1_str = password_code_input1.getText().toString();
                    String password_code_input2_str = password_code_input2.getText().toString();
                    // Checks run in this order and only the first failure is shown: empty
                    // password, fewer than 6 characters, empty confirmation, then mismatch.
                    if(password_code_input1_str.isEmpty()){
                        ToastUtil.showToast(RegisteredUserActivity.this,R.string.password_cannot_empty);
                    }else if(password_code_input1_str.length() < 6){
                        ToastUtil.showToast(RegisteredUserActivity.this,R.string.new_password_not_less_6);
                    }else if(password_code_input2_str.isEmpty()){
                        ToastUtil.showToast(RegisteredUserActivity.this,R.string.password_secemd_cannot_empty);
                    }else if(!password_code_input1_str.equals(password_code_input2_str)){
                        ToastUtil.showToast(RegisteredUserActivity.this,R.string.two_password_not_equle);
                    }else {
                        RegistReqBean m_RegistReqBean = new RegistReqBean();

                        m_RegistReqBean.setPhoneNumber(phone_number_str);//电话号码
                        m_RegistReqBean.setdxid(m_GetverifiCodeRspBean.getid());//短信ID
                        // Only the MD5 of the password is sent; netResultSuccess hashes the same
                        // field again for the stored login.
                        m_RegistReqBean.setmm(Tool.md5(password_code_input1_str));//密码
                        m_RegistReqBean.setLx(2);

                        setMethod("https://app.kidcare.example/service/users/register");
                        dialog.show();
                        PostData(new RequestBean(m_RegistReqBean.toJsonString(), getClass().getName(), Constants.MARK_REGISTER), false);
                    }

                }
                break;
            case R.id.imgBtnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Kept as a field rather than a local because netResultSuccess needs it after the registration
     * reply arrives.
     */
    String password_code_input1_str;

    @Override
    public void netResultFailedNotShow(String dataString, int reqCode) {
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        super.netResultFailedNotShow(dataString, reqCode);
    }

    @Override
    public void netResultSuccess(String dataString, int requestCode) {
        // Each branch dismisses the dialog first. A code reply advances to step 1, which starts
        // the countdown, and then stores the reply for its id.
        if(requestCode == Constants.MARK_GETVERIFI_COD){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            setViewchange(1);
            m_GetverifiCodeRspBean = GetverifiCodeRspBean.fromJson(dataString, GetverifiCodeRspBean.class);
        }else if(requestCode == Constants.MARK_VERIFI_CODE){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            // The code was accepted, so the password panel is shown.
            setViewchange(2);
        }else if(requestCode == Constants.MARK_REGISTER){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            ToastUtil.showToast(RegisteredUserActivity.this,R.string.registered_ok);
            // Marks the shared user record as logged in, with the phone number as user name, the
            // MD5 password, and login data parsed from the registration reply.
            Constants.m_user_infor.islogin = true;
            Constants.m_user_infor.m_save_user_name = phone_number_str;
            Constants.m_user_infor.m_save_user_passwd = Tool.md5(password_code_input1_str);
            Constants.m_user_infor.m_userifor = BaseRspBean.fromJson(dataString, LoginRspBean.class);
            MainService.bucket = AppUtil.ossService.getOssBucket(Constants.m_user_infor.m_userifor.accessKeys.bucketName);
            MainService.bucket.setBucketHostId(Constants.m_user_infor.m_userifor.accessKeys.endpoint.replace("http://", ""));

             // Saved before getUserInfoBean reads it back below for push registration.
             saveUserInfoBean(Constants.m_user_infor);

            Intent intent = new Intent(RegisteredUserActivity.this, MainActivity.class);
            intent.putExtra("PASS_DATE_TO_MAIN", 1);//1代表注册页面过来
            // CLEAR_TOP brings an existing MainActivity to the front instead of stacking another;
            // the extra tells it the user came from registration.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sendBroadcast(new Intent("ACTION_REGISTERED_OK"));
            Constants.IS_FRAGMENT3_BABYMANAGEMENT = 2;
            startActivity(intent);

            //注册之后注册推送服务
            UserInfoBean userBean =getUserInfoBean();
            // Push registration uses the user record just saved rather than the in-memory
            // Constants copy.
            PushDealUtil util = new PushDealUtil();
            util.registerPushService(RegisteredUserActivity.this, userBean);
        }
    }

    @Override
    public void netResultFailedShow(String dataString, int requestCode) {
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        super.netResultFailedShow(dataString, requestCode);
    }

    private LoadingDialog dialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // myTime is either the remainder from the last tick or -1. The code reply is written only
        // if one has arrived, so a restore before step 1 finds no reply string.
        outState.putLong("TIMER_STATE", myTime);
        outState.putInt("STEP", step);
        outState.putString("PHONE_NUMBER", phone_number_str);
        if (m_GetverifiCodeRspBean != null) {
            outState.putString("VERIFI_CODE_RSP", m_GetverifiCodeRspBean.toJsonString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update the button once the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
