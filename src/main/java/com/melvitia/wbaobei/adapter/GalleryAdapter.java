/*
 * Feeds a gallery one round image for each baby in the logged-in user's global profile held in
 * Constants.m_user_infor. getView reads the picture file named by the baby's txtpm from
 * PIC_BABY_HEAD_PATH. If that file is missing or cannot be decoded, it uses the user_logo drawable
 * instead. The cell is sized to a square one fifth of the screen width.
 */
package com.melvitia.wbaobei.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.LoginRspBean;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.custom.RoundImageView;
import com.melvitia.wbaobei.util.ImageUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GalleryAdapter extends BaseAdapter{
	
	private Context context;
	private Bitmap bitmap;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		//判断是否登录,只有登陆才能有宝宝数据
		if(Constants.m_user_infor.m_userifor.bbList==null||!Constants.m_user_infor.islogin){
			return 0;
			
		} else {
			return Constants.m_user_infor.m_userifor.bbList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// With no list this returns a boxed 0, not null.
		return Constants.m_user_infor.m_userifor.bbList==null?0:Constants.m_user_infor.m_userifor.bbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the baby's bbid, or -1 when the list is null or the position is past its end.
		if (Constants.m_user_infor.m_userifor.bbList!=null&&Constants.m_user_infor.m_userifor.bbList.size()>position) {
			return Constants.m_user_infor.m_userifor.bbList.get(position).bbid;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RoundImageView iv = null;
		
		if (convertView == null) {
			iv = new RoundImageView(context);
		} else {
			iv = (RoundImageView) convertView;
		}
		// Stores the current position on the view, which matters because recycled views move
		// between positions.
		iv.posion = position;
		
		try{
			Bitmap bitmap = null;
			try {
				LoginRspBean.BabyDetails bbynow = Constants.m_user_infor.m_userifor.bbList.get(position);
				String StrPath = UserInfoBean.PIC_BABY_HEAD_PATH + bbynow.txtpm;
				FileInputStream fisorg = new FileInputStream(StrPath);
				try {
					// The stream is closed in the finally block whether or not decoding throws.
					bitmap = BitmapFactory.decodeStream(fisorg);
				} finally {
					try {
						fisorg.close();
					} catch (IOException ignored) {
					}
				}
				// A file that cannot be decoded falls back to the default image.
				if(bitmap==null){
					bitmap = ImageUtils.getBitmap(context, R.drawable.user_logo, position);
				}
				if(bitmap==null){
					// When even the default image cannot be loaded, the cell is cleared so a
					// recycled view does not keep another baby's picture.
					iv.setImageBitmap(null);
					return iv;
				}
			} catch (FileNotFoundException e) {
				// 没有宝宝头像文件时使用默认头像
				bitmap = ImageUtils.getBitmap(context, R.drawable.user_logo, position);
				if(bitmap==null){
					// On this path a null fallback returns the view unchanged, so a recycled view
					// keeps its previous bitmap and layout size.
					return iv;
				}
			}

			iv.setImageBitmap(bitmap);
			// The layout size is set only when a bitmap was applied. On a 1080-pixel-wide screen
			// the cell is 216 by 216 pixels.
			iv.setLayoutParams(new Gallery.LayoutParams(UserInfoBean.dm.widthPixels / 5, UserInfoBean.dm.widthPixels / 5));
		}catch(Throwable throwable){
			// 加载失败时直接返回控件
		}
		
		return iv;
	}

}
