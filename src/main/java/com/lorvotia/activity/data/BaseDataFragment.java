/*
 * Shows a base-data screen with three tabs, a table area with a level spinner, an order panel, two
 * more spinners, a date label and a list drawn by TableThreeAdapter. onCreateView inflates the
 * layout and calls bindView, which caches the activity, looks up the views, registers this
 * fragment as click and selection listener, and then installs the adapters, in that order because
 * the later steps use the fields the first fills. Tab clicks move the highlight, and the third tab
 * swaps the table title, arrow and level spinner for the order panel. Spinner entries and table
 * rows are built in memory.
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.adapter.TableThreeAdapter;
import com.lorvotia.model.TableThreeGrid;

import java.util.ArrayList;
import java.util.List;

public class BaseDataFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private TextView tv_title;
    private TextView tv_select_1;
    private TextView tv_select_2;
    private TextView tv_select_3;
    private View underline_1;
    private View underline_2;
    private View underline_3;
    /**
     * These four views are toggled by tab: the table title, arrow and level spinner are shown for
     * the first two tabs, and rl_order only for the third.
     */
    private TextView tv_table_title;
    private Spinner spin_level;
    private ImageView iv_spinner;
    private RelativeLayout rl_order;
    private Spinner spin_car, spin_brand;  //选车

    private TextView tv_date;
    private ImageView iv_puls;
    private ImageView iv_sub;

    private ListView lv_item;


    private int orange_text;
    private int grey_divider;
    private int black_title;
    private int orange_bar;
    private ImageView iv_go_back;
    private Context context;


    public int getLayoutId() {
        return R.layout.fragment_base_data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes are not resolved against
        // container; this is the same layout getLayoutId reports.
        View view = inflater.inflate(R.layout.fragment_base_data, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        // The activity is read during onCreateView, while the fragment is attached, and kept for
        // the spinner adapter.
        context = getActivity();
        // Views first, then listeners and adapters, since both use the fields found here.
        initView(view);
        initListener();
        initAdapter();
    }

    public void initView(View view) {
        tv_title = find(R.id.tv_title, view);

        iv_go_back = find(R.id.iv_go_back, view);

        tv_select_1 = find(R.id.tv_select_1, view);

        tv_select_2 = find(R.id.tv_select_2, view);

        tv_select_3 = find(R.id.tv_select_3, view);

        underline_1 = find(R.id.underline_1, view);

        underline_2 = find(R.id.underline_2, view);

        underline_3 = find(R.id.underline_3, view);

        tv_table_title = find(R.id.tv_table_title, view);

        spin_level = find(R.id.spin_level, view);

        iv_spinner = find(R.id.iv_spinner, view);

        rl_order = find(R.id.rl_order, view);

        spin_car = find(R.id.spin_car, view);

        spin_brand = find(R.id.spin_brand, view);

        iv_puls = find(R.id.iv_puls, view);

        tv_date = find(R.id.tv_date, view);

        iv_sub = find(R.id.iv_sub, view);

        lv_item = find(R.id.lv_item, view);

        // Fixed title and three tab labels; the first tab is highlighted below as the starting
        // selection.
        tv_title.setText("基础数据");
        tv_select_1.setText("客户");
        tv_select_2.setText("营业");
        tv_select_3.setText("订单");

        orange_text = getResources().getColor(R.color.orange_text);
        grey_divider = getResources().getColor(R.color.grey_divider);
        black_title = getResources().getColor(R.color.black_title);
        orange_bar = getResources().getColor(R.color.orange_bar);

        // Only the first tab's text is recoloured; the other two keep the layout's colour, and the
        // panel visibility stays as the layout declares until a tab is clicked.
        tv_select_1.setTextColor(orange_text);

        underline_1.setBackgroundColor(orange_bar);
        underline_2.setBackgroundColor(grey_divider);
        underline_3.setBackgroundColor(grey_divider);

        tv_date.setText("2016-02-23");


    }

    public void initListener() {
        iv_go_back.setOnClickListener(this);
        iv_sub.setOnClickListener(this);
        iv_puls.setOnClickListener(this);
        tv_select_1.setOnClickListener(this);
        tv_select_2.setOnClickListener(this);
        tv_select_3.setOnClickListener(this);

        // All three spinners report to this fragment; the handlers tell them apart by parent id.
        spin_level.setOnItemSelectedListener(this);
        spin_car.setOnItemSelectedListener(this);
        spin_brand.setOnItemSelectedListener(this);
    }

    public void initAdapter() {
        List<TableThreeGrid> tableData = getTableData();
        TableThreeAdapter adapter = new TableThreeAdapter(tableData, getActivity());

        lv_item.setAdapter(adapter);

        List<String> spinData = getSpinnerData();
        // simple_spinner_item draws the closed spinner and the dropdown resource set next draws
        // the open list.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinData);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // One adapter serves all three spinners, so they list the same four entries and share any
        // change to spinData.
        spin_level.setAdapter(spinAdapter);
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
     * A single row whose three text fields fill the three table columns, a label then two counts.
     */
    private List<TableThreeGrid> getTableData() {
        List<TableThreeGrid> list = new ArrayList<TableThreeGrid>();

        TableThreeGrid item = new TableThreeGrid();

        item .text1 = "留档";
        item .text2 = "30";
        item .text3 = "180";

        list.add(item);

        return list;
    }

    private <T extends View> T find(int id, View view) {
        return (T) view.findViewById(id);
    }

    public void initData(Bundle b) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_1:
                tv_select_1.setTextColor(orange_text);
                tv_select_2.setTextColor(black_title);
                tv_select_3.setTextColor(black_title);

                underline_1.setBackgroundColor(orange_bar);
                underline_2.setBackgroundColor(grey_divider);
                underline_3.setBackgroundColor(grey_divider);

                // GONE rather than INVISIBLE, so the hidden panel takes no space and the table
                // area moves up.
                rl_order.setVisibility(View.GONE);

                tv_table_title.setVisibility(View.VISIBLE);
                iv_spinner.setVisibility(View.VISIBLE);
                spin_level.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_select_2:
                tv_select_1.setTextColor(black_title);
                tv_select_2.setTextColor(orange_text);
                tv_select_3.setTextColor(black_title);

                underline_1.setBackgroundColor(grey_divider);
                underline_2.setBackgroundColor(orange_bar);
                underline_3.setBackgroundColor(grey_divider);

                rl_order.setVisibility(View.GONE);

                tv_table_title.setVisibility(View.VISIBLE);
                iv_spinner.setVisibility(View.VISIBLE);
                spin_level.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_select_3:
                tv_select_1.setTextColor(black_title);
                tv_select_2.setTextColor(black_title);
                tv_select_3.setTextColor(orange_text);

                underline_1.setBackgroundColor(grey_divider);
                underline_2.setBackgroundColor(grey_divider);
                underline_3.setBackgroundColor(orange_bar);

                // Third tab shows the order panel and hides the table title, arrow and level
                // spinner; tapping tab one or two reverses this.
                rl_order.setVisibility(View.VISIBLE);

                tv_table_title.setVisibility(View.GONE);
                iv_spinner.setVisibility(View.GONE);
                spin_level.setVisibility(View.GONE);
                break;
            case R.id.iv_go_back:
                // Ends the host activity, closing the screen that shows this fragment.
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.spin_level:
                break;
            case R.id.spin_car:
                break;
            case R.id.spin_brand:
                break;

        }
    }
}
