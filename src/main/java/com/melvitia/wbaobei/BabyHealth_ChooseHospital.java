/*
 * Lets the user pick a hospital from a list loaded from the local database.
 * HospitalDBManager.load_Hospital(5) fills list_hospital once in onCreate, and
 * ChooseHospitalAdapter shows each entry's unit name. Tapping a row returns that name to the
 * caller under SEND_HOSPITAL_KESHI with result code 55 and closes the screen. The back button
 * leaves without setting a result.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.db.dao.HospitalDBManager;
import com.melvitia.db.model.Hospital;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;

import java.util.List;

public class BabyHealth_ChooseHospital extends NetCommonActivity implements View.OnClickListener{
	private HospitalDBManager dbManager;
	private ListView listView;
	private ChooseHospitalAdapter adapter;
	private List<Hospital> list_hospital;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_hospital);

		RelativeLayout  relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);

		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);
		ImageView user_guide_help = (ImageView)relativeLayoutTop.findViewById(R.id.user_guide_help);

		user_guide_help.setVisibility(View.GONE);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);

		imgBtnBack.setOnClickListener(this);

		dbManager = new HospitalDBManager(this);
		// Loaded once, on the main thread, and not refreshed while the screen is open.
		list_hospital = dbManager.load_Hospital(5);
		txtViewcenter.setText("医院");
		listView = (ListView)findViewById(R.id.choose_lv);
		adapter = new ChooseHospitalAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// The caller reads this key and result code 55, which the department chooser also
				// uses.
				intent.putExtra("SEND_HOSPITAL_KESHI", list_hospital.get(position).getUNIT_NAME());
				setResult(55, intent);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
			case R.id.imgBtnBack:
				onBackPressed();
				break;
			default:
				break;
		}
	}
	class HolderView{
		TextView tv_1;
	}

	class ChooseHospitalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list is shown as an empty list.
			return list_hospital == null ? 0 :list_hospital.size();
		}

		@Override
		public Object getItem(int position) {
			return list_hospital == null ? null : list_hospital.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(BabyHealth_ChooseHospital.this,R.layout.item_babyhealth_choosehospital,null);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.choosehospital_tv);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// The row background is reset on every bind, so recycled views get it as well.
			convertView.setBackground(getResources().getDrawable(R.drawable.system_seting_row_bk));
			holder.tv_1.setText(list_hospital.get(position).getUNIT_NAME());
			return convertView;
		}

	}
}
