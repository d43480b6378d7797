/*
 * Shows a ranking screen with a header holding two tabs, two spinners filled from one fixed
 * four-entry list, a date label, a seven-column heading row and a list drawn by TableSevenAdapter.
 * onCreateView inflates the layout and hands it to bindView, which caches the activity, looks up
 * every view, registers this fragment as click and selection listener, and then installs the
 * adapters. That order matters because initListener and initAdapter dereference the fields that
 * initView fills. Tab clicks recolour labels and underlines to mark the chosen tab, and the back
 * arrow finishes the host activity.
 */
package com.lorvotia.activity.data;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.TableSevenAdapter;
import com.lorvotia.model.TableSevenGrid;

import java.util.ArrayList;
import java.util.List;

public class ArmoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private TextView tv_title;
    private TextView tv_select_1;
    private TextView tv_select_2;
    private View underline_1;
    private View underline_2;
    private Spinner spin_car, spin_brand;  //选车

    private TextView tv_date;

    private ListView lv_item;

    private TextView tv_item_1;
    private TextView tv_item_2;
    private TextView tv_item_3;
    private TextView tv_item_4;
    private TextView tv_item_5;
    private TextView tv_item_6;
    private TextView tv_item_7;


    private ImageView iv_puls;
    private ImageView iv_sub;

    /**
     * Resolved colour values, filled once in initView and reused by onClick to restyle the tabs;
     * as ints they hold 0 until initView runs.
     */
    private int orange_text;
    private int grey_divider;
    private int black_title;
    private int orange_bar;
    private ImageView iv_go_back;
    /**
     * Set to the host activity in bindView and used as the context of the spinner ArrayAdapter.
     */
    private Context context;


    public int getLayoutId() {
        return R.layout.fragment_base_data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_armory, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        // getActivity is read here, during onCreateView, when the fragment is attached to its
        // activity.
        context = getActivity();
        // Views first, then listeners and adapters, since the last two calls use the fields found
        // here.
        initView(view);
        initListener();
        initAdapter();
    }

    public void initView(View view) {
        tv_title = find(R.id.tv_title, view);
        iv_go_back = find(R.id.iv_go_back, view);
        tv_select_1 = find(R.id.tv_select_1, view);
        tv_select_2 = find(R.id.tv_select_2, view);
        underline_1 = find(R.id.underline_1, view);
        underline_2 = find(R.id.underline_2, view);

        spin_car = find(R.id.spin_car, view);
        spin_brand = find(R.id.spin_brand, view);
        iv_puls = find(R.id.iv_puls, view);
        tv_date = find(R.id.tv_date, view);
        iv_sub = find(R.id.iv_sub, view);

        tv_item_1 = find(R.id.tv_item_1, view);
        tv_item_2 = find(R.id.tv_item_2, view);
        tv_item_3 = find(R.id.tv_item_3, view);
        tv_item_4 = find(R.id.tv_item_4, view);
        tv_item_5 = find(R.id.tv_item_5, view);
        tv_item_6 = find(R.id.tv_item_6, view);
        tv_item_7 = find(R.id.tv_item_7, view);
        lv_item = find(R.id.lv_item, view);

        // Fixed title and tab labels; the first tab starts as the selected one, matching the
        // colours applied below.
        tv_title.setText("英雄榜");
        tv_select_1.setText("日排行");
        tv_select_2.setText("月排行");

        orange_text = getResources().getColor(R.color.orange_text);
        grey_divider = getResources().getColor(R.color.grey_divider);
        black_title = getResources().getColor(R.color.black_title);
        orange_bar = getResources().getColor(R.color.orange_bar);

        // Starting state matches the tv_select_1 branch of onClick, except that tv_select_2 keeps
        // the text colour from the layout until a tab is clicked.
        tv_select_1.setTextColor(orange_text);
        underline_1.setBackgroundColor(orange_bar);
        underline_2.setBackgroundColor(grey_divider);

        tv_date.setText("2016-02-23");

        // One heading per column, in the same order as the text1 to text7 fields of each
        // TableSevenGrid row in the list.
        tv_item_1.setText("顾问");
        tv_item_2.setText("订车");
        tv_item_3.setText("交车");
        tv_item_4.setText("交现");
        tv_item_5.setText("已订未交");
        tv_item_6.setText("退订");
        tv_item_7.setText("退车");


    }

    public void initListener() {
        iv_go_back.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_puls.setOnClickListener(this);
        tv_select_1.setOnClickListener(this);
        tv_select_2.setOnClickListener(this);


        spin_car.setOnItemSelectedListener(this);
        spin_brand.setOnItemSelectedListener(this);
    }

    /**
     * Rows and spinner entries come from in-memory lists built below; the table gets two rows.
     */
    public void initAdapter() {
        List<TableSevenGrid> tableData = getTableData();
        TableSevenAdapter adapter = new TableSevenAdapter(tableData, getActivity());

        lv_item.setAdapter(adapter);

        List<String> spinData = getSpinnerData();
        // simple_spinner_item draws the closed spinner and the dropdown resource set next draws
        // the open list.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinData);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Both spinners share one adapter, so they show the same four entries and any change to
        // spinData would show in both.
        spin_brand.setAdapter(spinAdapter);
        spin_car.setAdapter(spinAdapter);
    }

    private List<String> getSpinnerData() {
        List<String> list = new ArrayList<String>();

        list.add("我的");
        list.add("张三");
        list.add("李四");
        list.add("王五");

        return list;
    }

    /**
     * Builds a totals row followed by one person row, each filling all seven text fields in column
     * order.
     */
    private List<TableSevenGrid> getTableData() {
        List<TableSevenGrid> list = new ArrayList<TableSevenGrid>();

        TableSevenGrid item = new TableSevenGrid();

        item .text1 = "合计";
        item .text2 = "30";
        item .text3 = "180";
        item .text4 = "180";
        item .text5 = "180";
        item .text6 = "180";
        item .text7 = "180";

        list.add(item);

        // A new object is needed per row; reusing the first one would add the same instance twice
        // and both rows would show the last values written.
        item = new TableSevenGrid();
        item .text1 = "alex";
        item .text2 = "30";
        item .text3 = "180";
        item .text4 = "180";
        item .text5 = "180";
        item .text6 = "180";
        item .text7 = "180";

        list.add(item);
        return list;
    }

    /**
     * The unchecked cast lets callers assign to any View subtype without writing a cast; a wrong
     * type for the id fails with ClassCastException at the assignment, and an id not in the layout
     * gives null.
     */
    private <T extends View> T find(int id, View view) {
        return (T) view.findViewById(id);
    }

    public void initData(Bundle b) {
    }

    /**
     * Marks the clicked tab by giving its label orange_text and its underline orange_bar, while
     * the other gets black_title and grey_divider; for example tapping tv_select_2 turns
     * underline_1 grey and underline_2 orange.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_1:
                tv_select_1.setTextColor(orange_text);
                tv_select_2.setTextColor(black_title);

                underline_1.setBackgroundColor(orange_bar);
                underline_2.setBackgroundColor(grey_divider);
                break;
            case R.id.tv_select_2:
                tv_select_1.setTextColor(black_title);
                tv_select_2.setTextColor(orange_text);

                underline_1.setBackgroundColor(grey_divider);
                underline_2.setBackgroundColor(orange_bar);
                break;
            case R.id.tv_select_3:
                tv_select_1.setTextColor(black_title);
                tv_select_2.setTextColor(black_title);

                underline_1.setBackgroundColor(grey_divider);
                underline_2.setBackgroundColor(orange_bar);
                break;
            case R.id.iv_go_back:
                // Ends the host activity; under TestActivity this closes the screen showing this
                // fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spin_car:
                break;
            case R.id.spin_brand:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
