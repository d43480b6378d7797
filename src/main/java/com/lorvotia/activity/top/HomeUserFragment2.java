/*
 * Drives a home dashboard screen: it shows the company name as the title, two badge counters and
 * four totals taken from a home-data request, and turns taps into web pages shown in a
 * BrowserFragment through the host activity's change callback. On each resume it either redraws
 * from the NormalInfo held in CacheUtil or requests fresh data. Replies come back through
 * mHandler, which caches and draws the data and then, once per fragment instance, asks for user
 * info whose role, org and flag fields are copied into the shared SysApp.loginBean. Every page
 * path, whether from list rows, header icons or the search box, goes through switchBrowse, which
 * prefixes the server base and appends the stored orgId.
 */
package com.lorvotia.activity.top;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseDialogFragment;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.setting.AdviceActivity;
import com.lorvotia.activity.setting.SettingActivity;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.NormalInfo;
import com.lorvotia.utils.CacheUtil;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;
import com.lorvotia.widget.HintImageView;

public class HomeUserFragment2 extends BaseDialogFragment implements View.OnClickListener {
    private MenuClickListener listener;
    private ImageView iv_left, iv_left2, iv_right, ivSearch;
    private TextView tv_title, tvReserves, tvEntry, tvBusiness, tvOrders;
    private LinearLayout ll_customer_overview, ll_intentionl, ll_yidingweijiao, ll_daiwanshan, ll_all_customer, ll_fail;
    private LinearLayout ll_bReserves, ll_bEntry, ll_bBusiness, ll_bOrder;
    private EditText etSearch;
    /**
     * Set only after a user-info reply parses and is saved, so a failed reply leaves it false and
     * the next home-data reply requests user info again.
     */
    private boolean hasGetUserInfo;
    /**
     * Badge views show a count only when it is positive and are cleared otherwise.
     */
    private HintImageView iv_fail, iv_improve;


