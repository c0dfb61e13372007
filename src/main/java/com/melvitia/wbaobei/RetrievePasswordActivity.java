/*
 * Resets a forgotten password on one screen. The send button checks that the phone number is 1
 * followed by ten digits and requests a reset SMS code. The submit button checks the code and both
 * password fields, then posts the phone number, an MD5 of the new password, the SMS id from the
 * code reply and the entered code. netResultSuccess starts the 60-second resend countdown once the
 * code request succeeds and closes the screen once the reset succeeds.
 */
package com.melvitia.wbaobei;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.comm.bean.RetrievePasswordReqBean;
import com.melvitia.comm.bean.RetrievePasswordVerifiCodeReqBean;
import com.melvitia.comm.bean.RetrievePasswordVerifiCodeRspBean;
import com.melvitia.wbaobei.app.AppApplication;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.util.ToastUtil;
import com.melvitia.wbaobei.util.Tool;

public class RetrievePasswordActivity extends NetCommonActivity implements View.OnClickListener{

    private Button send_verification_button;
    private EditText phone_edit;
    private EditText verification_edit;
    private Button submit;
    private CountDownTimer timer;
    /**
     * Sets only the countdown length when the timer is built; onTick in this class does not write
     * the remainder back.
     */
    private long myTime;
    private EditText password_edit;
    private EditText password_code_again_edit;
    /**
     * Reply to the code request; null until that request succeeds.
     */
    RetrievePasswordVerifiCodeRspBean m_RetrievePasswordVerifiCodeRspBean;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        send_verification_button = (Button) findViewById(R.id.send_verification_button);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        verification_edit = (EditText) findViewById(R.id.verification_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        password_code_again_edit = (EditText) findViewById(R.id.password_code_again_edit);
        submit = (Button) findViewById(R.id.submit);
        send_verification_button.setOnClickListener(this);
        submit.setOnClickListener(this);

        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
        TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);

        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        txtViewcenter.setText("找回密码");


