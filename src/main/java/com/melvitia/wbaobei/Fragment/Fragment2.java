/*
 * Shows a pull-to-refresh list of parenting-knowledge cards that are loaded page by page from the
 * server and open a details screen when tapped. A worker thread posts the page query, parses the
 * reply and sends one of three message codes to a Handler created on the main thread. The Handler
 * turns each result row into a HealthNews, appends it to mDatasformnet and rebuilds the adapter
 * from that whole list. page_loade_number and isfinish are shared by the refresh listener, the
 * worker thread and the Handler, and decide which page is requested next. Card images come from a
 * memory cache first, then a file named by the MD5 of the image address, and are otherwise
 * downloaded.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BaseRspBean;
import com.melvitia.comm.bean.ParentingKnowLedgeQueryListRspBean;
import com.melvitia.comm.bean.ParentingKnowLedgeQueryReBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.net.Connection;
import com.melvitia.wbaobei.DetailsActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.HealthNews;
import com.melvitia.wbaobei.custom.ImgTextButtonTop;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.listener.OnImageDownload;
import com.melvitia.wbaobei.pulltorefresh.PullToRefreshListView;
import com.melvitia.wbaobei.pulltorefresh.library.PullToRefreshBase;
import com.melvitia.wbaobei.util.ImageDownloaderNews;
import com.melvitia.wbaobei.util.MD5String;
import com.melvitia.wbaobei.util.PullToRefreshChangeFontAddDate;
import com.melvitia.wbaobei.util.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Fragment2 extends NetCommonFragment {
    
    private static final String TAG = "NewsFragment";
    /**
     * Created lazily by the adapter the first time a card image file is missing, then reused for
     * every later download.
     */
    ImageDownloaderNews mDownloader;

    /**
     * Binds HealthNews items to card rows and loads each card's image from three places in turn:
     * the in-memory LRU cache, a file on disk, and a network download.
     */
    private static class GoogleCardsAdapter extends ArrayAdapter<HealthNews> {
        private Fragment2 mContext;

        private static class ViewHolder {
            TextView              new_text_main;
            RoundImageView        cards_pic_image;
            ImgTextButtonTop      news_forward_button;
            ImgTextButtonTop      news_collection_button;
            ImgTextButtonTop      news_praise_button;
        }
        
        /**
         * Returns the adapter's backing list itself, which onActivityResult walks to find the
         * edited item by its zsid.
         */
        public List<HealthNews> getItem(){
            return mItems;
           
        }
        
        
        /**
         * The cache budget is an eighth of the maximum heap in KB; for example a 64 MB heap gives
         * 65536 KB and a cacheSize of 8192 KB.
         */
        public GoogleCardsAdapter(Fragment2 context) {
            mContext = context;
            newBitmapdefault1 =BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_picture1);
            // memory cache takes an eighth of the available heap, measured in KB
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Sizes are in KB to match the cacheSize units; for example a 200x200
                    // ARGB_8888 bitmap has 800 row bytes, and 800 * 200 / 1024 gives 156 KB.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
             };
        }
        
        Bitmap newBitmapdefault1; 
        private LruCache<String, Bitmap> mMemoryCache;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // Finding the child views and setting the button icons happens only when a row is
            // first inflated; recycled rows get their holder back from the view tag.
            if (view == null) {
                view = LayoutInflater.from(mContext.getActivity()).inflate(R.layout.listviews_googlecards_card_knowlege, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.new_text_main = (TextView) view.findViewById(R.id.new_text_main);
                viewHolder.cards_pic_image = (RoundImageView) view.findViewById(R.id.cards_pic_image);
                viewHolder.cards_pic_image.setType(2);
                viewHolder.news_forward_button = (ImgTextButtonTop) view.findViewById(R.id.news_forward_button);
                viewHolder.news_forward_button.setImageResources(R.drawable.forward_small);
                
                viewHolder.news_collection_button = (ImgTextButtonTop) view.findViewById(R.id.news_collection_button);
                viewHolder.news_collection_button.setImageResources(R.drawable.collection_small);
                
                viewHolder.news_praise_button = (ImgTextButtonTop) view.findViewById(R.id.news_praise_button);
                viewHolder.news_praise_button.setImageResources(R.drawable.praise_small);
                
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
         
            // The listener is set again on every bind because it captures position; request code 1
            // is the one onActivityResult looks for.
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent m_Intent = new Intent(mContext.getActivity(),DetailsActivity.class);
                    m_Intent.putExtra("mianpicadress", mItems.get(position).mianpicadress);
                    m_Intent.putExtra("news", mItems.get(position));
                    mContext.getActivity().startActivityForResult(m_Intent, 1);
                }
               
            });
            
            viewHolder.new_text_main.setText(mItems.get(position).headtext);
            viewHolder.news_forward_button.setText(mItems.get(position).forward_number);
            viewHolder.news_collection_button.setText(mItems.get(position).collection_number);
            viewHolder.news_praise_button.setText(mItems.get(position).praise_number);
            
            
            // Clears the image tag first so a recycled row no longer matches the tag of a download
            // started for the item it showed before.
            viewHolder.cards_pic_image.setTag("");
            if(mItems.get(position).mianpicadress != null && !mItems.get(position).mianpicadress.isEmpty()){
                
                // The MD5 of the image address is used three ways: as the memory cache key, as the
                // file name under PIC_PATH_NEWS, and as the image tag that the download callback
                // looks up.
                String MD5string = MD5String.getMD5(mItems.get(position).mianpicadress);
                Bitmap bitmap = getBitmapFromMemCache(MD5string);
                if(bitmap != null){
                    viewHolder.cards_pic_image.setImageBitmap(bitmap);
                }else {
        
                    UserInfoBean m_user_infor = Constants.m_user_infor;
                    String  str_path_thumbnail =m_user_infor.PIC_PATH_NEWS + MD5string;
                    FileInputStream fisthumbnail;
                    try
                    {
                        fisthumbnail = new FileInputStream(str_path_thumbnail);
                       
                        // If the file cannot be decoded the bitmap is null; addBitmapToMemoryCache
                        // then stores nothing, so the file is read again on the next bind.
                        Bitmap bitmapold = BitmapFactory.decodeStream(fisthumbnail);
                        try { fisthumbnail.close(); } catch (IOException e) { e.printStackTrace(); }
                        addBitmapToMemoryCache(MD5string, bitmapold);
                        viewHolder.cards_pic_image.setImageBitmap(bitmapold);
                          
                    }
                    catch (FileNotFoundException e)
                    {
                        // With no file on disk the placeholder is shown at once, and a download is
                        // started to replace it later.
                        viewHolder.cards_pic_image.setImageBitmap(newBitmapdefault1);
                        e.printStackTrace();
                        if(mContext.mDownloader == null){
                            mContext.mDownloader = new ImageDownloaderNews();
                        }
                                
                        // Tagging the image with the key lets the callback find this view again,
                        // but only while the row still shows the same item.
                        viewHolder.cards_pic_image.setTag(MD5string);
                        if(mContext.mDownloader != null){
                            mContext.mDownloader.imageDownload("http://images.example/" +  mItems.get(position).mianpicadress,viewHolder.cards_pic_image, MD5string, mContext.getActivity(),new OnImageDownload(){

                                @Override
                                public void onDownloadSucc(Bitmap bitmap,
                                        String c_url, ImageView mimageView) {
                                    // The view is looked up by tag in the list rather than taken
                                    // from mimageView; if the row was rebound in the meantime its
                                    // tag was reset, nothing is found, and the bitmap is neither
                                    // shown nor cached.
                                    ImageView mNewView= (ImageView) mContext.listView.findViewWithTag(c_url);
                                    if(mNewView != null && bitmap != null){
                                        addBitmapToMemoryCache(MD5string, bitmap);
                                        mNewView.setImageBitmap(bitmap);
                                        // Clears the tag after the image is set, so later lookups
                                        // with the same key no longer match this row.
                                        mNewView.setTag("");
                                    }
                                   
                                }
                          
                            });
                        }
                    }
                }
            }
            
            return view;
       
        }
        
        /**
         * Only adds when the key is absent and the bitmap is non-null, because LruCache.put
         * rejects null values and an existing entry would otherwise be replaced.
         */
        private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            if (getBitmapFromMemCache(key) == null && bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
  
        private Bitmap getBitmapFromMemCache(String key) {
            return mMemoryCache.get(key);
        }
        
    }
   
    private GoogleCardsAdapter mGoogleCardsAdapter;
    
    /**
     * Holds every row loaded since the last pull-down, across all pages; the adapter is rebuilt
     * from this list after each reply.
     */
    List<HealthNews>            mDatasformnet         = new ArrayList<HealthNews>();
       
    Connection                  m_Connection;

    PullToRefreshListView       listView;
      
     
    /**
     * One runnable is shared by every load; each load starts a new Thread on it, and it reads
     * page_loade_number when it runs, not when it is started.
     */
    DownloadThreadRunable m_DownloadThreadRunable;
      
    Fragment2_Handler m_BabyHealthRecord_Handler;
   
    /**
     * One-based page number: onPullUpToRefresh raises it before a load, and it is lowered again
     * after a failed load or a short later page.
     */
    private int page_loade_number = 1;
    
     /**
      * Message codes sent from the worker thread to Fragment2_Handler.
      */
     public static final int ADD_ITEM_TO_LIST           = 0;
     public static final int RELASH_FAIL                 = 1;
     public static final int MORE_ITEM_TO_LIST_FINISH                 = 2;
   
    /**
     * Set true when a page comes back with fewer than PAGE_SIZE rows; while it is true, pull-up
     * shows a no-more-data toast instead of loading.
     */
    private boolean         isfinish             = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_room2, null);
       
       
        // The Handler is created before the first thread starts, and the thread also sleeps 500 ms
        // before posting, so m_BabyHealthRecord_Handler is set by the time it sends a message.
        m_DownloadThreadRunable      = new DownloadThreadRunable(this);
        
        listView = (PullToRefreshListView) view.findViewById(R.id.knowledge_listview);
        PullToRefreshChangeFontAddDate.PullToRefreshChangeListView(listView);
        mGoogleCardsAdapter = new GoogleCardsAdapter(this);
        listView.setAdapter(mGoogleCardsAdapter);
   
        listView.setOnRefreshListener(new MyFragment2Listener());
        
        // Built on the main thread with the no-argument Handler constructor, so handleMessage and
        // all list changes run on the UI thread.
        m_BabyHealthRecord_Handler   = new Fragment2_Handler(this);
        m_Connection = Connection.getConnection();
        
        new Thread(m_DownloadThreadRunable).start();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if(resultCode == this.getActivity().RESULT_OK){
                    HealthNews m_HealthNews = (HealthNews) data.getSerializableExtra("news");
                    int i =0;
                    for(HealthNews tem : mGoogleCardsAdapter.getItem()){
                        if(m_HealthNews.zsid == tem.zsid){
                            mGoogleCardsAdapter.set(i,m_HealthNews);
                            return ;
                        }
                        i++;
                    }
                }
                break;
        }
       
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
  }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
    class DownloadThreadRunable implements Runnable {

        Fragment2 m_Fragment2;
        
        DownloadThreadRunable(Fragment2 m_Fragment2) {
          this.m_Fragment2 = m_Fragment2;
        }

        @Override
        public void run() {
           
            // Waits 500 ms before every request, including the first one started from
            // onCreateView.
            SystemClock.sleep(500);
             
            // The query sends empty nld and gjz, and adds yhid only for a logged-in user.
            ParentingKnowLedgeQueryReBean m_query_Bean = new ParentingKnowLedgeQueryReBean();
            m_query_Bean.nld     = "";
            m_query_Bean.gjz     = "";
            
            if(Constants.m_user_infor.islogin){
                m_query_Bean.yhid     = ""+ Constants.m_user_infor.m_userifor.getyhid();
            }
          
            // For example, page_loade_number 2 with a PAGE_SIZE of 10 gives
            // yezs/fy?page=2&per_page=10.
            String page_query = String.format("yezs/fy?page=%d&per_page=%d",page_loade_number,Constants.PAGE_SIZE);
       
            // This is a blocking call made on the worker thread; a null result is treated as a
            // failed load.
            String result = m_Connection.postDataSerial(new RequestBean(m_query_Bean.toJsonString(),this.getClass().getName(),Constants.MARK_PARENTING_KNOWLEDGE_PAGE_QUERY),page_query);
           
            if (result == null){
                m_Fragment2.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
                return;
            }else {
                ParentingKnowLedgeQueryListRspBean ss;
                try
                {
                    ss = BaseRspBean.fromJson(result, ParentingKnowLedgeQueryListRspBean.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    m_Fragment2.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
                if(ss == null){
                    m_Fragment2.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
                // Only the first character of the code is checked: '1' means success; a code of
                // "01" calls tokenisInvalid and then falls through to default; every other code
                // sends RELASH_FAIL.
                switch (ss.getcode().charAt(0)) {
                case '1':
                    if (ss.results == null) {
                        m_Fragment2.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
                        return;
                    }
                    Message msg = m_Fragment2.m_BabyHealthRecord_Handler.obtainMessage();
                    // Page 1 replaces the list and later pages append to it. For example, if page
                    // 3 returns 4 rows with a PAGE_SIZE of 10, page_loade_number goes back to 2
                    // and isfinish becomes true.
                    if (page_loade_number == 1) {
                        msg.what = ADD_ITEM_TO_LIST;
                        if(ss.results.size() < Constants.PAGE_SIZE){
                            isfinish = true;
                        }else{
                            isfinish = false;
                        }
                    } else {
                        if(ss.results.size() < Constants.PAGE_SIZE){
                            page_loade_number --;
                            isfinish = true;
                        }else{
                            isfinish = false;
                        }
                        msg.what = MORE_ITEM_TO_LIST_FINISH;
                    }

                    // The parsed response is passed as it is; mapping it into HealthNews objects
                    // happens on the main thread in the Handler.
                    msg.obj = ss;
                    m_Fragment2.m_BabyHealthRecord_Handler.sendMessage(msg);

                    return;

                case '0':
                    if(ss.getcode().equals("01")){
                        tokenisInvalid();
                    }
                   
                default:
                    m_Fragment2.m_BabyHealthRecord_Handler.sendEmptyMessage(RELASH_FAIL);
                    return;
                }
            }
        }

    }


    /**
     * Receives the worker's results on the main thread, maps them into mDatasformnet, rebuilds the
     * adapter and stops the refresh animation.
     */
    class Fragment2_Handler extends Handler {

        public Fragment2   m_Activity;

        Fragment2_Handler(Fragment2 m_Activity) {
            this.m_Activity = m_Activity;
           }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The mapping is the same as for MORE_ITEM_TO_LIST_FINISH; page 1 only ends up
            // replacing the list because onPullDownToRefresh has already cleared mDatasformnet.
            case ADD_ITEM_TO_LIST:
                ParentingKnowLedgeQueryListRspBean ss = (ParentingKnowLedgeQueryListRspBean) msg.obj;
      
              
                for (ParentingKnowLedgeQueryListRspBean.ParentingKnowLedgeQueryRspBean temp : ss.results) {
                    HealthNews m_BabyHealthRecord = new HealthNews();
                    m_BabyHealthRecord.zsid = temp.zsid;
                    m_BabyHealthRecord.Link_address = temp.nrdz;
                    m_BabyHealthRecord.mianpicadress = temp.sltdz;
                    m_BabyHealthRecord.textofmain = temp.gjz;
                    m_BabyHealthRecord.headtext = temp.bt;
                    // The counts are turned into strings here because the adapter passes them
                    // straight to setText.
                    m_BabyHealthRecord.collection_number = "" +  temp.scs;
                    m_BabyHealthRecord.forward_number    = "" +  temp.fxs;
                    m_BabyHealthRecord.praise_number     = "" +  temp.dzs;
                    m_BabyHealthRecord.kfx               =  temp.kfx;
                    m_BabyHealthRecord.scid              =   temp.scid;
                    m_BabyHealthRecord.dzid              =   temp.dzid;
                    mDatasformnet.add(m_BabyHealthRecord);
                   
                }

                clearAndRefreshAdapter();
                listView.onRefreshComplete();
                
                break;
                
                
            case RELASH_FAIL:
                m_Activity.listView.onRefreshComplete();
                // Undoes the increment made by onPullUpToRefresh, so the next pull-up asks for the
                // same page again; for example, a failed page 2 sets the number back to 1, while a
                // failed page 1 stays at 1.
                if (page_loade_number > 1) {
                    page_loade_number--;
                }
             
                ToastUtil.showToast(Fragment2.this.getActivity(), R.string.obtain_data_fail);

                break;
                
            case MORE_ITEM_TO_LIST_FINISH:
                ParentingKnowLedgeQueryListRspBean moress = (ParentingKnowLedgeQueryListRspBean) msg.obj;
                for (ParentingKnowLedgeQueryListRspBean.ParentingKnowLedgeQueryRspBean temp : moress.results) {
                    HealthNews m_BabyHealthRecord = new HealthNews();
                    m_BabyHealthRecord.zsid = temp.zsid;
                    m_BabyHealthRecord.Link_address = temp.nrdz;
                    m_BabyHealthRecord.mianpicadress = temp.sltdz;
                    m_BabyHealthRecord.textofmain = temp.gjz;
                    m_BabyHealthRecord.headtext = temp.bt;
                    m_BabyHealthRecord.collection_number = "" + temp.scs;
                    m_BabyHealthRecord.praise_number = "" + temp.dzs;
                    m_BabyHealthRecord.forward_number = "" + temp.fxs;
                    m_BabyHealthRecord.scid               =  temp.scid;
                    m_BabyHealthRecord.dzid               =  temp.dzid;
                    m_BabyHealthRecord.kfx               =  temp.kfx;
                    mDatasformnet.add(m_BabyHealthRecord);
                    
                }
                clearAndRefreshAdapter();
                listView.onRefreshComplete();
               
                break;
            }
        }
        
        
        /**
         * Rebuilds the adapter from the full accumulated list rather than adding only the new
         * rows, so after each page every loaded row is added again.
         */
        private void clearAndRefreshAdapter(){
            m_Activity.mGoogleCardsAdapter.clear();
            m_Activity.mGoogleCardsAdapter.addAll(mDatasformnet);
            mGoogleCardsAdapter.notifyDataSetChanged();
           
        }
        
    }

    /**
     * Pull-down reloads from page 1; pull-up loads the next page unless the last page was short.
     */
    class MyFragment2Listener implements PullToRefreshBase.OnRefreshListener2 {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // mDatasformnet is emptied before the thread starts, while the adapter keeps showing
            // the old rows until the reply rebuilds it.
            page_loade_number = 1;
            mDatasformnet.clear();
            new Thread(m_DownloadThreadRunable).start();
            
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Checks isfinish before raising the page number, so no request is sent after a short
            // page until a pull-down resets the state.
            if (!isfinish) {
                page_loade_number++;
                new Thread(m_DownloadThreadRunable).start();
            } else {
                listView.onRefreshComplete();
                ToastUtil.showToast(Fragment2.this.getActivity(),R.string.data_no_more);
            }
        }
    }
    
   
  
}
