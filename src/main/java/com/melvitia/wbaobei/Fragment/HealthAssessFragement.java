/*
 * Shows one health-assessment question: a topic line built from mxxh and nr, a ListView of its
 * options, an optional WebView page addressed by jsdz, and a panel that can be dragged vertically.
 * setHealthAssesscontex must run before onCreateView, or the layout comes back unfilled. The
 * selected option lives in the shared m_HealthAssessDetailedRsp.index: the adapter reads it to
 * draw rows and changes it on clicks, and it reports each click to onIntroductionNextStep.
 * Global-layout callbacks record measured heights after the first layout pass, and only then is
 * the drag listener on ll_huadong installed.
 */
package com.melvitia.wbaobei.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.bean.HealthAssessDetailedListRspBean;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.listener.OnIntroductionNextStep;

import java.util.ArrayList;
import java.util.List;

public class HealthAssessFragement extends BaseHealthAssessFragement implements View.OnClickListener {
    private TextView text_topic;
    private ListView text_option;
    private LinearLayout ll_huadong;
    private GoogleCardsAdapter mGoogleCardsAdapter;
    /**
     * Shared with the adapter, which reads and writes its index field to track the selected
     * option.
     */
    HealthAssessDetailedListRspBean.HealthAssessDetailedRsp m_HealthAssessDetailedRsp ;
    OnIntroductionNextStep onIntroductionNextStep ;
    /**
     * Screen height taken from the heightPixels value in onCreateView; it bounds the drag range.
     */
    private int windowHeight;
    /**
     * Measured heights of text_topic and chouti_tx stay 0 until their first layout callbacks run.
     */
    private int tempTopHeight;private WebView webView;private int tempBottonHeight;
    private RelativeLayout chouti_tx  ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_healthassess, container, false);
        text_topic = (TextView) view.findViewById(R.id.follow_text_title);
        text_option = (ListView) view.findViewById(R.id.text_option);
        ll_huadong = (LinearLayout) view.findViewById(R.id.above_ll_huadong);
        chouti_tx = (RelativeLayout) view.findViewById(R.id.chouti_tx);
        ViewTreeObserver vto = text_topic.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes each callback run once instead of on every
                // later layout pass.
                text_topic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int  topicHeight= text_topic.getHeight();
                tempTopHeight = topicHeight;
            }
        });
        ViewTreeObserver vto1 = chouti_tx.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chouti_tx.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int  bottomHeight= chouti_tx.getHeight();
                tempBottonHeight = bottomHeight;
                // touch handling needs the measured bottom bar height
                initListeners();
            }
        });
        windowHeight  = Constants.m_user_infor.dm.heightPixels;

        // The panel starts at the top of its drag range, e.g. 1920 / 5 = 384 px of top padding.
        ll_huadong.setPadding(0,windowHeight/5,0,0);
        // With no question set, the options list and WebView are never populated.
        if (m_HealthAssessDetailedRsp == null) {
            return view;
        }
        text_topic.setText(m_HealthAssessDetailedRsp.mxxh + "." + m_HealthAssessDetailedRsp.nr);
        mGoogleCardsAdapter = new GoogleCardsAdapter(this);
        text_option.setAdapter(mGoogleCardsAdapter);
        // Options go in after the adapter is attached, so the list shows them once they are added.
        mGoogleCardsAdapter.addAll(m_HealthAssessDetailedRsp.xxlist);
        initWebView(view);
        return view;
    }
    /**
     * Called only after the null check in onCreateView. When jsdz is empty the WebView is left
     * exactly as the layout defines it.
     */
    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.follow_wv_content);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        if (!TextUtils.isEmpty(m_HealthAssessDetailedRsp.jsdz)){
            WebSettings webSetting = webView.getSettings();
            webSetting.setJavaScriptEnabled(true);
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSetting.setSupportZoom(false);//support zoom
            webSetting.setBuiltInZoomControls(false);
            webView.setBackgroundResource(R.color.transparent);
            //add javascript
            webView.addJavascriptInterface(new JavascriptInterface(getActivity().getApplicationContext()), "imagelistner");
            webView.setWebChromeClient(new MyWebChromeClient());
            //set webview client
            webView.setWebViewClient(new MyWebViewClient());
            // jsdz is a path appended to a fixed base address.
            webView.loadUrl("https://admin.health-app.example/" + m_HealthAssessDetailedRsp.jsdz);
        }

    }
    /**
     * Runs once, from the chouti_tx layout callback, so tempBottonHeight is already measured when
     * drags begin.
     */
    private void initListeners( ){
        ll_huadong.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // drag the panel by its top padding, kept between a fifth of the screen and above the bottom bar
                        int moveY = (int) event.getY();
                        if(moveY<= windowHeight - tempBottonHeight*2
                                && moveY>=windowHeight/5){
                            ll_huadong.setPadding(0, moveY, 0, 0);
                        }
                        break;
                    default:
                        break;
                }
                ll_huadong.invalidate();
                // Returning true consumes every event, including ACTION_DOWN, so the following
                // MOVE events keep arriving here.
                return true;
            }
        });
    }
    /**
     * Both values are used later without null checks: setUserVisibleHint and the option clicks
     * call the listener, and the adapter reads the question.
     */
    public void setHealthAssesscontex(HealthAssessDetailedListRspBean.HealthAssessDetailedRsp m_HealthAssessDetailedRsp,OnIntroductionNextStep onIntroductionNextStep ){
        this.m_HealthAssessDetailedRsp = m_HealthAssessDetailedRsp;
        this.onIntroductionNextStep = onIntroductionNextStep;
    }
    @Override
    public void setUserVisibleHint( boolean isVisibleToUser) {
        // Each time this page becomes visible, the host header is updated to the question's mxxh.
        if(isVisibleToUser){
            onIntroductionNextStep.setHeadText(m_HealthAssessDetailedRsp.mxxh);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Keeps the fragment rather than a plain Context, so it can read the shared question and reach
     * the click listener and resources.
     */
    private static class GoogleCardsAdapter extends ArrayAdapter<HealthAssessDetailedListRspBean.HealthAssessDetailedRsp.HealthAssessOptionRsp> {

        private HealthAssessFragement mContext;
        /**
         * Returns the inherited mItems list itself rather than a copy.
         */
        public List<HealthAssessDetailedListRspBean.HealthAssessDetailedRsp.HealthAssessOptionRsp> getItem() {
            return mItems;
        }
        public GoogleCardsAdapter(HealthAssessFragement  context) {
            mContext = context;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            View views = convertView;
            // A new row is inflated only when there is no recycled view; reused rows get their
            // holder back from the tag.
            if (views == null) {
                viewHolder = new ViewHolder();
                views = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.listviews_healthassess_option_itme, parent, false);
                viewHolder.option_item1 = (TextView)views.findViewById(R.id.option_item1);
                viewHolder.option_item2 = (TextView)views.findViewById(R.id.option_item2);
                views.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) views.getTag();
            }
            viewHolder.option_item1.setText(mItems.get(position).xh);
            viewHolder.option_item2.setText(mItems.get(position).nr);
            // An index of -1 means no selection. With index 2, only the third row gets the pressed
            // background and white text, and every other row is reset to the normal style.
            if(mContext.m_HealthAssessDetailedRsp.index >-1 &&mContext.m_HealthAssessDetailedRsp.index ==position){
                viewHolder.option_item1.setBackgroundResource(R.drawable.shap_blue_pre);
                viewHolder.option_item1.setTextColor(mContext.getResources().getColor(R.color.white));
            }else{
                viewHolder.option_item1.setBackgroundResource(R.drawable.shap_blue);
                viewHolder.option_item1.setTextColor(mContext.getResources().getColor(R.color.main_view_button_per));
            }
            // The listener is set again on every bind, so a recycled row always carries the
            // position it now shows.
            views.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if(position<0){
                      return;
                  }
                  // The callback runs before index changes, so the question it receives still
                  // holds the previous selection.
                  mContext.onIntroductionNextStep.clickItme(mContext.m_HealthAssessDetailedRsp, position);
                  // clicking the selected option again clears the selection
                  if(mContext.m_HealthAssessDetailedRsp.index == position){
                      mContext.m_HealthAssessDetailedRsp.index = -1;

                  }else{
                      mContext.m_HealthAssessDetailedRsp.index = position;
                  }
                  // Redraws every row so the highlight moves to the new selection, or is cleared.
                  notifyDataSetChanged();

                }
            });
            return views;
        }
        private static class ViewHolder {
            TextView option_item1 ;
            TextView option_item2;
        }
    }


    /**
     * Inner class, bound to the host fragment instance. openImage splits a comma-separated string
     * into a list, e.g. "a.jpg,b.jpg" gives two entries.
     */
    public class JavascriptInterface{

        private Context context;

        public JavascriptInterface(Context ctx){
            this.context = ctx;
        }


        public void openImage(String img){
            String[] imgs = img.split(",");
            ArrayList<String> imgsUrl = new ArrayList<String>();
            for (String imgUrl:imgs){
                imgsUrl.add(imgUrl);
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // A page whose title contains "Error" or "error" has its body replaced by a short
            // not-found message through a javascript: URL.
            if (title.contains("Error") || title.contains("error")) {
                String data = "Page NO FOUND！";
                view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            }
            super.onReceivedTitle(view, title);
        }
    }

    //Web视图
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The WebView, hidden or not, is made visible once any page finishes loading.
            view.getSettings().setJavaScriptEnabled(true);
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load failures show the same not-found text as an error title does, by replacing the
            // page body.
            String data = "Page NO FOUND！";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
