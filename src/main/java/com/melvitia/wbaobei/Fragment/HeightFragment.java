/*
 * Shows a baby's height records as a spline chart against age in months and as a deletable history
 * list, with a status line and normal range taken from one shared BabyALLNowRspBean. Data arrives
 * through setDate or from DataRecordActivity replies in onActivityResult, and initdata rebuilds
 * the chart points, today marker, text lines and list from it each time. Age strings are split on
 * "-" into year, month and day by spliteString and turned into months as year*12+month+day/30, the
 * same x scale the scroll position uses. The two tab buttons switch between the chart panel and
 * the list or no_data panel, and list rows start edits or post delete requests.
 */
package com.melvitia.wbaobei.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitia.comm.Constants;
import com.melvitia.comm.UserInfoBean;
import com.melvitia.comm.bean.BabyALLNowRspBean;
import com.melvitia.comm.bean.BaseBean;
import com.melvitia.comm.bean.DelBabyHeightReBean;
import com.melvitia.comm.bean.RequestBean;
import com.melvitia.wbaobei.DataRecordActivity;
import com.melvitia.wbaobei.R;
import com.melvitia.wbaobei.baseUI.NetCommonFragment;
import com.melvitia.wbaobei.custom.ArrayAdapter;
import com.melvitia.wbaobei.custom.HoriztalSrollViewWithTouch;
import com.melvitia.wbaobei.custom.ListViewForScrollView;
import com.melvitia.wbaobei.custom.SplineChart01View;
import com.melvitia.wbaobei.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.chart.PointD;

/**
 * Holds the views found in onCreateView and the current data bean; initdata does nothing until
 * both the bean and the chart view exist, so setDate may be called before or after the view is
 * created.
 */
public class HeightFragment extends NetCommonFragment {
    LinearLayout scale, records;
    TextView record_text1;
    TextView record_text3;
    TextView record_text2;
    Button trend_chart;
    Button historical_records;
    // ListView的数据源，这里面是ListView的数据
    private GoogleCardsAdapter mGoogleCardsAdapter;
    ListViewForScrollView list_his_record;
    LinearLayout no_data;
    View view;
    HoriztalSrollViewWithTouch horiztal_srollview;
    SplineChart01View m_SplineChart01View;
    LinearLayout scale_linearLayout;
    LinearLayout scale_linearLayoutRigth;
    /**
     * Shared by the tab clicks, initdata, onActivityResult and the row delete dialog; those paths
     * change sgList in place rather than replacing the bean.
     */
    public BabyALLNowRspBean m_BabyALLNowRspBean = null;
    Button record_center_button;
    /*
   * 判断Fragment当前是否可见
   * */
    protected boolean isVisible;
    /**
     * Heights of the three points stacked at the current age to draw the today marker; only the
     * top one, 130, carries the label.
     */
    private double HEIGHT_TODAYLINE_LOW = 40;
    private double HEIGHT_TODAYLINE_MIDDLE = 124.2;
    private double HEIGHT_TODAYLINE_HIGH = 130;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater
                .inflate(R.layout.fragment_height, container, false);

