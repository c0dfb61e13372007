/*
 * Lets the user pick a department from a two-level CategoryList. When an item is selected, the
 * listener returns the top-level name and the item name joined by "--" under SEND_HOSPITAL_KESHI
 * with result code 55, the same key and code as the hospital chooser, and closes the screen.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.db.model.KeShi;
import com.melvitia.wbaobei.baseUI.NetCommonActivity;
import com.melvitia.wbaobei.custom.CategoryList;

public class BabyHealth_ChooseKeShi extends NetCommonActivity implements View.OnClickListener{
	private CategoryList categoryList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_keshi);
		
		RelativeLayout  relativeLayoutTop = (RelativeLayout)findViewById(R.id.main_head_title);

		TextView txtViewcenter = (TextView)relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton)relativeLayoutTop.findViewById(R.id.imgBtnBack);
		ImageView user_guide_help = (ImageView)relativeLayoutTop.findViewById(R.id.user_guide_help);

		user_guide_help.setVisibility(View.GONE);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);

		imgBtnBack.setOnClickListener(this);

		txtViewcenter.setText("科室");

        categoryList = (CategoryList) findViewById(R.id.categorylist);
        // CategoryList reports the selected item together with its top-level category; scroll
        // callbacks are ignored.
        categoryList.init(new CategoryList.Listener() {
            @Override
            public void onSelected(KeShi category, KeShi category_top) {
                Intent intent = new Intent();
                // Selecting item "B" under top category "A" returns "A--B".
                intent.putExtra("SEND_HOSPITAL_KESHI", category_top.getCATNAME()+"--"+category.getCATNAME());
                setResult(55, intent);
                finish();
            }

            @Override
            public void onScroll(KeShi category) {

            }
        });
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid){
			case R.id.imgBtnBack:{
				onBackPressed();
			}
			break;
			default:
				break;
		}
	}
}
