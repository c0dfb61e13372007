/*
 * Shows the help menu: six rows in one layout, each labelled from the user_gurde_item string array
 * and given the same icon. onCreate finds the rows and wires their clicks. onClick then maps each
 * row id to a help page address and a heading, passing both as extras to UserGuideDetailsActivity.
 * The header back button calls onBackPressed.
 */
package com.melvitia.wbaobei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitia.wbaobei.baseUI.NetCommonActivity;

/**
 * Class:帮助界面；
 */
public class UserGuideActivity extends NetCommonActivity implements View.OnClickListener{
	/**
	 * The six rows, with their title and icon views below, are kept as fields even though only
	 * onCreate reads them after lookup.
	 */
	private  RelativeLayout parenting_bible,health_assessment,height_and_weight,health_examination,baby_vaccine,baby_health_records;
	private  TextView  parenting_bible_text,health_assessment_text,height_and_weight_text,health_examination_text,baby_vaccine_text,baby_health_records_text;
	private  ImageView parenting_bible_image,health_assessment_image,height_and_weight_image,health_examination_image,baby_vaccine_image,baby_health_records_image;
	private String[] user_gurde_item_arry;  //导航字符串数组
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		// Entries 0 and 2 through 6 are used as row titles, so the array needs at least seven
		// entries; entry 1 is not shown.
		user_gurde_item_arry =getResources().getStringArray(R.array.user_gurde_item);
		RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.main_head_title);
		TextView txtViewcenter = (TextView) relativeLayoutTop.findViewById(R.id.txtViewcenter);
		ImageButton imgBtnBack = (ImageButton) relativeLayoutTop.findViewById(R.id.imgBtnBack);
		txtViewcenter.setVisibility(View.VISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
		imgBtnBack.setOnClickListener(this);
		// The heading is fixed text here rather than an entry of the string array.
		txtViewcenter.setText("用户指南");
		parenting_bible= (RelativeLayout)findViewById(R.id.help_parenting_bible);
		health_assessment = (RelativeLayout)findViewById(R.id.help_health_assessment);
		height_and_weight=(RelativeLayout)findViewById(R.id.help_height_and_weight);
		health_examination = (RelativeLayout)findViewById(R.id.help_health_examination);
		baby_vaccine = (RelativeLayout)findViewById(R.id.help_baby_vaccine);
		baby_health_records = (RelativeLayout)findViewById(R.id.help_baby_health_records);
		parenting_bible.setOnClickListener(this);
		health_assessment.setOnClickListener(this);
		height_and_weight.setOnClickListener(this);
		health_examination.setOnClickListener(this);
		baby_vaccine.setOnClickListener(this);
		baby_health_records.setOnClickListener(this);
		
		
		// Every row includes a child with the id userGuideForTitle, so each lookup is done inside
		// its row to get that row's own view.
		parenting_bible_text =(TextView)parenting_bible.findViewById(R.id.userGuideForTitle);
		health_assessment_text =(TextView)health_assessment.findViewById(R.id.userGuideForTitle);
		height_and_weight_text =(TextView)height_and_weight.findViewById(R.id.userGuideForTitle);
		health_examination_text =(TextView)health_examination.findViewById(R.id.userGuideForTitle);
		baby_vaccine_text =(TextView)baby_vaccine.findViewById(R.id.userGuideForTitle);
		baby_health_records_text =(TextView)baby_health_records.findViewById(R.id.userGuideForTitle);
		parenting_bible_image=(ImageView)parenting_bible.findViewById(R.id.userGuideForIcon);
		health_assessment_image=(ImageView)health_assessment.findViewById(R.id.userGuideForIcon);
		height_and_weight_image=(ImageView)height_and_weight.findViewById(R.id.userGuideForIcon);
		health_examination_image=(ImageView)health_examination.findViewById(R.id.userGuideForIcon);
		baby_vaccine_image=(ImageView)baby_vaccine.findViewById(R.id.userGuideForIcon);
		baby_health_records_image=(ImageView)baby_health_records.findViewById(R.id.userGuideForIcon);
		parenting_bible_text.setText(user_gurde_item_arry[0]);
		health_assessment_text.setText(user_gurde_item_arry[2]);
		height_and_weight_text.setText(user_gurde_item_arry[3]);
		health_examination_text.setText(user_gurde_item_arry[4]);
		baby_vaccine_text.setText(user_gurde_item_arry[5]);
		baby_health_records_text.setText(user_gurde_item_arry[6]);
		// All six rows share one icon; only the title text tells them apart.
		parenting_bible_image.setImageResource(R.drawable.user_guide_help_left_icon);
		health_assessment_image.setImageResource(R.drawable.user_guide_help_left_icon);
		height_and_weight_image.setImageResource(R.drawable.user_guide_help_left_icon);
		health_examination_image.setImageResource(R.drawable.user_guide_help_left_icon);
		baby_vaccine_image.setImageResource(R.drawable.user_guide_help_left_icon);
		baby_health_records_image.setImageResource(R.drawable.user_guide_help_left_icon);
		
	}
	@Override
	public void onClick(View v) {
		// Assigned in each case that opens a screen; the back case never uses it.
		Intent intent ;
		switch(v.getId()){
		case R.id.help_parenting_bible://育儿常识教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			// Every case passes the same two extras: the help page address under
			// userGuideDetailsUrl and the screen heading under userGuideDetailsTitle.
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/yezsHelp.html");
			intent.putExtra("userGuideDetailsTitle", "育儿知识教程");
			startActivity(intent);
			break;
		case R.id.help_health_assessment://健康评估表教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/jkpgbHelp.html");
			intent.putExtra("userGuideDetailsTitle", "健康评估表教程");
			startActivity(intent);
			break;
		case R.id.help_height_and_weight://身高体重教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/sgtzHelp.html");
			intent.putExtra("userGuideDetailsTitle", "身高体重教程");
			startActivity(intent);
			break;
		case R.id.help_health_examination://体检教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/tjHelp.html");
			intent.putExtra("userGuideDetailsTitle", "体检教程");
			startActivity(intent);
			break;
		case R.id.help_baby_vaccine://疫苗教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/ymHelp.html");
			intent.putExtra("userGuideDetailsTitle", "疫苗教程");
			startActivity(intent);
			break;
		case R.id.help_baby_health_records://健康档案教程
			intent = new Intent(this, UserGuideDetailsActivity.class);
			intent.putExtra("userGuideDetailsUrl", "http://app-server.example/html/help/jkdaHelp.html");
			intent.putExtra("userGuideDetailsTitle", "健康档案教程");
			startActivity(intent);
			break;
		// Back goes through onBackPressed, so it acts the same as the system back key.
		case R.id.imgBtnBack://回退
			onBackPressed();
			break;
		}
	}
}
