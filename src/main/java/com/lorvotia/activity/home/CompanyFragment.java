/*
 * Builds a company list screen with two radio tabs, timeout and fail, each underlined by a line
 * view, plus a search box and a ListView fed by a CompanyAdapter over a locally built list of
 * DepartItem entries. initView finds the views and creates the empty list, initListener wires the
 * back button and the tabs, and initAdapter fills the list and attaches the adapter. Switching tab
 * toggles every item's isFail flag, restyles the two underlines, swaps the search hint and column
 * labels, and tells the adapter to redraw, so the same rows are shown in the other mode.
 */
package com.lorvotia.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvotia.R;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.adapter.CompanyAdapter;
import com.lorvotia.model.DepartItem;
import com.lorvotia.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

public class CompanyFragment extends BaseFragment
{
    private TextView tv_title;
    private TextView tv_switch;
    private TextView tv_count;
    private TextView tv_label3;
    private ImageView iv_go_back;
    private ListView lv_item;
    private RadioGroup rg_department;
    private RadioButton rb_timeout;
    private RadioButton rb_fail;
    private View line1;
    private View line2;
    private Button btn_last;
    private Button btn_next;
    private EditText et_search;
    private ImageView iv_search;
    private CompanyAdapter adapter;
    private List<DepartItem> list = null;

    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup rg, int checkId)
        {
            // Both cases run the same steps mirrored: the chosen tab's underline becomes 3 dp in
            // orange_bar and the other 1 dp in darkgray, with requestLayout after each in-place
            // height change. adapter is only set in initAdapter, which therefore has to have run
            // before any tab change.
            switch (checkId)
            {
            case R.id.rb_timeout:
                change();
                line1.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
                line2.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
                line1.requestLayout();
                line2.requestLayout();
                line1.setBackgroundColor(getResources().getColor(R.color.orange_bar));
                line2.setBackgroundColor(getResources().getColor(R.color.darkgray));
                // Timeout mode: the hint asks for advisor, level or phone, the switchable column
                // is headed level and the third label reads overdue time.
                et_search.setHint("请输入顾问/级别/电话");
                tv_switch.setText("级别");
                tv_label3.setText("超期时间");
                adapter.notifyDataSetChanged();
                break;
            case R.id.rb_fail:
                change();
                line1.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 1);
                line2.getLayoutParams().height = SizeUtil.dip2px(getActivity(), 3);
                line1.requestLayout();
                line2.requestLayout();
                line1.setBackgroundColor(getResources().getColor(R.color.darkgray));
                line2.setBackgroundColor(getResources().getColor(R.color.orange_bar));
                // Fail mode: the hint asks for name, level or phone, the switchable column is
                // headed count and the third label reads lost time.
                et_search.setHint("请输入姓名/级别/电话");
                tv_label3.setText("流失时间");
                tv_switch.setText("次数");
                adapter.notifyDataSetChanged();
                break;
            }
        }
    };

    @Override
    public void initData(Bundle arguments)
    {

    }

    @Override
    public int getLayoutId()
    {
        return R.layout.company_pool;
    }

    @Override
    public void initView(View view)
    {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_switch = (TextView) view.findViewById(R.id.tv_switch);
        tv_label3 = (TextView) view.findViewById(R.id.tv_label3);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        iv_go_back = (ImageView) view.findViewById(R.id.iv_go_back);
        lv_item = (ListView) view.findViewById(R.id.lv_item);
        rg_department = (RadioGroup) view.findViewById(R.id.rg_department);
        rb_timeout = (RadioButton) view.findViewById(R.id.rb_timeout);
        rb_fail = (RadioButton) view.findViewById(R.id.rb_fail);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        et_search = (EditText) view.findViewById(R.id.et_search);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        btn_last = (Button) view.findViewById(R.id.btn_last);
        btn_next = (Button) view.findViewById(R.id.btn_next);

        tv_title.setText(R.string.firms);
        // Filled by addData in initAdapter; change() edits these items and notifyDataSetChanged
        // then asks the adapter to redraw.
        list = new ArrayList<DepartItem>();
    }

    @Override
    public void initListener()
    {
        iv_go_back.setOnClickListener(this);
        rg_department.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void initAdapter()
    {
        addData();
        adapter = new CompanyAdapter(list, getActivity());
        lv_item.setAdapter(adapter);
    }

    private void addData()
    {
        // Six sample rows with counts 1, 2, 3, 4, 1, 1 and levels H, H, A, A, A, A; isFail is left
        // at whatever DepartItem starts with.
        DepartItem item = new DepartItem();
        item.name = "王小明";
        item.car = "EC";
        item.counts = "1";
        item.time = "10-09 13:25";
        item.level = "H";
        list.add(item);

        DepartItem item2 = new DepartItem();
        item2.name = "王小明2";
        item2.car = "F3";
        item2.counts = "2";
        item2.time = "10-09 13:25";
        item2.level = "H";
        list.add(item2);

        DepartItem item3 = new DepartItem();
        item3.name = "王小明3";
        item3.car = "F6";
        item3.time = "10-09 13:25";
        item3.level = "A";
        item3.counts = "3";
        list.add(item3);

        DepartItem item4 = new DepartItem();
        item4.name = "王小明3";
        item4.car = "F6";
        item4.time = "10-09 13:25";
        item4.level = "A";
        item4.counts = "4";
        list.add(item4);

        DepartItem item5 = new DepartItem();
        item5.name = "王小明3";
        item5.car = "F6";
        item5.time = "10-09 13:25";
        item5.counts = "1";
        item5.level = "A";
        list.add(item5);

        DepartItem item6 = new DepartItem();
        item6.name = "王小明3";
        item6.car = "F6";
        item6.time = "10-09 13:25";
        item6.counts = "1";
        item6.level = "A";
        list.add(item6);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_go_back:
                // callBack comes from BaseFragment and may be unset, in which case Back does
                // nothing.
                if (callBack != null)
                {
                    callBack.goBack();
                }
                break;
        }
    }

    // flips the isFail flag of every item
    private void change()
    {
        // Toggles rather than sets, so the mode depends on how many switches have happened: if
        // items start with isFail false, the first switch to rb_fail makes all true and switching
        // back to rb_timeout makes all false again.
        for (int i = 0; i < list.size(); i++)
        {
            DepartItem item = list.get(i);
            if (item.isFail)
            {
                item.isFail = false;
            }
            else
            {
                item.isFail = true;
            }
        }
    }

}
