/*
 * Runs a step-by-step health assessment in a ViewPager whose pages are an introduction, one
 * question page per entry returned by the server, and a final result page. onCreate shows the
 * introduction and posts the question query; netResultSuccess builds the remaining pages from the
 * reply. Chosen answers are stored through LocalDBManager keyed by user id, baby id, pgbbh and
 * mxxh, and the page callbacks add, change or remove them. The size of m_BriefInFragmentArry, 1
 * before the reply and the question count plus 2 after it, gates navigation and the header
 * counter.
 */
package com.melvitia.wbaobei;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BabyHealthAssessListRspBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.HealthAssessDetailedListReBean;
import com.melvitia.comm.bean.HealthAssessDetailedListRspBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.db.dao.LocalDBManager;
import com.melvitia.wbaobei.Fragment.BaseHealthAssessFragement;
import com.melvitia.wbaobei.Fragment.BriefIntroductionFragment;
import com.melvitia.wbaobei.Fragment.HealthAssessFragement;
import com.melvitia.wbaobei.Fragment.HealthAssessResultFragement;
import com.melvitia.wbaobei.baseUI.BaseFragmentActivity;
import com.melvitia.wbaobei.listener.OnIntroductionNextStep;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthAssessMainActivity extends BaseFragmentActivity implements OnIntroductionNextStep, View.OnClickListener {
    private Button buttonRight;
    ImageButton imgRight;
    TextView txtViewcenter;
    /**
     * Pages shown by the pager in order; the pager adapter reads this list directly, so adding
     * pages needs notifyDataSetChanged afterwards.
     */
    private List<BaseHealthAssessFragement> m_BriefInFragmentArry;
    private ViewPager mViewPager;
    private FragmentManager mFragMgr;
    /**
     * Assessment passed in by the caller; its pgbbh, gdzbd and kh are read later, so the extra
     * must be present.
     */
    private BabyHealthAssessListRspBean.HealthAssess HealthAssess;
    /**
     * Passed through unchanged to the result page.
     */
    private boolean is_Submit;
    LocalDBManager m_LocalDBManager;

    HealthAssessDetailedListRspBean m_HealthAssessDetailedListRspBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the user info is reloaded from preferences, where onStop saved it, before
        // the request fields below read Constants.m_user_infor.
        if (savedInstanceState != null) {
            Constants.m_user_infor = getUserInfoBean();
        }
        setContentView(R.layout.activity_healthassess_main);
        m_LocalDBManager = new LocalDBManager(this);
        HealthAssess = (BabyHealthAssessListRspBean.HealthAssess) getIntent().getSerializableExtra("SEND_ADD_BABY_VACCINE");
        is_Submit = getIntent().getBooleanExtra("SEND_ADD_BABY_VACCINE_ISSUBMIT", false);
        mFragMgr = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        m_BriefInFragmentArry = new ArrayList<BaseHealthAssessFragement>();
        BriefIntroductionFragment m_BriefIntroductionFragment = new BriefIntroductionFragment();
        m_BriefIntroductionFragment.setHealthAssess(HealthAssess, this);
        m_BriefInFragmentArry.add(m_BriefIntroductionFragment);
        // getItem hands back the prebuilt fragments from the list rather than creating new ones.
        mViewPager.setAdapter(new FragmentPagerAdapter(mFragMgr) {
            @Override
            public int getCount() {
                return m_BriefInFragmentArry.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return m_BriefInFragmentArry.get(arg0);
            }
        });

        // The query names the assessment by pgbbh and the user and baby from Constants; the reply
        // is delivered to netResultSuccess under MARK_HEALTHASSESS_DETAILED.
        HealthAssessDetailedListReBean m_HealthAssessDetailedListReBean = new HealthAssessDetailedListReBean();
        m_HealthAssessDetailedListReBean.yhid=Constants.m_user_infor.m_userifor.getyhid();
        m_HealthAssessDetailedListReBean.pgbbh=HealthAssess.pgbbh;
        m_HealthAssessDetailedListReBean.bbid=Constants.m_user_infor.bbidForMainPage;
        m_HealthAssessDetailedListReBean.token=Constants.m_user_infor.m_userifor.gettoken();
        setMethod("https://app.healthservice.example/api/bbpgb/cxpgb");
        PostData(new RequestBean(m_HealthAssessDetailedListReBean.toJsonString(),
                this.getClass().getName(), Constants.MARK_HEALTHASSESS_DETAILED),false);

        RelativeLayout leftInforHead = (RelativeLayout) findViewById(R.id.main_head_title);
        txtViewcenter = (TextView) leftInforHead.findViewById(R.id.txtViewcenter);
        ImageButton imgBtnBack = (ImageButton) leftInforHead.findViewById(R.id.imgBtnBack);
        buttonRight = ((Button) leftInforHead.findViewById(R.id.buttonRight));
        buttonRight.setOnClickListener(this);
        imgRight = ((ImageButton) leftInforHead.findViewById(R.id.imgRight));
        txtViewcenter.setVisibility(View.VISIBLE);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        imgRight.setOnClickListener(this);
        imgRight.setImageResource(R.drawable.health_assess_result);
        imgRight.setVisibility(View.VISIBLE);
        txtViewcenter.setText("评测说明");
    }

    @Override
    protected void onDestroy() {
        // Closes the local database opened in onCreate; the answer-handling methods use it, so
        // they must not run after this.
        m_LocalDBManager.closeDB();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public UserInfoBean getUserInfoBean() {
        // Reads the JSON that saveUserInfoBean writes under the same store name and key.
        String tmpStr = getSharedPreferences("INFO_STORE").getString("USER_INFO_BEAN", "");
        UserInfoBean tmpBean = UserInfoBean.fromJson(tmpStr);
        return tmpBean;
    }

    @Override
    protected void onStop() {
        // Saved on every stop so that onCreate can restore it when the activity is recreated with
        // saved state.
        saveUserInfoBean(Constants.m_user_infor);
        super.onStop();
    }

    @Override
    public SharedPreferences getSharedPreferences(String tag) {
        // Both the read and the write of the user info go through this overload with
        // MODE_MULTI_PROCESS.
        return getSharedPreferences(tag,
                MODE_MULTI_PROCESS);
    }

    @Override
    public void saveUserInfoBean(UserInfoBean uib) {
        SharedPreferences shared = getSharedPreferences("INFO_STORE");
        SharedPreferences.Editor editer = shared.edit();
        editer.putString("USER_INFO_BEAN", uib.toJson());
        // commit writes synchronously, so the data is stored before onStop returns.
        editer.commit();
    }


    @Override
    public void nextSetp() {
        // A size above 1 means the question pages have been added; until then only the
        // introduction exists and the user is asked to retry.
        if(m_BriefInFragmentArry.size()>1){
            mViewPager.setCurrentItem(1);
            imgRight.setVisibility(View.VISIBLE);
            buttonRight.setVisibility(View.GONE);
        }else {
            ToastUtil.showToast(this, "数据正在加载，请重试");
        }
    }

    @Override
    public void gotoSetp(int stepbumber) {
        mViewPager.setCurrentItem(stepbumber);

    }

    @Override
    public void setHeadText(String head) {
        txtViewcenter.setText(head);
        imgRight.setVisibility(View.GONE);
        // The record button is shown only when the header is exactly this text; any other header
        // leaves it as it was.
        if(head.equals("评估说明")){
            buttonRight.setVisibility(View.VISIBLE);
            buttonRight.setText("记录");
        }
    }

    /**
     * Shows the total and the current question; with 10 questions the list holds 12 pages, so the
     * total shown is 10, and viewpaggesitem is shown as passed in.
     */
    @Override
    public void setHeadText(int viewpaggesitem) {
        // The introduction page and the result page are not questions
        txtViewcenter.setText("共" + (m_BriefInFragmentArry.size() - 2) + "题,"
                + "现第" + viewpaggesitem + "题");
        imgRight.setVisibility(View.VISIBLE);
        buttonRight.setVisibility(View.GONE);
    }

    @Override
    public void clickItme(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp mHealthAssessDetailedRsp, int itme) {
        // index holds the choice found in the database when the pages were built, -1 or below
        // meaning none. With none stored, the choice is added and the pager moves on; tapping the
        // stored choice again deletes it and the page stays; a different choice updates the row
        // and moves on. For example index 2 with itme 2 deletes, index 2 with itme 3 updates to 3.
        if (mHealthAssessDetailedRsp.index <= -1) {
            m_LocalDBManager.addHealthAssessTableItem(Constants.m_user_infor.m_userifor.getyhid(),Constants.m_user_infor.bbidForMainPage,mHealthAssessDetailedRsp.pgbbh,mHealthAssessDetailedRsp.mxxh,itme);
            // Advancing is skipped while only the introduction page exists.
            if(m_BriefInFragmentArry.size()>1){
                mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
            }
        } else {
            if(mHealthAssessDetailedRsp.index==itme){
                m_LocalDBManager.delHealthAssessTableItem(Constants.m_user_infor.m_userifor.getyhid(),Constants.m_user_infor.bbidForMainPage,mHealthAssessDetailedRsp.pgbbh,mHealthAssessDetailedRsp.mxxh);

            }else {
                m_LocalDBManager.updateHealthAssessTableItem(Constants.m_user_infor.m_userifor.getyhid(),Constants.m_user_infor.bbidForMainPage,mHealthAssessDetailedRsp.pgbbh,mHealthAssessDetailedRsp.mxxh,itme);
                if(m_BriefInFragmentArry.size()>1){
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                }
            }
        }
    }

    @Override
    public void endSetp(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp mHealthAssessDetailedRsp) {
        // No mxxh is passed, so the stored data is selected only by user, baby and pgbbh rather
        // than by a single question.
        m_LocalDBManager.delHealthAssessTableOneItem(Constants.m_user_infor.m_userifor.getyhid(),Constants.m_user_infor.bbidForMainPage,mHealthAssessDetailedRsp.pgbbh);
    }

    @Override
    public void netResultSuccess(String result, int resultCode) {
        Log.d("", "netResultSuccess");
        // Only the question-list reply builds pages; other result codes go straight to the base
        // handler.
        if(resultCode==Constants.MARK_HEALTHASSESS_DETAILED){
            try {
                m_HealthAssessDetailedListRspBean=BaseRspBean.fromJson(result,HealthAssessDetailedListRspBean.class);
                for(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp temp:m_HealthAssessDetailedListRspBean.results){
                    HealthAssessFragement m_HealthAssessFragement=new HealthAssessFragement();
                    // Each question page is given the choice already stored for it, so reopening
                    // an assessment shows earlier answers.
                    temp.index=m_LocalDBManager.findHealthAssessTableItem(Constants.m_user_infor.m_userifor.getyhid(), Constants.m_user_infor.bbidForMainPage, temp.pgbbh, temp.mxxh);
                    m_HealthAssessFragement.setHealthAssesscontex(temp,this);
                    m_BriefInFragmentArry.add(m_HealthAssessFragement);
                }
                // The result page goes last, which is why imgRight jumps to the final index and
                // the header counter subtracts 2.
                HealthAssessResultFragement m_HealthAssessResultFragement=new HealthAssessResultFragement();
                m_HealthAssessResultFragement.setHealthAssessResultFragement(m_HealthAssessDetailedListRspBean,this);
                m_HealthAssessResultFragement.setIsSubimt(is_Submit);
                m_HealthAssessResultFragement.setGdzbd(HealthAssess.gdzbd);
                m_HealthAssessResultFragement.setKaHao(HealthAssess.kh);
                m_BriefInFragmentArry.add(m_HealthAssessResultFragement);
                mViewPager.getAdapter().notifyDataSetChanged();
            }catch (Exception e){
                Log.e("", "netResultSuccess", e);
                // Drops any pages added before the failure so only the introduction remains and
                // the size checks keep blocking navigation.
                while (m_BriefInFragmentArry.size() > 1) {
                    m_BriefInFragmentArry.remove(m_BriefInFragmentArry.size() - 1);
                }
                ToastUtil.showToast(this, "数据加载失败，请重试");
            }
        }
        // The base handler runs after this for every reply, whatever its code.
        super.netResultSuccess(result, resultCode);
    }

    @Override
    public void netResultFailedShow(String result, int resultCode) {
        super.netResultFailedShow(result, resultCode);
        Log.d("", "netResultSuccess");
    }

    @Override
    public void netResultFailedNotShow(String result, int resultCode) {
        super.netResultFailedNotShow(result, resultCode);
    }

    @Override
    public void onClick(View v) {
        int viewid=v.getId();
        switch (viewid){
            case R.id.imgBtnBack:
                // Counts stored answers for this assessment; if any exist the user must confirm
                // leaving, and the negative button only closes the dialog.
                int x = m_LocalDBManager.findHealthAssessTableItems(Constants.m_user_infor.m_userifor.getyhid(), Constants.m_user_infor.bbidForMainPage, HealthAssess.pgbbh);
                if(x>0){
                    new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage("确定要退出评测?退出后已完成选项我们将为您保存起来”")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }else {
                    onBackPressed();
                }
                break;
            case R.id.imgRight:
                // Jumps to the last page: the result page once loaded, or the introduction at
                // index 0 before that.
                mViewPager.setCurrentItem(m_BriefInFragmentArry.size()-1);
                break;
            case R.id.buttonRight:
                // Opens the record screen for this assessment, passing its pgbbh.
                Intent intent=new Intent(HealthAssessMainActivity.this,BabyHealthAssessTCRecordActivity.class);
                intent.putExtra("HEALTHASSESSMAIN_PGBBH",HealthAssess.pgbbh);
                startActivity(intent);
                break;
        }
    }
}
