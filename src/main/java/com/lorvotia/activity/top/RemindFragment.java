/*
 * Shows a reminder list whose rows open web pages in a BrowserFragment through the host activity's
 * change callback. Fragment arguments decide the rows: an unfinished-task row is always present,
 * and a birthday row is added for leaders with type_id 5. The same arguments choose between the
 * leader and consultant page and data endpoint. Each resume requests fresh reminder data, and the
 * handler writes the counts and the birthday hint into the row items and redraws the adapter.
 */
package com.lorvotia.activity.top;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseDialogFragment;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.adapter.RemindAdapter;
import com.lorvotia.model.MainListItem;
import com.lorvotia.model.RemindBean;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemindFragment extends BaseDialogFragment {
    private ListView lv_item;
    private RemindAdapter adapter;
    private List<MainListItem> list;
    private TextView tv_title;
    private BaseFragment.ChangeCallBack callBack;
    /**
     * Read from the fragment arguments in onCreate; they stay false and 0 when no arguments are
     * given.
     */
    private boolean isLeader;
    private int type_id;


    /**
     * Only what 1 is parsed, and other codes go to RedirectUtils. Returning false lets
     * Handler.handleMessage run as well after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    // A null body or a parse failure leaves the rows as they were.
                    if (data != null) {
                        System.out.println(data);
                        try {
                            RemindBean bean = JSON.parseObject(data, RemindBean.class);
                            if (bean != null) {
                                // Counts of zero or below are shown as "0"; for example,
                                // unfinished_task = 4 gives "4" and -1 gives "0".
                                if (bean.unfinished_task > 0) {
                                    list.get(0).counts = bean.unfinished_task + "";
                                } else {
                                    list.get(0).counts = "0";
                                }
                                // addData builds one or two rows, so these size checks keep the
                                // birthday and transfer updates from reading past the list. The
                                // hint is on only when birthday_remind is exactly 1.
                                if (bean.birthday_remind == 1 && list.size() > 1) {
                                    list.get(1).hint = true;
                                } else if (list.size() > 1) {
                                    list.get(1).hint = false;
                                }
                                if (bean.transfer_records > 0 && list.size() > 2) {
                                    list.get(2).counts = bean.transfer_records + "";
                                } else if (list.size() > 2) {
                                    list.get(2).counts = "0";
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                default:
                    RedirectUtils.redirect(getActivity(), msg.what);
                    break;


            }
            return false;
        }
    });

    @Override
    public void onAttach(Activity context) {
        callBack = (BaseFragment.ChangeCallBack) context;
        super.onAttach(context);
    }

    /**
     * Arguments are read before super.onCreate, so isLeader and type_id are set before
     * onCreateView builds the rows in addData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            isLeader = data.getBoolean("isLeader");
            type_id = data.getInt("type_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remind, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        lv_item = (ListView) view.findViewById(R.id.lv_item);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        initAdapter();
        tv_title.setText(R.string.remind);
        initListner();
    }

    private void initListner() {
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a url show the wait_open toast instead of opening a page.
                MainListItem info = list.get(position);
                if (info.url != null) {
                    switchBrowse(info.url);
                } else {
                    Toast.makeText(getActivity(), R.string.wait_open, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initAdapter() {
        list = new ArrayList<>();
        addData();
        adapter = new RemindAdapter(list, getActivity());
        lv_item.setAdapter(adapter);
    }

    /**
     * Row 0 is always the unfinished-task row, which the handler's list.get(0) relies on; row 1 is
     * added only for a leader with type_id 5.
     */
    private void addData() {
        MainListItem item = new MainListItem();
        item.name = StringUtils.get().getString(R.string.incomplete);
        if (isLeader) {
            item.url = "remind/remind_task_total_org.html";
        } else {
            item.url = "remind/remind_task_total.html";
        }
        item.id = R.drawable.icon_unfinish;
        item.counts = "0";
        list.add(item);
        item = new MainListItem();
        if (type_id == 5 && isLeader) {
            item.url = "remind/birthdayLeader.html";
            item.name = StringUtils.get().getString(R.string.birthday_hint);
            item.id = R.drawable.icon_birthday;
            item.hint = false;
            list.add(item);
        }
    }


    private void switchBrowse(String url) {
        if (callBack != null) {
            String orgId = PreferenceUtils.getOrgId(getActivity());
            url = "https://app.example:443/" + url;
            BrowserFragment fragment = BrowserFragment.newInstance((!orgId.equals("null")) ? url + "?orgId=" + orgId : url, null);
            callBack.change(fragment, null);
        }
    }

    /**
     * Requests counts on every resume, with no cache. notifyDataSetChanged redraws the current
     * rows at once, and the new counts arrive later through the handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLeader) {
            getLeader();
        } else {
            getAdviser();
        }
        adapter.notifyDataSetChanged();
    }

    private void getLeader() {
        String url = "https://app.example:443/interface/getRemindDataForLeader.json";
        String orgId = PreferenceUtils.getOrgId(getActivity());
        Map<String, Object> map = new HashMap<>();
        // The orgId parameter is left out when the stored value is the text "null"; the consultant
        // request sends no parameters at all.
        if (!orgId.equals("null")) map.put("orgId", orgId);
        RequestCallBackUtils.resultHandle(getActivity(), url, map, handler, mCallBack);
    }

    private void getAdviser() {
        String url = "https://app.example:443/interface/getRemindDataForConsultant.json";
        RequestCallBackUtils.resultHandle(getActivity(), url, null, handler, mCallBack);
    }


}
