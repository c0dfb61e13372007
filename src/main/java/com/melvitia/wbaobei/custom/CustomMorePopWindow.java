/*
 * Drop-down menu of four rows, whose trigger icon switches between a pressed picture and a normal
 * picture as the menu opens and closes. The constructor inflates the menu, shows only the
 * indicator for the current page, and sets the width to a quarter of the screen plus 50 px.
 * showPopupWindow toggles the menu: it opens below the anchor, or closes the menu if it is already
 * open. Closing in this class goes through the overridden dismiss, which restores the icon.
 * Callers attach click handlers through the four row getters.
 */
package com.melvitia.wbaobei.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvitia.wbaobei.R;

public class CustomMorePopWindow extends PopupWindow {
	private View conentView;
	private final RelativeLayout rl_apply_assess, rl_all_assess,
			rl_history_record, rl_history_help;

	private final ImageView iv_more_popup_1, iv_more_popup_2, iv_more_popup_3,
			iv_more_popup_4;
	private ImageView user_guide_help;

	public CustomMorePopWindow(Activity context, ImageView user_guide_help,
			int curr_page_index) {
		this.user_guide_help = user_guide_help;
		// The icon switches to its pressed picture as soon as the menu is built, before the menu
		// is shown.
		user_guide_help.setImageResource(R.drawable.health_assess_more_pre);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popup_dialog, null);

		rl_apply_assess = (RelativeLayout) conentView //申请评估
				.findViewById(R.id.rl_apply_assess);
		rl_all_assess = (RelativeLayout) conentView //我的评估
				.findViewById(R.id.rl_all_assess);
		rl_history_record = (RelativeLayout) conentView //历史记录
				.findViewById(R.id.rl_history_record);
		rl_history_help = (RelativeLayout) conentView //帮助页面
				.findViewById(R.id.rl_history_help);

		iv_more_popup_1 = (ImageView) conentView.findViewById(R.id.iv_more_popup_1);
		iv_more_popup_2 = (ImageView) conentView.findViewById(R.id.iv_more_popup_2);
		iv_more_popup_3 = (ImageView) conentView.findViewById(R.id.iv_more_popup_3);
		iv_more_popup_4 = (ImageView) conentView.findViewById(R.id.iv_more_popup_4);

		 // Only page indexes 1 to 4 mark a row; any other value leaves the four indicators as the
		 // layout defines them.
		 switchIV(curr_page_index);
		 rl_apply_assess.setBackgroundResource(R.drawable.system_seting_row_bk);
		 rl_all_assess.setBackgroundResource(R.drawable.system_seting_row_bk);
		 rl_history_record.setBackgroundResource(R.drawable.system_seting_row_bk);
		 rl_history_help.setBackgroundResource(R.drawable.system_seting_row_bk);

		context.getWindowManager().getDefaultDisplay().getHeight();
		// For example, a 1080 px wide screen gives w = 1080 and a menu 1080 / 4 + 50 = 320 px
		// wide.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w / 4 + 50);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);		
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable together with outside-touchable, plus the background set below, lets a touch
		// outside the menu close it.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// The background comes from a colour resource, wrapped in a ColorDrawable.
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.custom_morepopwindow_bg));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * This toggles the menu: one call opens it, and the next call closes it and restores the icon.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Re-applies the pressed icon, because an earlier dismiss set the icon back to normal.
			user_guide_help.setImageResource(R.drawable.health_assess_more_pre);
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent,
					parent.getLayoutParams().width / 2 + 0, 18);

		} else {
			// The icon is restored through the dismiss override below.
			this.dismiss();

		}

	}
	/**
	 * The icon is reset before the window closes, so every dismiss in this class leaves the
	 * trigger showing its normal picture.
	 */
	@Override
	public void dismiss() {
		user_guide_help.setImageResource(R.drawable.health_assess_more);
		super.dismiss();

	};

	/**
	 * Dismisses only when the menu is showing, so a call on a hidden menu leaves the icon
	 * untouched.
	 */
	public void dismissPopupWindow() {
		if (this.isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * Shows the indicator image for the given page and hides the other three; for example, index 3
	 * makes only iv_more_popup_3 visible.
	 */
	private void switchIV(int curr_page_index) {
		switch (curr_page_index) {
		case 1:
			iv_more_popup_1.setVisibility(View.VISIBLE);
			iv_more_popup_2.setVisibility(View.INVISIBLE);
			iv_more_popup_3.setVisibility(View.INVISIBLE);
			iv_more_popup_4.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_more_popup_1.setVisibility(View.INVISIBLE);
			iv_more_popup_2.setVisibility(View.VISIBLE);
			iv_more_popup_3.setVisibility(View.INVISIBLE);
			iv_more_popup_4.setVisibility(View.INVISIBLE);
			break;
		case 3:
			iv_more_popup_1.setVisibility(View.INVISIBLE);
			iv_more_popup_2.setVisibility(View.INVISIBLE);
			iv_more_popup_3.setVisibility(View.VISIBLE);
			iv_more_popup_4.setVisibility(View.INVISIBLE);
			break;
		case 4:
			iv_more_popup_1.setVisibility(View.INVISIBLE);
			iv_more_popup_2.setVisibility(View.INVISIBLE);
			iv_more_popup_3.setVisibility(View.INVISIBLE);
			iv_more_popup_4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * The row getters hand out the inflated rows so the owning screen can set their click
	 * listeners.
	 */
	public RelativeLayout getRl_apply_assess() {
		return rl_apply_assess;
	}

	public RelativeLayout getRl_all_assess() {
		return rl_all_assess;
	}

	public RelativeLayout getRl_history_record() {
		return rl_history_record;
	}

	public RelativeLayout getRl_history_help() {
		return rl_history_help;
	}

}