        horiztal_srollview = (HoriztalSrollViewWithTouch) view.findViewById(R.id.horiztal_srollview);
        m_SplineChart01View = (SplineChart01View) view.findViewById(R.id.SplineChart03View);
        scale_linearLayout = (LinearLayout) view.findViewById(R.id.scale_linearLayout);
        scale_linearLayoutRigth = (LinearLayout) view.findViewById(R.id.scale_linearLayoutrigth);
        record_center_button = (Button) view.findViewById(R.id.record_center_button);
        // Opens the record screen for height entry (index 0), pre-filled with zws from the first
        // results entry whose lx is 1. It is started through the host activity with request code
        // 0, and onActivityResult below acts only on replies with resultCode 4.
        record_center_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DataRecordActivity.class);
                intent.putExtra("SEND_DATARECORDACTIVITY_INDEX", 0);
                if (m_BabyALLNowRspBean != null && m_BabyALLNowRspBean.results != null) {
                    for (BabyALLNowRspBean.BabyNowRspBean temp : m_BabyALLNowRspBean.results) {
                        if (temp.lx == 1) {
                            intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA", Float.valueOf(temp.zws));
                            break;
                        }
                    }
                }
                getActivity().startActivityForResult(intent, 0);
            }
        });

        record_text1 = (TextView) view.findViewById(R.id.record_text1);
        record_text2 = (TextView) view.findViewById(R.id.record_text2);
        record_text3 = (TextView) view.findViewById(R.id.record_text3);
        scale = (LinearLayout) view.findViewById(R.id.scale);
        records = (LinearLayout) view.findViewById(R.id.records);
        no_data = (LinearLayout) view.findViewById(R.id.no_data);
        trend_chart = (Button) view.findViewById(R.id.trend_chart);
        historical_records = (Button) view.findViewById(R.id.historical_records);
        list_his_record = (ListViewForScrollView) view.findViewById(R.id.list_his_record);
        // The adapter gets the fragment so rows can reach the activity for inflating views and
        // building dialogs.
        mGoogleCardsAdapter = new GoogleCardsAdapter(this);
        list_his_record.setAdapter(mGoogleCardsAdapter);
        // The starting colors and visibility match the chart tab being selected.
        trend_chart.setTextColor(getResources().getColor(R.color.white));
        historical_records.setTextColor(
                getResources().getColor(R.color.height_weight_button_per));
        scale.setVisibility(View.VISIBLE);
        records.setVisibility(View.GONE);
        no_data.setVisibility(View.GONE);

        trend_chart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chart tab needs data to plot; without a bean the click is ignored and the
                // tab styling stays as it was.
                if (m_BabyALLNowRspBean == null) {
                    return;
                }
                scale.setVisibility(View.VISIBLE);
                records.setVisibility(View.GONE);
                no_data.setVisibility(View.GONE);
                trend_chart.setTextColor(getResources()
                        .getColor(R.color.white));
                historical_records
                        .setTextColor(getResources()
                                .getColor(R.color.height_weight_button_per));
                trend_chart.setBackgroundResource(R.drawable.height_small_item_left_pre_bk);
                historical_records
                        .setBackgroundResource(R.drawable.height_small_item_right_nor_bk);

                // Same point building as the first loop in initdata: for bbnl "2-3-15" the x value
                // is 2*12+3+15/30 = 27.5 and y is sg, with sgzt stored on the point as a string.
                List<PointD> linePoint1 = new ArrayList<PointD>();
                for (BabyALLNowRspBean.BabyNowHeightRspBean temp : m_BabyALLNowRspBean.sgList) {
                    String date = spliteString(temp.bbnl, "-", "index", "back");
                    String year = spliteString(temp.bbnl, "-", "index",
                            "front");
                    String day = spliteString(date, "-", "index", "back");
                    String month = spliteString(date, "-", "index", "front");
                    PointD mPointD = new PointD((Integer.parseInt(year)) * 12 + Integer.parseInt(month)
                            + (double) Integer.parseInt(day) / 30, Double.valueOf(temp.sg));
                    mPointD.setTiZhongFanWei(temp.sgzt + "");
                    linePoint1.add(mPointD);
                }
                m_SplineChart01View.addlist(linePoint1);
            }
        });
        historical_records
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scale.setVisibility(View.GONE);
                        // The list panel is shown only when there is at least one record; with no
                        // bean or an empty sgList the no_data panel takes its place.
                        if (m_BabyALLNowRspBean == null || m_BabyALLNowRspBean.sgList.size() == 0) {
                            records.setVisibility(View.GONE);
                            no_data.setVisibility(View.VISIBLE);
                        } else {
                            records.setVisibility(View.VISIBLE);
                            no_data.setVisibility(View.GONE);
                        }
                        trend_chart.setTextColor(getResources()
                                .getColor(R.color.height_weight_button_per));
                        historical_records.setTextColor(getResources()
                                .getColor(R.color.white));
                        trend_chart
                                .setBackgroundResource(R.drawable.height_small_item_left_nor_bk);
                        historical_records
                                .setBackgroundResource(R.drawable.height_small_item_right_pre_bk);
                    }
                });
        // Draws at once if setDate already supplied data; otherwise this returns early and setDate
        // or setUserVisibleHint draws later.
        initdata();
        return view;
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            initdata();
        } else {
            isVisible = false;
        }
    }

    /**
     * Stores the new data and redraws only when the view exists and the fragment is visible;
     * otherwise onCreateView or the next visibility change picks it up.
     */
    public void setDate(BabyALLNowRspBean m_BabyALLNowRspBean) {
        this.m_BabyALLNowRspBean = m_BabyALLNowRspBean;
        if ((m_SplineChart01View != null) && (isVisible)) {
            initdata();
        }
    }

    /**
     * Rebuilds everything from m_BabyALLNowRspBean in a fixed order: record points, today marker,
     * header text, status text, normal range, then list rows, layout sizes and a deferred scroll.
     * Each bbnl must contain two dashes, since spliteString returns "" when none is found and
     * Integer.parseInt("") throws NumberFormatException.
     */
    public void initdata() {
        if ((m_BabyALLNowRspBean == null) || (m_SplineChart01View == null)) {
            return;
        }
        List<PointD> linePoint1 = new ArrayList<PointD>();
        for (BabyALLNowRspBean.BabyNowHeightRspBean temp : m_BabyALLNowRspBean.sgList) {
            String date = spliteString(temp.bbnl, "-", "index", "back");
            String year = spliteString(temp.bbnl, "-", "index", "front");
            String day = spliteString(date, "-", "index", "back");
            String month = spliteString(date, "-", "index", "front");
            double a = Double.valueOf(temp.sg);
            PointD mPointD = new PointD((Integer.parseInt(year)) * 12 + Integer.parseInt(month)
                    + (double) Integer.parseInt(day) / 30, a);
            mPointD.setTiZhongFanWei(temp.sgzt + "");
            linePoint1.add(mPointD);
        }
        m_SplineChart01View.addlist(linePoint1);

        // Three points share the baby's current age as x with y at 40, 124.2 and 130, drawing a
        // vertical marker at today; only the top point gets the 今天 label.
        List<PointD> linePoint2 = new ArrayList<PointD>();
        {
            String date = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "back");
            String year = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "front");
            String day = spliteString(date, "-", "index", "back");
            String month = spliteString(date, "-", "index",
                    "front");
            double a = 0;
            a = HEIGHT_TODAYLINE_LOW;
            int scaleHalfh = scale_linearLayout.getHeight() / 36;
            PointD mPointD = new PointD((Integer.parseInt(year)) * 12 + Integer.parseInt(month)
                    + (double) Integer.parseInt(day) / 30, a);
            a = HEIGHT_TODAYLINE_MIDDLE;
            PointD mPointD1 = new PointD((Integer.parseInt(year)) * 12 + Integer.parseInt(month)
                    + (double) Integer.parseInt(day) / 30, a);
            a = HEIGHT_TODAYLINE_HIGH;
            PointD mPointD2 = new PointD((Integer.parseInt(year)) * 12 + Integer.parseInt(month)
                    + (double) Integer.parseInt(day) / 30, a);
            mPointD2.setmLable("今天");
            linePoint2.add(mPointD);
            linePoint2.add(mPointD1);
            linePoint2.add(mPointD2);
        }
        m_SplineChart01View.addTodayMedianLinelist(linePoint2);

        {
            String date = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "back");
            String year = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "front");
            String day = spliteString(date, "-", "index", "back");
            String month = spliteString(date, "-", "index",
                    "front");
            String badyName = m_BabyALLNowRspBean.mc;
            // For bbnl "1-4-10" the suffix is "    宝贝1岁4月+10天"; the first span covers exactly the
            // mc characters and the second covers the whole suffix.
            String badyBirth = "    宝贝" + year + "岁" + month + "月+"
                    + day + "天";
            String badyNameIn = badyName + badyBirth;
            SpannableString styledText = new SpannableString(badyNameIn);
            styledText.setSpan(new TextAppearanceSpan(getActivity(),
                            R.style.same_textview_different_color1), 0, badyName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            styledText.setSpan(new TextAppearanceSpan(getActivity(),
                            R.style.same_textview_different_color2), badyName.length(),
                    badyName.length() + badyBirth.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            record_text1.setText(styledText, TextView.BufferType.SPANNABLE);
        }

        // Runs after the header so the status uses the same bbnl; the delete dialog also calls it
        // after removing a row.
        updateRecord_Text3();

        // Only the first results entry with lx 1 sets the range text; if none matches,
        // record_text2 keeps its previous text.
        for (BabyALLNowRspBean.BabyNowRspBean temp : m_BabyALLNowRspBean.results) {
            if (temp.lx == 1) {
                record_text2.setText("正常范围：" + temp.f1sd
                        + "-" + temp.z1sd + "厘米");
                break;
            }
        }
        // The adapter is refilled from sgList in the same order, so row positions match sgList
        // indexes, which the delete dialog relies on.
        if (mGoogleCardsAdapter != null) {
            mGoogleCardsAdapter.clear();
            for (BabyALLNowRspBean.BabyNowHeightRspBean temp : m_BabyALLNowRspBean.sgList) {
                mGoogleCardsAdapter.add(temp);
            }


            // Both scale strips get two thirds of the screen height, for example 1280 px on a 1920
            // px screen; their widths are 40 and 30 dp converted through the display density.
            LinearLayout.LayoutParams lytp = new LinearLayout.LayoutParams((int) (40 * UserInfoBean.dm.density), (int) (UserInfoBean.dm.heightPixels / 3.0 * 2));
            scale_linearLayout.setLayoutParams(lytp);
            LinearLayout.LayoutParams lytpright = new LinearLayout.LayoutParams((int) (30 * UserInfoBean.dm.density), (int) (UserInfoBean.dm.heightPixels / 3.0 * 2));
            scale_linearLayoutRigth.setLayoutParams(lytpright);
            final String date = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "back");
            final String year = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "front");
            final int month2 = Integer.parseInt(spliteString(date, "-",
                    "index", "front"));
            final int day2 = Integer.parseInt(spliteString(date, "-", "index", "back"));
            // Scroll the chart so that the baby's current age is in view
            horiztal_srollview.post(new Runnable() {
                @Override
                public void run() {
                    // post defers this until after layout, when getWidth returns real sizes.
                    // Example: chart width 2160 gives 30 px per month; a scale width of 160 gives
                    // spanLven 30*2+40 = 100; age "2-3-15" gives len (int)(30*27.5) = 825, so the
                    // view scrolls to 825 - 133 = 692.
                    int halfScreenWidth = m_SplineChart01View.getWidth();
                    int spancollum = halfScreenWidth / 72;
                    int spanLven = spancollum * 2 + scale_linearLayout.getWidth() / 4;
                    int len = (int) (spancollum * ((Integer.parseInt(year)) * 12 + month2 + (double) day2 / 30));
                    horiztal_srollview.smoothScrollTo(len - spanLven * 4 / 3, 0);
                }
            });
        }
    }

    private double switchBoxXY(String densityDpi) {
        double boxY = 124.2;
        switch (densityDpi) {
            case "1":
                break;
            case "1.5":
                break;
            case "2":
                break;
            case "3":
                break;
        }
        return boxY;
    }

    /**
     * Picks the status line from the baby's current age and the newest record: at 72 months or
     * more the age-limit string wins regardless of records, otherwise sgzt of the head record maps
     * 1 to low, 2 to high and anything else to normal, with normal in its own color.
     */
    private void updateRecord_Text3() {
        // The status label reads sgList.get(0), so an empty list clears it.
        if (((m_BabyALLNowRspBean.sgList.size() == 0) || (m_BabyALLNowRspBean.sgList == null))) {
            record_text3.setText("");
            return;
        }
        {
            String date = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "back");
            String year = spliteString(m_BabyALLNowRspBean.bbnl, "-",
                    "index", "front");
            String day = spliteString(date, "-", "index", "back");
            String strMonth = spliteString(date, "-", "index", "front");
            int month = Integer.parseInt(strMonth);
            double age = (Integer.parseInt(year)) * 12 + month
                    + Integer.parseInt(day) / 30.0;
            // Age "6-0-0" is 6*12+0+0/30 = 72 months, so it already takes this branch.
            if (age >= 72) {
                record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
                record_text3
                        .setText(R.string.height_weight_record_text3_age_morethan);
                return;
            }
        }
        if (m_BabyALLNowRspBean.sgList.get(0).sgzt == 1) {
            record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
            record_text3
                    .setText(R.string.height_record_text3_low);
            return;
        } else if (m_BabyALLNowRspBean.sgList.get(0).sgzt == 2) {
            record_text3.setTextColor(getResources().getColor(R.color.ruler_line_view_color));
            record_text3
                    .setText(R.string.height_record_text3_high);
            return;
        } else {
            record_text3.setTextColor(getResources().getColor(R.color.height_weigth_records_normal));
            record_text3
                    .setText(R.string.height_record_text3_normal);
            return;
        }
    }

    /**
     * Merges a height record returned by DataRecordActivity into sgList, which is kept with the
     * largest age first, then redraws. It acts only when data is present, resultCode is 4 and the
     * bean exists; index values other than 0 return here without reaching super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == 4) {
                if (m_BabyALLNowRspBean == null) {
                    return;
                }
                int index = data.getIntExtra(
                        "SEND_DATARECORDACTIVITY_INDEX", -1);
                switch (index) {
                    case 0: {
                        String result = data
                                .getStringExtra("SEND_DATARECORDACTIVITY_INIT_BABY_AGE");
                        // The extra holds JSON for one record, parsed with BaseBean.fromJson.
                        BabyALLNowRspBean.BabyNowHeightRspBean m_BabyNowHeightRspBean = BaseBean
                                .fromJson(result,
                                        BabyALLNowRspBean.BabyNowHeightRspBean.class);
                        String newclrq = null;
                        if (m_BabyALLNowRspBean.sgList.size() == 0) {
                            m_BabyALLNowRspBean.sgList.add(m_BabyNowHeightRspBean);
                        } else {
                            // With a non-empty list, a record whose bbnl is null is not merged,
                            // though initdata still runs.
                            if (m_BabyNowHeightRspBean.bbnl != null) {
                                newclrq = m_BabyNowHeightRspBean.bbnl;
                                // Older than the new record, so the new one becomes index 0.
                                if (Comparison_date(
                                        m_BabyALLNowRspBean.sgList.get(0).bbnl,
                                        newclrq) < 0) {
                                    m_BabyALLNowRspBean.sgList.add(0,
                                            m_BabyNowHeightRspBean);
                                } else {
                                    // Walks from the head: an equal age replaces that entry, an
                                    // age strictly between entries i and i+1 is inserted at i+1,
                                    // and at the last entry an equal age replaces it and anything
                                    // else is appended. Example: ages 2-0-0 and 1-6-0 with new
                                    // 1-8-0 insert at index 1; new 1-0-0 is appended.
                                    for (int i = 0; i < m_BabyALLNowRspBean.sgList.size(); i++) {
                                        if (i + 1 >= m_BabyALLNowRspBean.sgList.size()) {
                                            if (Comparison_date(
                                                    m_BabyALLNowRspBean.sgList.get(i).bbnl,
                                                    newclrq) == 0) {
                                                m_BabyALLNowRspBean.sgList.set(i,
                                                        m_BabyNowHeightRspBean);
                                                break;
                                            } else {
                                                m_BabyALLNowRspBean.sgList.add(
                                                        m_BabyNowHeightRspBean);
                                                break;
                                            }
                                        } else {
                                            if (Comparison_date(
                                                    m_BabyALLNowRspBean.sgList.get(i).bbnl,
                                                    newclrq) == 0) {
                                                m_BabyALLNowRspBean.sgList.set(i,
                                                        m_BabyNowHeightRspBean);
                                                break;
                                            } else if (
                                                    Comparison_date(
                                                            m_BabyALLNowRspBean.sgList.get(i).bbnl,
                                                            newclrq) > 0
                                                    &&
                                                            Comparison_date(m_BabyALLNowRspBean.sgList.get(i + 1).bbnl,
                                                                    newclrq) < 0
                                                    ) {
                                                m_BabyALLNowRspBean.sgList.add(i + 1,
                                                        m_BabyNowHeightRspBean);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // If the list tab was showing no_data, it switches to the records panel
                        // now that one exists; the chart panel is not touched here.
                        if (m_BabyALLNowRspBean.sgList.size() > 0) {
                            if (no_data.getVisibility() == View.VISIBLE) {
                                records.setVisibility(View.VISIBLE);
                                no_data.setVisibility(View.GONE);
                            }
                        }
                        initdata();
                        break;
                    }
                    default:
                        return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compares two year-month-day age strings numerically, field by field, returning 1, -1 or 0;
     * for example "1-2-3" against "1-10-0" gives -1, where a plain string comparison would put "2"
     * after "10".
     */
    public static int Comparison_date(String data1, String data2) {
        int flag = 0;
        String date1 = spliteString(data1, "-", "index", "back");
        String year1 = spliteString(data1, "-", "index", "front");
        String day1 = spliteString(date1, "-", "index", "back");
        String month1 = spliteString(date1, "-", "index", "front");

        String date2 = spliteString(data2, "-", "index", "back");
        String year2 = spliteString(data2, "-", "index", "front");
        String day2 = spliteString(date2, "-", "index", "back");
        String month2 = spliteString(date2, "-", "index", "front");
        flag = 1;

        if (Integer.parseInt(year1) > Integer.parseInt(year2)) {
            flag = 1;
        } else if (Integer.parseInt(year1) < Integer.parseInt(year2)) {
            flag = -1;
        } else {
            if (Integer.parseInt(month1) > Integer.parseInt(month2)) {
                flag = 1;
            } else if (Integer.parseInt(month1) < Integer.parseInt(month2)) {
                flag = -1;
            } else {
                if (Integer.parseInt(day1) > Integer.parseInt(day2)) {
                    flag = 1;
                } else if (Integer.parseInt(day1) < Integer.parseInt(day2)) {
                    flag = -1;
                } else {
                    flag = 0;
                }
            }
        }
        return flag;
    }

    /**
     * Cuts srcStr at the first (indexOrLast "index") or last (any other value) occurrence of
     * pattern and returns the part before it ("front") or after it (any other value). For
     * "2-3-15", index/front gives "2" and index/back gives "3-15"; when pattern is absent the
     * result is "" either way.
     */
    public static String spliteString(String srcStr, String pattern,
                                      String indexOrLast, String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 取得字符串最后出现的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1) {
                result = srcStr.substring(0, loc); // 截取子串
            }
        } else {
            if (loc != -1) {
                result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
            }
        }
        return result;
    }

    /**
     * Shows the delete toast for request type 33 only, after the base class handles the response;
     * the dialog removes the row right after posting, independent of this outcome.
     */
    @Override
    public void netResultSuccess(String result, int type) {
        super.netResultSuccess(result, type);
        if (type == 33) {
            ToastUtil.showToast(getActivity(), "删除成功");
        }
    }

    @Override
    public void netResultFailedShow(String result, int type) {
        super.netResultFailedShow(result, type);
        if (type == 33) {
            ToastUtil.showToast(getActivity(), "删除失败");
        }
    }

    @Override
    public void netResultFailedNotShow(String result, int type) {
        super.netResultFailedNotShow(result, type);
        if (type == 33) {
            ToastUtil.showToast(getActivity(), "删除失败");
        }
    }

    // ListView的数据源adapter
    private class GoogleCardsAdapter extends
            ArrayAdapter<BabyALLNowRspBean.BabyNowHeightRspBean> {
        private HeightFragment mContext;

        public GoogleCardsAdapter(HeightFragment context) {
            mContext = context;
        }

        /**
         * Reuses the ViewHolder kept in the tag so recycled rows skip findViewById; listeners are
         * set again on every bind so they capture the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext.getActivity())
                        .inflate(R.layout.listviews_baby_data_itme, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.babay_data_item1 = (TextView) convertView
                        .findViewById(R.id.babay_data_item1);
                viewHolder.babay_data_item2 = (TextView) convertView
                        .findViewById(R.id.babay_data_item2);
                viewHolder.babay_data_item3 = (TextView) convertView
                        .findViewById(R.id.babay_data_item3);
                viewHolder.babay_data_item4 = (TextView) convertView
                        .findViewById(R.id.babay_data_item4);
                viewHolder.lineview1 = convertView.findViewById(R.id.lineview1);
                viewHolder.lineview2 = convertView.findViewById(R.id.lineview2);
                viewHolder.deleteHolder = (ViewGroup) convertView.findViewById(R.id.holder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the last row shows lineview1; every other row shows lineview2 instead.
            if (position == mItems.size() - 1) {
                viewHolder.lineview1.setVisibility(View.VISIBLE);
                viewHolder.lineview2.setVisibility(View.GONE);
            } else {
                viewHolder.lineview1.setVisibility(View.GONE);
                viewHolder.lineview2.setVisibility(View.VISIBLE);
            }
            viewHolder.deleteHolder.setBackgroundResource(R.drawable.system_seting_row_bk);
            // Opens DataRecordActivity for height entry pre-filled with this row's clrq and sg,
            // through the host activity with request code 0.
            viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DataRecordActivity.class);
                    intent.putExtra("SEND_DATARECORDACTIVITY_INDEX", 0);
                    intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA_TIME", mItems.get(position).clrq);
                    intent.putExtra("SEND_DATARECORDACTIVITY_INIT_DATA", Float.valueOf(mItems.get(position).sg + ""));
                    getActivity().startActivityForResult(intent, 0);
                }
            });

            viewHolder.babay_data_item1
                    .setText(mItems.get(position).clrqStr);

            {
                // Builds the age text skipping zero parts: bbnl "0-5-0" gives "5月", "1-0-3" gives
                // "1岁3天", and "0-0-0" gives an empty string.
                String strtem2 = "";
                String date = spliteString(mItems.get(position).bbnl, "-",
                        "index", "back");
                String year = spliteString(mItems.get(position).bbnl, "-",
                        "index", "front");
                String day = spliteString(date, "-", "index", "back");
                String month = spliteString(date, "-", "index",
                        "front");
                if (!year.equals("0")) {
                    strtem2 += year + "岁";
                }
                if (!month.equals("0")) {
                    strtem2 += month + "月";
                }
                if (!day.equals("0")) {
                    strtem2 += day + "天";
                }
                viewHolder.babay_data_item2
                        .setText(strtem2);
            }
            viewHolder.babay_data_item3
                    .setText(mItems.get(position).sg + "");
            // sgzt 1 and 2 share the warning color; 3 is shown as normal in black.
            if (mItems.get(position).sgzt == 1) {
                viewHolder.babay_data_item4
                        .setText("偏低");
                viewHolder.babay_data_item4
                        .setTextColor(getResources().getColor(R.color.ruler_line_view_color));
            } else if (mItems.get(position).sgzt == 2) {
                viewHolder.babay_data_item4
                        .setText("偏高");
                viewHolder.babay_data_item4
                        .setTextColor(getResources().getColor(R.color.ruler_line_view_color));
            } else if (mItems.get(position).sgzt == 3) {
                viewHolder.babay_data_item4
                        .setText("正常");
                viewHolder.babay_data_item4
                        .setTextColor(getResources().getColor(R.color.black));
            }
            // On confirm, the delete request is posted with the user id, token, baby id and this
            // row's bbsgid, then the row is removed from both mItems and sgList at the same
            // position so the two stay aligned, the no_data panel replaces the list once it is
            // empty, and the status line is recomputed from the new head.
            viewHolder.deleteHolder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(mContext.getActivity())
                            .setTitle("提示")
                            .setMessage("是否删除此条记录")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            DelBabyHeightReBean m_DelBabyHeightReBean = new DelBabyHeightReBean();
                                            m_DelBabyHeightReBean.yhid = Constants.m_user_infor.m_userifor
                                                    .getyhid();
                                            m_DelBabyHeightReBean.bbid = Constants.m_user_infor.bbidForMainPage;
                                            m_DelBabyHeightReBean.token = Constants.m_user_infor.m_userifor
                                                    .gettoken();
                                            m_DelBabyHeightReBean.bbsgid = mItems.get(position).bbsgid;
                                            setMethod("https://app.example/api/bbsgtztw/deleteSg");
                                            PostData(new RequestBean(
                                                    m_DelBabyHeightReBean.toJsonString(), this
                                                    .getClass().getName(),
                                                    Constants.MARK_DEL_BABY_HEIGHT), false);
                                            mItems.remove(position);
                                            m_BabyALLNowRspBean.sgList.remove(position);
                                            mGoogleCardsAdapter.notifyDataSetChanged();
                                            if (m_BabyALLNowRspBean.sgList.size() == 0) {
                                                records.setVisibility(View.GONE);
                                                no_data.setVisibility(View.VISIBLE);
                                            }
                                            updateRecord_Text3();
                                        }
                                    })
                            .setNegativeButton("返回",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Returns the adapter's own mItems list.
         */
        public List<BabyALLNowRspBean.BabyNowHeightRspBean> getItem() {
            return mItems;
        }

        /**
         * Caches the row's views; deleteHolder is the clickable area that carries both row
         * listeners.
         */
        private class ViewHolder {
            TextView babay_data_item1;
            TextView babay_data_item2;
            TextView babay_data_item3;
            TextView babay_data_item4;
            View lineview1;
            View lineview2;
            public ViewGroup deleteHolder;
        }

    }

}
