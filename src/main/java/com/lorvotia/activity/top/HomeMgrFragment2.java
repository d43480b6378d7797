/*
 * Shows the leader home screen: badge counts on tiles, a title that follows the chosen
 * organization, and buttons that open other screens or web pages. onResume either redraws from
 * CacheUtil or calls getHomeData, which sends requests through RequestCallBackUtils. The responses
 * come back to mHandler, keyed by arg1, and update the badges, the cached LeaderInfo,
 * SysApp.loginBean or the title. The selected organization is stored in PreferenceUtils as an id
 * and a name, and the string "null" means none is selected; getHomeData and switchBrowse both read
 * it. Screen changes go through the host activity's ChangeCallBack, which onAttach sets up.
 */
package com.lorvotia.activity.top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvotia.R;
import com.lorvotia.activity.BaseDialogFragment;
import com.lorvotia.activity.BaseFragment;
import com.lorvotia.activity.home.CustomWebActivity;
import com.lorvotia.activity.home.FourSListFragment;
import com.lorvotia.activity.setting.AdviceActivity;
import com.lorvotia.activity.setting.SettingActivity;
import com.lorvotia.activity.web.BrowserFragment;
import com.lorvotia.event.SwitchEvent;
import com.lorvotia.global.SysApp;
import com.lorvotia.model.LeaderInfo;
import com.lorvotia.model.LoginInfoBean;
import com.lorvotia.model.SwitchIndex;
import com.lorvotia.utils.CacheUtil;
import com.lorvotia.utils.PreferenceUtils;
import com.lorvotia.utils.RedirectUtils;
import com.lorvotia.utils.RequestCallBackUtils;
import com.lorvotia.utils.StringUtils;
import com.lorvotia.widget.HintImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/*主页面*/
public class HomeMgrFragment2 extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Last title shown, kept on the fragment so bindView can put it back when the view is rebuilt;
     * getHomeData and the switch response assign it together with the title text.
     */
    private String title = "";
    private ImageView iv_left, iv_right;
    private HomeUserFragment2.MenuClickListener listener;
    private BaseFragment.ChangeCallBack callBack;
    private LinearLayout ll_agree_count, ll_all_customer,
            ll_business_count, ll_noFile, ll_customer_overview;
    private HintImageView iv_pending, iv_improve, iv_file, iv_entering, iv_noFile, iv_fail,
            iv_order;
    private TextView tv_file, tv_entering, tv_order, tv_business;
    private LinearLayout ll_waithandle, ll_daiwanshan, ll_liudang, ll_jindian, ll_zhanbai, ll_dingdan;
    // 是否已切换到其他机构
    private boolean isSwitch;
    //标题
    private TextView tv_title;
    private ImageView iv_right2;
    /**
     * Becomes true only after a user-info response parses, so a failed parse lets the next
     * home-data response ask again.
     */
    private boolean hasGetUserInfo;
    /**
     * Guards the logout path so repeated error messages produce one toast and one scheduled
     * logout.
     */
    private boolean isFinish;

    /**
     * Used only to delay the logout after the error toast; responses go to mHandler instead.
     */
    private Handler handler = new Handler();

    /**
     * Receives request results: what 1 is a response whose arg1 matches the tag passed as the last
     * argument of resultHandle (1 home data, 2 user info, 3 switch info), what 2 starts a logout,
     * and any other value is handed to RedirectUtils.redirect.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String json = (String) msg.obj;
                    if (msg.arg1 == 1) {
                        LeaderInfo leaderInfo = JSON.parseObject(json, LeaderInfo.class);
                        // The parsed counts are cached first so that an onResume within three
                        // seconds can redraw from the cache without a request.
                        CacheUtil.getInstance().setLeadInfo(leaderInfo);
                        refreshCycle(leaderInfo);
                        // User info is fetched once, chained after the first successful home-data
                        // response rather than sent in parallel.
                        if (!hasGetUserInfo) {
                            getUserInfo();
                        }
                    } else if (msg.arg1 == 2) {
                        try {
                            LoginInfoBean loginInfoBean = JSON.parseObject(json, LoginInfoBean.class);
                            // Only role_name, org_id and flag are copied onto the shared login
                            // bean; its other fields keep their values.
                            SysApp.loginBean.role_name = loginInfoBean.role_name;
                            SysApp.loginBean.org_id = loginInfoBean.org_id;
                            SysApp.loginBean.flag = loginInfoBean.flag;
                            if (StringUtils.get() != null) {
                                StringUtils.get().saveUserInfo();
                            }
                            hasGetUserInfo = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (msg.arg1 == 3) {
                        try {
                            SwitchIndex switchIndex = JSON.parseObject(json, SwitchIndex.class);
                            // A missing group name leaves the current title unchanged instead of
                            // blanking it.
                            if (switchIndex != null && switchIndex.group_name != null) {
                                tv_title.setText(title = switchIndex.group_name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (!isFinish) {
                        isFinish = true;
                        Toast.makeText(SysApp.mApplication, R.string.error_user, Toast.LENGTH_LONG).show();
                        // The 500 ms delay gives the toast a moment on screen before logout leaves
                        // this fragment; the activity is looked up when the runnable runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RedirectUtils.logout(getActivity());
                            }
                        }, 500);
                    }
                    break;
                default:
                    RedirectUtils.redirect(getActivity(), msg.what);
                    break;
            }
        }
    };

    /**
     * Writes each count to its badge: above 99 shows "99+", 1 to 99 shows the number, and 0 or
     * below clears the badge by passing null. For example pending 150 shows "99+", 7 shows "7" and
     * 0 shows nothing. Note the business count goes to iv_entering.
     */
    private void refreshCycle(LeaderInfo leaderInfo) {
        //待处理
        if (leaderInfo.pending > 0) {
            if (leaderInfo.pending > 99) {
                iv_pending.setText("99+");
            } else {
                iv_pending.setText(leaderInfo.pending + "");
            }
        } else {
            iv_pending.setText(null);
        }
        //待完善
        if (leaderInfo.improving > 0) {
            if (leaderInfo.improving > 99) {
                iv_improve.setText("99+");
            } else {
                iv_improve.setText(leaderInfo.improving + "");
            }
        } else {
            iv_improve.setText(null);
        }
        //存档
        if (leaderInfo.file > 0) {
            if (leaderInfo.file > 99) {
                iv_file.setText("99+");
            } else {
                iv_file.setText(leaderInfo.file + "");
            }
        } else {
            iv_file.setText(null);
        }
        if (leaderInfo.business > 0) {
            if (leaderInfo.business > 99) {
                iv_entering.setText("99+");
            } else {
                iv_entering.setText(leaderInfo.business + "");
            }
        } else {
            iv_entering.setText(null);
        }
        if (leaderInfo.fail > 0) {
            if (leaderInfo.fail > 99) {
                iv_fail.setText("99+");
            } else {
                iv_fail.setText(leaderInfo.fail + "");
            }
        } else {
            iv_fail.setText(null);
        }
        if (leaderInfo.order > 0) {
            if (leaderInfo.order > 99) {
                iv_order.setText("99+");
            } else {
                iv_order.setText(leaderInfo.order + "");
            }
        } else {
            iv_order.setText(null);
        }
        if (leaderInfo.nofile > 0) {
            if (leaderInfo.nofile > 99) {
                iv_noFile.setText("99+");
            } else {
                iv_noFile.setText(leaderInfo.nofile + "");
            }
        } else {
            iv_noFile.setText(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters come from whoever attaches
        // the view.
        View view = inflater.inflate(R.layout.frag_mgr_home2, null);
        bindView(view);
        return view;
    }

    /**
     * Looks up every view, wires the listeners, then restores title and switch icon from fields
     * that outlive the view.
     */
    private void bindView(View v) {
        iv_left = (ImageView) v.findViewById(R.id.iv_left);
        iv_right = (ImageView) v.findViewById(R.id.iv_right);
        iv_right2 = (ImageView) v.findViewById(R.id.iv_right2);
        ll_agree_count = (LinearLayout) v.findViewById(R.id.ll_agree_count);
        ll_business_count = (LinearLayout) v
                .findViewById(R.id.ll_business_count);
        ll_all_customer = (LinearLayout) v.findViewById(R.id.ll_all_customer);
        ll_waithandle = (LinearLayout) v.findViewById(R.id.ll_waithandle);
        ll_daiwanshan = (LinearLayout) v.findViewById(R.id.ll_daiwanshan);
        ll_noFile = (LinearLayout) v.findViewById(R.id.ll_noFile);
        ll_customer_overview = (LinearLayout) v.findViewById(R.id.ll_customer_overview);
        ll_liudang = (LinearLayout) v.findViewById(R.id.ll_liudang);
        ll_jindian = (LinearLayout) v.findViewById(R.id.ll_jindian);
        ll_zhanbai = (LinearLayout) v.findViewById(R.id.ll_zhanbai);
        ll_dingdan = (LinearLayout) v.findViewById(R.id.ll_dingdan);
        iv_pending = (HintImageView) v.findViewById(R.id.iv_pending);
        iv_improve = (HintImageView) v.findViewById(R.id.iv_improve);
        iv_noFile = (HintImageView) v.findViewById(R.id.iv_noFile);
        iv_file = (HintImageView) v.findViewById(R.id.iv_file);
        iv_entering = (HintImageView) v.findViewById(R.id.iv_entering);
        iv_fail = (HintImageView) v.findViewById(R.id.iv_fail);
        iv_order = (HintImageView) v.findViewById(R.id.iv_order);
        tv_file = (TextView) v.findViewById(R.id.tv_file);
        tv_entering = (TextView) v.findViewById(R.id.tv_entering);
        tv_business = (TextView) v.findViewById(R.id.tv_business);
        tv_order = (TextView) v.findViewById(R.id.tv_order);
        tv_title = (TextView) v.findViewById(R.id.tv_title);

        initListener();
        // 3秒内返回时不重新加载，恢复标题和切换图标
        tv_title.setText(title);
        if (isSwitch) {
            iv_right.setImageResource(R.drawable.area);
        }

        // For type 6 the switch button is hidden, so those users cannot open the organization
        // list.
        if (SysApp.loginBean != null && SysApp.loginBean.getType_id() == 6) {
            iv_right.setVisibility(View.GONE);
        }
        // Runs after the restored title is set, so for type 6 the company name always overrides
        // it.
        if (SysApp.loginBean != null && SysApp.loginBean.getCompany_name() != null && SysApp.loginBean.getType_id() == 6) {
            tv_title.setText(SysApp.loginBean.getCompany_name());
        }
    }

    /**
     * The three top icons go to onClick on this fragment; every tile goes to webClickListener,
     * which opens a web page.
     */
    private void initListener() {
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_right2.setOnClickListener(this);
        ll_agree_count.setOnClickListener(webClickListener);
        ll_business_count.setOnClickListener(webClickListener);
        ll_all_customer.setOnClickListener(webClickListener);
        ll_waithandle.setOnClickListener(webClickListener);
        ll_daiwanshan.setOnClickListener(webClickListener);
        ll_noFile.setOnClickListener(webClickListener);
        ll_customer_overview.setOnClickListener(webClickListener);
        ll_liudang.setOnClickListener(webClickListener);
        ll_jindian.setOnClickListener(webClickListener);
        ll_zhanbai.setOnClickListener(webClickListener);
        ll_dingdan.setOnClickListener(webClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_department:
                Intent departintent = new Intent(getActivity(), CustomWebActivity.class);
                startActivity(departintent);
                break;
            case R.id.iv_left:
                Intent intent = new Intent(getActivity(), AdviceActivity.class);
                startActivity(intent);

                break;
            case R.id.iv_right2:
                Intent intent2 = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_right:
                // Not switched: asks the host to show the organization list fragment. Switched:
                // writes "null" for both id and name to clear the choice, resets the icon and
                // reloads, so getHomeData then takes its no-organization branch.
                if (!isSwitch) {
                    FourSListFragment fourSListFragment = new FourSListFragment();
                    if (callBack != null) {
                        callBack.change(fourSListFragment, null);
                    }
                } else {
                    PreferenceUtils.saveOrgData(getActivity(), "null", "null");
                    iv_right.setImageResource(R.drawable.home_right);
                    // The cleared organization's name goes too; type 5 gets the region name back
                    // from the switch response.
                    tv_title.setText(title = "");
                    getHomeData();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when more than 3000 ms have passed since the cache's last time; for example 2 s
        // after it, with a cached LeaderInfo, the badges are redrawn and no request is sent.
        if (System.currentTimeMillis() - CacheUtil.getInstance().getLastTime() > 3 * 1000) {
            getHomeData();
        } else {
            LeaderInfo leaderInfo = CacheUtil.getInstance().getLeadInfo();
            if (leaderInfo != null) {
                System.out.println("缓存");
                refreshCycle(leaderInfo);
            } else {
                // Inside the three-second window but with nothing cached, a full load is still
                // needed.
                getHomeData();
            }
        }
    }

    @Override
    public void onAttach(Activity context) {
        // Both casts require the host activity to implement these interfaces; otherwise a
        // ClassCastException is thrown when the fragment attaches.
        this.listener = (HomeUserFragment2.MenuClickListener) context;
        this.callBack = (BaseFragment.ChangeCallBack) context;
        super.onAttach(context);
    }

    private void getHomeData() {
        String url = "https://api.example:443/interface/getIndexDataForLeader.json";
        String orgId = PreferenceUtils.getOrgId(getActivity());
        String orgName = PreferenceUtils.getOrgName(getActivity());

        System.out.println("getOrgName = " +orgName);
        System.out.println("orgId = " +orgId);
        // An organization counts as selected only when both the stored id and name differ from
        // "null"; then the request carries orgId, and the title, icon and isSwitch reflect the
        // selection.
        if (!orgId.equals("null") && !orgName.equals("null")) {
            Map<String, Object> paraMap = new HashMap<>();
            paraMap.put("orgId", orgId);
            iv_right.setImageResource(R.drawable.area);
            tv_title.setText(title = orgName);
            isSwitch = true;
            RequestCallBackUtils.resultHandle(getActivity(), url, paraMap,
                    mHandler, mCallBack, 1);
        } else {
            isSwitch = false;
            // Without a selection, type 5 users also request switch info so the title can show the
            // group name from that response (tag 3).
            if (SysApp.loginBean != null && SysApp.loginBean.getType_id() == 5) {
                // 获取大区名称
                getSwitch(false);
            }
            RequestCallBackUtils.resultHandle(getActivity(), url, null, mHandler,
                    mCallBack, 1);
        }
        // The first load after creation posts nothing; every later load, such as after clearing
        // the organization or after the cache expires, posts a SwitchEvent for other EventBus
        // subscribers.
        if (!firstTime) {
            EventBus.getDefault().post(new SwitchEvent());
        } else {
            firstTime = false;
        }
    }

    /**
     * Initialized when the fragment is constructed, even though it is declared below the method
     * that reads it.
     */
    private boolean firstTime = true;

    // 获取大区信息
    private void getSwitch(boolean isFourS) {
        // Passes no callback object, unlike the other two requests; its result arrives in mHandler
        // with arg1 3 and only updates the title.
        String url = "https://api.example:443/interface/getIndexSwitch.json";
        RequestCallBackUtils.resultHandle(getActivity(), url, null, mHandler,
                null, 3);
    }

    // 获取用户信息
    private void getUserInfo() {
        // Tagged 2, so its result is copied onto SysApp.loginBean in mHandler.
        String url = "https://api.example:443/interface/getUserInfo.json";
        RequestCallBackUtils.resultHandle(getActivity(), url, null, mHandler,
                mCallBack, 2);
    }

    /**
     * Maps each tile to a page path relative to the server base. For type 5 users several tiles
     * open different pages; ll_liudang and ll_zhanbai share targets, as do ll_dingdan and
     * ll_agree_count.
     */
    private View.OnClickListener webClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_waithandle:
                    String waith = "index/pendingArea.html";
                    switchBrowse(waith);
                    break;
                case R.id.ll_daiwanshan:
                    String wanshan = "index/improvingArea.html";
                    switchBrowse(wanshan);
                    break;
                case R.id.ll_liudang:
                    String liudang;
                    // SysApp.loginBean is dereferenced without a null check here, unlike in
                    // bindView and getHomeData.
                    if (SysApp.loginBean.getType_id() == 5) {
                        liudang = "data/baseFailureIndex.html";
                    } else {
                        liudang = "data/base_custom.html";
                    }
                    switchBrowse(liudang);
                    break;
                case R.id.ll_jindian:
                    String jindian = "data/base_business.html";
                    switchBrowse(jindian);
                    break;
                case R.id.ll_zhanbai:
                    String zhanbai;
                    if (SysApp.loginBean.getType_id() == 5) {
                        zhanbai = "data/baseFailureIndex.html";
                    } else {
                        zhanbai = "data/base_custom.html";
                    }
                    switchBrowse(zhanbai);
                    break;
                case R.id.ll_dingdan:
                    String dingdan;
                    if (SysApp.loginBean.getType_id() == 5) {
                        dingdan = "data/heroIndex.html";
                    } else {
                        dingdan = "data/base_order.html";
                    }
                    switchBrowse(dingdan);
                    break;
                case R.id.ll_agree_count:
                    String order;
                    if (SysApp.loginBean.getType_id() == 5) {
                        order = "data/heroIndex.html";
                    } else {
                        order = "data/base_order.html";
                    }
                    switchBrowse(order);
                    break;
                case R.id.ll_business_count:
                    String businessmanager;
                    if (SysApp.loginBean.getType_id() == 5) {
                        businessmanager = "data/industryIndex.html";
                    } else {
                        businessmanager = "data/base_business.html";
                    }
                    switchBrowse(businessmanager);
                    break;
                case R.id.ll_customer_overview:
                    String customer_ch = "data/custViewIndex.html";
                    switchBrowse(customer_ch);
                    break;
                case R.id.ll_noFile:
                    String noFile = "index/noFileArea.html";
                    switchBrowse(noFile);
                    break;
                case R.id.ll_all_customer:
                    String all_customer = "index/allCustomerArea.html";
                    switchBrowse(all_customer);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when no host callback is set. Otherwise it prefixes the server base and adds
     * the stored orgId when one is selected; for example "index/pendingArea.html" with orgId 12
     * becomes the base plus "index/pendingArea.html?orgId=12". The host then shows the resulting
     * BrowserFragment.
     */
    private void switchBrowse(String url) {
        if (callBack != null) {
            String orgId = PreferenceUtils.getOrgId(getActivity());
            url = "https://api.example:443/" + url;
            if (!orgId.equals("null")) {
                url = url + "?orgId=" + orgId;
            }
            BrowserFragment fragment = BrowserFragment.newInstance(url, null);
            callBack.change(fragment, null);
        }
    }
}