        // the timer is created below, so a restored countdown is only started after that
        boolean restartTimer = false;
        if (savedInstanceState != null) {
            // When the key is absent, the -1 default gives a fresh 60000 ms countdown that is not
            // started. A stored non-negative value restarts the timer for that many milliseconds.
            myTime = savedInstanceState.getLong("TIMER_STATE", -1);
            if(myTime < 0){
                myTime = 60000;
            }else {
                restartTimer = true;
            }
        }else{
            myTime = 60000;
        }
        // Shows the remaining whole seconds on the button (42000 ms shows as 42) and keeps it
        // unclickable until onFinish.
        timer = new CountDownTimer(myTime, 1000) {
            @Override
            public void onTick(long mlilliseconds) {
                send_verification_button.setBackground(getResources().getDrawable(R.drawable.send_retrieve_per_bk));
                send_verification_button.setText("(" + mlilliseconds / 1000+ ")"+"重新获取");
                send_verification_button.setClickable(false);
            }

            public void onFinish() {
                send_verification_button.setBackground(getResources().getDrawable(R.drawable.send_retrieve_bk));
                send_verification_button.setText(getResources().getString(R.string.re_verification));
                send_verification_button.setClickable(true);
            }
        };
        // Without a restored countdown, the timer waits for a successful code request in
        // netResultSuccess.
        if (restartTimer) {
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update the button after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        // Read before the switch so that send and submit both validate the current text.
        String phone_editstr = phone_edit.getText().toString();
        switch (viewid){
            case R.id.send_verification_button:
                // The pattern needs exactly 11 digits with a leading 1; ten digits, or an 11-digit
                // number starting with 2, fails.
                if(phone_editstr.matches("^1\\d{10}$")){
                    RetrievePasswordVerifiCodeReqBean m_RetrievePasswordVerifiCodeReqBean = new RetrievePasswordVerifiCodeReqBean();
                    m_RetrievePasswordVerifiCodeReqBean.setsjh(phone_editstr);
                    m_RetrievePasswordVerifiCodeReqBean.setcpuid(AppApplication.deviceId);
                    setMethod("https://app.kidcare.example/service/messages/hqyzmzhmm");
                    PostData(new RequestBean(m_RetrievePasswordVerifiCodeReqBean.toJsonString(),getClass().getName(),Constants.MARK_RETRIEVE_PASSWORD_VERIFI_CODE),false);
                }else{
                    ToastUtil.showToast(RetrievePasswordActivity.this,R.string.make_sure_phone_number);
                }
                break;
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.submit:
                String verification_editstr = verification_edit.getText().toString();
                String password_edit_str = password_edit.getText().toString();
                String password_code_again_edit_str = password_code_again_edit.getText().toString();
                // Checks run in order and only the first failure is shown. The phone pattern is
                // checked again because the number may have been edited after the code was sent.
                if (verification_editstr.isEmpty()) {
                    ToastUtil.showToast(RetrievePasswordActivity.this, R.string.verification_code_not_null);
                }else if(password_edit_str.isEmpty()){
                    ToastUtil.showToast(RetrievePasswordActivity.this, R.string.password_cannot_empty);
                }else if(password_edit_str.length() < 6){
                    ToastUtil.showToast(RetrievePasswordActivity.this, R.string.new_password_not_less_6);
                }else if(password_code_again_edit_str.isEmpty()){
                    ToastUtil.showToast(RetrievePasswordActivity.this, R.string.make_sure_new_password_not_null);
                }else if(!phone_editstr.matches("^1\\d{10}$")){
                    ToastUtil.showToast(RetrievePasswordActivity.this, R.string.make_sure_phone_number);
                }else if(!password_edit_str.equals(password_code_again_edit_str)){
                    ToastUtil.showToast(RetrievePasswordActivity.this,R.string.two_password_not_equle);
                } else{
                    RetrievePasswordReqBean m_RetrievePasswordReqBean = new RetrievePasswordReqBean();
                    m_RetrievePasswordReqBean.setsjh(phone_editstr);
                    m_RetrievePasswordReqBean.setxmm(Tool.md5(password_edit_str));
                    // If no code reply has arrived yet, the SMS id is sent as null.
                    m_RetrievePasswordReqBean.setdxid(m_RetrievePasswordVerifiCodeRspBean == null ? null : m_RetrievePasswordVerifiCodeRspBean.getdxid());
                    m_RetrievePasswordReqBean.setyzm(verification_editstr );
                    setMethod("https://app.kidcare.example/service/users/zhmm");
                    PostData(new RequestBean(m_RetrievePasswordReqBean.toJsonString(),getClass().getName(),Constants.MARK_RETRIEVE_PASSWORD),true);
                }

                break;
        }
    }


    @Override
    public void netResultSuccess(String dataString, int requestCode) {
        Log.d("","netResultSuccess");
        // The countdown starts only after the code request succeeds, so a failed request leaves
        // the send button usable.
        if(requestCode == Constants.MARK_RETRIEVE_PASSWORD_VERIFI_CODE){
            m_RetrievePasswordVerifiCodeRspBean = RetrievePasswordVerifiCodeRspBean.fromJson(dataString,RetrievePasswordVerifiCodeRspBean.class);
            timer.start();
        }else if(requestCode == Constants.MARK_RETRIEVE_PASSWORD){
            ToastUtil.showToast(RetrievePasswordActivity.this,R.string.change_password_ok);
            // Closes the screen and returns to the one that opened it.
            finish();
        }

    }

    @Override
    public void netResultFailedShow(String dataString, int requestCode) {
        super.netResultFailedShow(dataString, requestCode);
        Log.d("","netResultFailedShow");
    }

    @Override
    public void netResultFailedNotShow(String dataString, int requestCode) {
        super.netResultFailedNotShow(dataString, requestCode);
    }
}
