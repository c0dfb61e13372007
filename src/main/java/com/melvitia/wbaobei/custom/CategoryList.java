/*
 * Builds a two-column department picker from KeShiDBManager rows. init loads the top-level rows,
 * fills the left list with their names and shows the first one. showTop loads a top's children
 * once and keeps them on that KeShi through setPARENTID, then rebuilds the right list and reports
 * the switch through onScroll. A tap on a right-hand row reports that child and its top through
 * onSelected. init must run after this view's children are inflated, because it finds both
 * ListViews with findViewById.
 */
package com.melvitia.wbaobei.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melvitia.db.dao.KeShiDBManager;
import com.melvitia.db.model.KeShi;
import com.melvitia.wbaobei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级科室列表：左边list_group是一级科室(pubcat中PARENTID为0)，右边list_child是所选一级科室的子科室。
 * 两个ListView写在布局里本控件之下。
 */
public class CategoryList extends LinearLayout {

	public interface Listener {
		/** 点了子科室 */
		void onSelected(KeShi category, KeShi category_top);

		/** 切换了显示的一级科室 */
		void onScroll(KeShi category);
	}

	/**
	 * Parent id that marks top-level rows in load_Keshi.
	 */
	private static final int TOP_PARENT_ID = 0;

	private Listener mListener;
	private KeShiDBManager mDBManager;
	private List<KeShi> mTops;
	private KeShi mCurrentTop;
	private ListView mGroupList;
	private ListView mChildList;

	public CategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call once, after inflation; until then both ListView fields are null.
	 */
	public void init(Listener listener) {
		mListener = listener;
		mDBManager = new KeShiDBManager(getContext());
		mTops = mDBManager.load_Keshi(TOP_PARENT_ID);
		mGroupList = (ListView) findViewById(R.id.list_group);
		mChildList = (ListView) findViewById(R.id.list_child);

		// Single choice plus the activated layout lets setItemChecked in showTop highlight the
		// current top.
		mGroupList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mGroupList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_activated_1, names(mTops)));
		mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTop(position);
			}
		});
		mChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list whose names fill the right adapter, in the same
				// order, so the row and the KeShi line up.
				mListener.onSelected(mCurrentTop.getPARENTID().get(position), mCurrentTop);
			}
		});
		// With no top-level rows both lists stay empty and mCurrentTop stays null.
		if (!mTops.isEmpty()) {
			showTop(0);
		}
	}

	private void showTop(int position) {
		mCurrentTop = mTops.get(position);
		// getPARENTID doubles as the cache of this top's children; null means they have not been
		// loaded yet.
		if (mCurrentTop.getPARENTID() == null) {
			mCurrentTop.setPARENTID(mDBManager.load_Keshi(mCurrentTop.getCATID()));
		}
		mGroupList.setItemChecked(position, true);
		mChildList.setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names(mCurrentTop.getPARENTID())));
		mListener.onScroll(mCurrentTop);
	}

	/**
	 * Names keep the list's order, so adapter positions map back to the same KeShi positions.
	 */
	private static List<String> names(List<KeShi> list) {
		List<String> names = new ArrayList<String>();
		for (KeShi keShi : list) {
			names.add(keShi.getCATNAME());
		}
		return names;
	}
}