    /**
     * Replies with what 1 carry a JSON string in obj, and arg1 picks the payload type; 1 and 2 are
     * the same codes getHomeData and getUserInfo pass to resultHandle. Parse errors are caught and
     * printed, so a reply that fails to parse changes nothing on screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String data = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        try {
                            // The parsed data is cached before drawing so onResume can redraw from
                            // it without a new request.
                            NormalInfo info = JSON.parseObject(data, NormalInfo.class);
                            CacheUtil.getInstance().setNormalInfo(info);
                            refreshCycle(info);

                            // Chaining here means user info is requested only after home data has
                            // arrived, and never again once hasGetUserInfo is true.
                            if (!hasGetUserInfo)
                                getUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (msg.arg1 == 2) {
                        try {
                            // Only role_name, org_id and flag are copied, and other fields of the
                            // shared login bean keep their values. If SysApp.loginBean is null the
                            // resulting exception is caught and hasGetUserInfo stays false.
                            LoginInfoBean bean = JSON.parseObject(data, LoginInfoBean.class);
                            SysApp.loginBean.role_name = bean.role_name;
                            SysApp.loginBean.org_id = bean.org_id;
                            SysApp.loginBean.flag = bean.flag;
                            if (StringUtils.get() != null) {
                                StringUtils.get().saveUserInfo();
                            }
                            hasGetUserInfo = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    RedirectUtils.redirect(getActivity(), msg.what);
                    break;


            }

        }
    };

    /**
     * Badges get empty text for zero or negative counts, while the four totals are always written.
     * A total of 0 therefore shows "0", but a fail count of 0 shows no badge. For example, fail =
     * 3 and improving = 0 gives iv_fail "3" and clears iv_improve.
     */
    private void refreshCycle(NormalInfo info) {
        if (info.fail > 0)
            iv_fail.setText(info.fail + "");
        else iv_fail.setText(null);
        if (info.improving > 0)
            iv_improve.setText(info.improving + "");
        else iv_improve.setText(null);

        tvReserves.setText("" + info.file);
        tvEntry.setText("" + info.saIntoCount);
        tvBusiness.setText("" + info.offerbusiness);
        tvOrders.setText("" + info.order);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_home2, null);
        bindView(view);
        return view;
    }

    private void bindView(View view) {
        etSearch = (EditText) view.findViewById(R.id.etSearch);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        ll_customer_overview = (LinearLayout) view.findViewById(R.id.ll_customer_overview);
        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left2 = (ImageView) view.findViewById(R.id.iv_left2);
        iv_right = (ImageView) view.findViewById(R.id.iv_right);
        tvReserves = (TextView) view.findViewById(R.id.tvReserves);
        tvEntry = (TextView) view.findViewById(R.id.tvEntry);
        tvBusiness = (TextView) view.findViewById(R.id.tvBusiness);
        tvOrders = (TextView) view.findViewById(R.id.tvOrders);

        ll_intentionl = (LinearLayout) view.findViewById(R.id.ll_intention);
        ll_yidingweijiao = (LinearLayout) view.findViewById(R.id.ll_yidingweijiao);
        ll_daiwanshan = (LinearLayout) view.findViewById(R.id.ll_daiwanshan);
        ll_all_customer = (LinearLayout) view.findViewById(R.id.ll_all_customer);
        ll_fail = (LinearLayout) view.findViewById(R.id.ll_fail);

        ll_bReserves = (LinearLayout) view.findViewById(R.id.ll_bReserves);
        ll_bEntry = (LinearLayout) view.findViewById(R.id.ll_bEntry);
        ll_bBusiness = (LinearLayout) view.findViewById(R.id.ll_bBusiness);
        ll_bOrder = (LinearLayout) view.findViewById(R.id.ll_bOrder);
        iv_fail = (HintImageView) view.findViewById(R.id.iv_fail);
        iv_improve = (HintImageView) view.findViewById(R.id.iv_improve);


        // Without a login bean or company name, the title keeps whatever the layout sets.
        if (SysApp.loginBean != null && SysApp.loginBean.getCompany_name() != null)
            tv_title.setText(SysApp.loginBean.getCompany_name());
        initListener();
    }

    /**
     * Header icons route to this fragment's onClick, while list and statistic rows route to
     * webClickListener, which only opens web pages.
     */
    private void initListener() {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        iv_left2.setOnClickListener(this);
        ll_customer_overview.setOnClickListener(webClickListener);
        ll_intentionl.setOnClickListener(webClickListener);
        ll_yidingweijiao.setOnClickListener(webClickListener);
        ll_daiwanshan.setOnClickListener(webClickListener);
        ll_all_customer.setOnClickListener(webClickListener);
        ll_fail.setOnClickListener(webClickListener);

        ll_bReserves.setOnClickListener(webClickListener);
        ll_bEntry.setOnClickListener(webClickListener);
        ll_bBusiness.setOnClickListener(webClickListener);
        ll_bOrder.setOnClickListener(webClickListener);
    }

    /**
     * Maps each row id to a page path relative to the server base; switchBrowse then adds the base
     * and the orgId. A view whose id is not listed is ignored.
     */
    private View.OnClickListener webClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url;
            switch (v.getId()) {
                case R.id.ll_daiwanshan:
                    url = "custom/customer_list.html?listType=6";
                    switchBrowse(url);
                    break;
                case R.id.ll_customer_overview:
                    url = "data/custViewIndex.html";
                    switchBrowse(url);
                    break;
                case R.id.ll_all_customer:
                    url = "custom/customer_list.html?listType=8";
                    switchBrowse(url);
                    break;
                case R.id.ll_intention:
                    url = "custom/customer_list.html?listType=1";
                    switchBrowse(url);
                    break;
                case R.id.ll_yidingweijiao:
                    url = "custom/customer_list.html?listType=2";
                    switchBrowse(url);
                    break;
                case R.id.ll_fail:
                    url = "data/base_custom.html";
                    switchBrowse(url);
                    break;
                case R.id.ll_bReserves:
                    url = "data/base_custom.html";
                    switchBrowse(url);
                    break;
                case R.id.ll_bEntry:
                    url = "data/base_business.html";
                    switchBrowse(url);
                    break;
                case R.id.ll_bOrder:
                    url = "data/base_order.html";
                    switchBrowse(url);
                    break;
                case R.id.ll_bBusiness:
                    url = "data/base_business.html";
                    switchBrowse(url);
                    break;
            }

        }
    };

    /**
     * The settings and advice icons open native activities, while the add-customer icon and search
     * open web pages.
     */
    @Override
    public void onClick(View v) {
        String url;
        switch (v.getId()) {
            case R.id.iv_left:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_right:
                url = "custom/add_custom.html";
                switchBrowse(url);
                break;
            case R.id.iv_left2:
                Intent intent1 = new Intent(getActivity(), AdviceActivity.class);
                startActivity(intent1);
                break;
            case R.id.ivSearch:
                String keyword = etSearch.getText().toString();
                // An empty box shows a hint toast and opens nothing.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(getActivity(), R.string.type_name_level, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keyword is URL-encoded, so spaces, "&" or "#" stay part of it.
                url = "custom/search_customer.html?searchContent=" + Uri.encode(keyword);
                switchBrowse(url);
                break;

        }
    }

    private Intent mIntent;

    /**
     * Does nothing until onAttach has set callBack.
     */
    private void switchBrowse(String url) {
        if (callBack != null) {
            String orgId = PreferenceUtils.getOrgId(getActivity());
            url = "https://app.example:443/" + url;
            // pages that already carry a query get orgId as a further parameter
            String separator = url.contains("?") ? "&" : "?";
            BrowserFragment fragment = BrowserFragment.newInstance((!orgId.equals("null")) ? url + separator + "orgId=" + orgId : url, null);
            callBack.change(fragment, null);
        }
    }

    private BaseFragment.ChangeCallBack callBack;


    /**
     * Clears the search box each time the screen returns. Data is refetched when CacheUtil's last
     * time is more than 3000 ms old. Otherwise the cached NormalInfo is redrawn, or fetched if
     * there is none.
     */
    @Override
    public void onResume() {
        super.onResume();
        etSearch.setText("");
        // Example: with a last time 2000 ms ago and cached info present, the screen redraws with
        // no request; at 3500 ms it requests again.
        if (System.currentTimeMillis() - CacheUtil.getInstance().getLastTime() > 3000) {
            getHomeData();
        } else {
            NormalInfo info = CacheUtil.getInstance().getNormalInfo();
            if (info != null) {
                refreshCycle(info);
            } else getHomeData();
        }
    }

    /**
     * The host activity must implement both MenuClickListener and BaseFragment.ChangeCallBack, or
     * these casts throw ClassCastException.
     */
    @Override
    public void onAttach(Activity context) {
        listener = (MenuClickListener) context;
        callBack = (BaseFragment.ChangeCallBack) context;
        super.onAttach(context);
    }

    private void getHomeData() {
        String url = "https://app.example:443/interface/getIndexDataForConsultant.json";
        RequestCallBackUtils.resultHandle(getActivity(), url, null, mHandler, mCallBack, 1);
    }

    /**
     * Unlike getHomeData, no callback object is passed here; it uses code 2, which mHandler parses
     * as a LoginInfoBean.
     */
    private void getUserInfo() {
        String url = "https://app.example:443/interface/getUserInfo.json";
        RequestCallBackUtils.resultHandle(getActivity(), url, null, mHandler, null, 2);
    }


    /**
     * Implemented by the host activity, which onAttach stores as listener.
     */
    public interface MenuClickListener {
        void clickMenu();
    }
}
