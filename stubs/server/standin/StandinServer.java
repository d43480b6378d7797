/*
 * 应用服务器的替身。应用的服务器（api.example、bs.example、app.example、app-server.example ……）在这里不存在，
 * 这个类只供测试和启动类使用（在测试类路径上），不属于应用本身。
 *
 * 127.0.0.1 上空闲端口的一个小 HTTP 服务（JDK 的 com.sun.net.httpserver）。代码里的所有主机都当作同一台服务器：
 * 按路径加 act / act_type 分发，回答 {"success":…, "msg":…, "data":…}。数据都在内存里，每次启动都从旁边的
 * seed.json 重新读取；登录、验证码、绑定、解绑、改密码、反馈、推送 client id、短信结果都在这些数据上真实处理。
 * 会话用 Cookie PHPSESSID；需要登录却没有登录的请求回答 10。
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandinServer {

    /** 一个接口：由请求得出回答（写成 JSON） */
    private interface Call {
        Object answer(Req r);
    }

    /** 一个会话（PHPSESSID） */
    private static final class Session {
        String user;        // 已登录的账号
        String pending;     // 登录回答 6 / 7 后等待绑定手机或设置密码的账号
        String resetMobile; // 找回密码时已验证的手机号
        String clientId;    // 登录前收到的推送 client id，登录后归到账号
    }

    private static final class Req {
        final Map<String, String> params;
        final Session s;

        Req(Map<String, String> params, Session s) {
            this.params = params;
            this.s = s;
        }

        String p(String key) {
            return params.get(key);
        }
    }

    /** 登录回答里 LoginInfoBean 的字段 */
    private static final String[] BEAN_KEYS = {"user_id", "user_no", "user_name", "bind_phone", "type_id",
            "is_leader", "password_updated", "group_name", "company_id", "company_name", "address",
            "module", "passwordHash", "role_name", "org_id", "m0bsUrl", "m0bsInterfaceMsg"};
    private static final String[] LEADER_KEYS = {"pending", "improving", "file", "business", "fail", "order",
            "nofile"};
    private static final String[] NORMAL_KEYS = {"fail", "improving", "file", "saIntoCount", "offerbusiness", "order"};
    private static final String[] REMIND_KEYS = {"unfinished_task", "transfer_records", "birthday_remind"};
    private static final String[] ORG_KEYS = {"org_id", "org_name"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new SecureRandom();
    private final Map<String, Call> calls = new HashMap<>();
    private final Set<String> needLogin = new HashSet<>();

    // 数据（来自 seed.json）
    private final String version;
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final List<JSONObject> links = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> devices = new HashMap<>();
    private final List<JSONObject> orgs = new ArrayList<>();
    private final JSONObject records; // 录音文件名 -> 内容（Base64）
    private int lastLinkId;

    // 运行中产生的数据
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // u -> 账号
    private final Map<String, String> codes = new HashMap<>();  // 手机号 -> 最后发出的验证码
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, String> clientIds = new LinkedHashMap<>();
    private final List<Map<String, String>> smsResults = new ArrayList<>();

    /** 在 127.0.0.1 的空闲端口上启动，数据从 seed.json 开始；并把 lorvotia.server 指向它 */
    public static StandinServer start() {
        try {
            StandinServer server = new StandinServer();
            System.setProperty("lorvotia.server", server.base());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandinServer() throws IOException {
        JSONObject seed = JSON.parseObject(new String(read(StandinServer.class.getResourceAsStream("seed.json")),
                StandardCharsets.UTF_8));
        version = seed.getString("version");
        for (Object o : seed.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            accounts.put(a.getString("user_no"), a);
        }
        for (Object o : seed.getJSONArray("userswitch")) {
            JSONObject l = (JSONObject) o;
            links.add(l);
            lastLinkId = Math.max(lastLinkId, l.getIntValue("id"));
        }
        JSONObject devs = seed.getJSONObject("devices");
        for (String userNo : devs.keySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object o : devs.getJSONArray(userNo)) {
                list.add((JSONObject) o);
            }
            devices.put(userNo, list);
        }
        for (Object o : seed.getJSONArray("orgs")) {
            orgs.add((JSONObject) o);
        }
        records = seed.getJSONObject("records");
        routes();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (base().equals(System.getProperty("lorvotia.server"))) {
            System.clearProperty("lorvotia.server");
        }
    }

    /** 最后发给这个手机号的验证码，没有时为 null */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** 保存的账号（就是服务器里的那一份） */
    public synchronized Map<String, Object> account(String userNo) {
        return accounts.get(userNo);
    }

    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** user_id -> 推送 client id */
    public synchronized Map<String, String> clientIds() {
        return new LinkedHashMap<>(clientIds);
    }

    /** 收到的短信发送结果（callBackMsg 的参数） */
    public synchronized List<Map<String, String>> smsResults() {
        return new ArrayList<>(smsResults);
    }

    public synchronized List<Map<String, Object>> devices(String userNo) {
        List<Map<String, Object>> list = devices.get(userNo);
        return list == null ? new ArrayList<Map<String, Object>>() : list;
    }

    // ---------------------------------------------------------------- 接口表

    private void on(String key, boolean login, Call call) {
        calls.put(key, call);
        if (login) {
            needLogin.add(key);
        }
    }

    private void routes() {
        // 登录
        on("/index_json.php#save", false, this::login);
        on("/index_json.php#easy", false, this::easy);
        on("/index_json.php#mobile_autologin", false, this::autoLogin);
        on("/appversion_json.php", false, r -> versionAnswer());
        // 手机绑定、解绑、动态密码
        on("/bindmobilemanage_json.php#ajaxstatus#mobilelogin_dynamiccode", false, r -> sendCode(r.p("relation_mobile")));
        on("/bindmobilemanage_json.php#ajaxstatus#bindmobile_dynamiccode", false, this::bindCode);
        on("/bindmobilemanage_json.php#ajaxstatus#unbindmobile_dynamiccode", false, r -> sendCode(r.p("relation_mobile")));
        on("/bindmobilemanage_json.php#save", false, this::bind);
        on("/bindmobilemanage_json.php#easy", false, this::easy);
        on("/bindmobilemanage_json.php#modify", false, this::unbind);
        on("/lbindmobilemanage_json.php#ajaxstatus#bindmobile_dynamiccode", false, this::loginBindCode);
        on("/lbindmobilemanage_json.php#save", false, this::loginBind);
        // 密码
        on("/forgetpwmanage_json.php#ajaxstatus#forgetpw_dynamiccode", false, this::forgetCode);
        on("/forgetpwmanage_json.php#save", false, this::forgetCheck);
        on("/forgetpwmanage_json.php#modify", false, this::forgetReset);
        on("/initpwmanage_json.php#modify", false, this::initPwd);
        on("/userpwmanage_json.php#modify", true, this::changePwd);
        // 设置
        on("/suggestmanage_json.php#save", true, this::suggest);
        on("/userswitchmanage_json.php#list", true, this::switchList);
        on("/userswitchmanage_json.php#save", true, this::switchAdd);
        on("/userswitchmanage_json.php#delete", true, this::switchDelete);
        on("/equipmentmanage_json.php#list", true, this::deviceList);
        on("/equipmentmanage_json.php#delete", true, this::deviceDelete);
        on("/logout_json.php#modify", true, this::logout);
        on("/logout_done.php", false, r -> ok(new JSONObject()));
        on("/indexmanage_json.php#edit", false, this::clientId);
        // 首页、提醒、发现
        on("/interface/getUserInfo.json", true, r -> ok(pick(user(r), BEAN_KEYS)));
        on("/interface/getIndexSwitch.json", true, this::indexSwitch);
        on("/interface/getIndexDataForLeader.json", true, r -> leaderSums(r, LEADER_KEYS));
        on("/interface/getIndexFirstOrg.json", true, this::firstOrg);
        on("/interface/getIndexNextOrg.json", true, this::nextOrg);
        on("/interface/getIndexDataForConsultant.json", true, r -> ok(sums(own(r), NORMAL_KEYS)));
        on("/interface/getRemindDataForLeader.json", true, r -> leaderSums(r, REMIND_KEYS));
        on("/interface/getRemindDataForConsultant.json", true, r -> ok(sums(own(r), REMIND_KEYS)));
        on("/interface/getWorkLeader.json", true, r -> leaderCount(r, "work"));
        on("/interface/getWorkUser.json", true, r -> ok(sum(own(r), "work")));
        on("/interface/callBackMsg.json", true, this::smsResult);
    }

    // ---------------------------------------------------------------- 登录

    /** act=save：账号登录、手机快捷登录或切换关联账号 */
    private Object login(Req r) {
        if (r.p("userswitch") != null) {
            return switchTo(r);
        }
        if (r.p("relation_mobile") != null) {
            Object bad = checkCode(r);
            if (bad != null) {
                return bad;
            }
            JSONObject a = boundAccount(r);
            return a == null ? ans(2, "该账号未绑定此手机号", null) : loginAs(r, a);
        }
        // 账号登录的密码是 Base64（带换行）
        JSONObject a = accounts.get(r.p("user_no"));
        if (a == null || !a.getString("password").equals(unBase64(r.p("user_pw")))) {
            return ans(2, "用户名或密码错误", null);
        }
        return loginAs(r, a);
    }

    /** 没绑手机 → 6，还是初始密码 → 7，否则登录成功 */
    private Object loginAs(Req r, JSONObject a) {
        JSONObject bean = pick(a, BEAN_KEYS);
        String u = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        tokens.put(u, a.getString("user_no"));
        bean.put("u", u);
        r.s.user = null;
        r.s.pending = a.getString("user_no");
        if (isEmpty(a.getString("bind_phone"))) {
            return ans(6, "请先绑定手机号", bean);
        }
        if (a.getIntValue("password_updated") == 2) {
            return ans(7, "请先修改初始密码", bean);
        }
        r.s.user = a.getString("user_no");
        r.s.pending = null;
        if (r.s.clientId != null) {
            clientIds.put(a.getString("user_id"), r.s.clientId);
            r.s.clientId = null;
        }
        return ans(1, "登录成功", bean);
    }

    /** 切换到同一组的关联账号；该账号的密码改过时回答 2004，带 pwdchanged=1 和新密码时再试 */
    private Object switchTo(Req r) {
        if (r.s.user == null) {
            return needLogin();
        }
        JSONObject mine = link(r.s.user);
        JSONObject target = null;
        for (JSONObject l : links) {
            JSONObject a = accounts.get(l.getString("user_no"));
            if (a.getString("user_id").equals(r.p("id")) && l.getString("group").equals(r.p("groupidentify"))) {
                target = l;
            }
        }
        if (mine == null || target == null || !mine.getString("group").equals(target.getString("group"))) {
            return ans(2, "关联账号不存在", null);
        }
        JSONObject a = accounts.get(target.getString("user_no"));
        if ("1".equals(r.p("pwdchanged"))) {
            if (!a.getString("password").equals(r.p("pwd"))) {
                return ans(2, "密码错误", null);
            }
            target.put("pw", r.p("pwd"));
        } else if (!a.getString("password").equals(target.getString("pw"))) {
            return ans(2004, "该账号密码已修改，请重新输入密码", null);
        }
        return loginAs(r, a);
    }

    /**
     * 自动登录串：userId + 随机数 _ userName + md5(userName)[0,30) _ b64("wap") _ b64(版本) _ b64(手机号)
     * （版本取自版本接口的回答，不用再查）
     */
    private Object autoLogin(Req r) {
        String[] part = String.valueOf(r.p("mobileautologin_str")).split("_");
        JSONObject found = null;
        for (JSONObject a : accounts.values()) {
            String id = a.getString("user_id");
            String no = a.getString("user_no");
            if (part.length >= 3 && part[0].startsWith(id) && part[0].substring(id.length()).matches("-?\\d+")
                    && part[1].startsWith(no) && part[1].substring(no.length()).equalsIgnoreCase(md5(no).substring(0, 30))) {
                found = a;
            }
        }
        if (found == null || !"wap".equals(unBase64(part[2]))) {
            return ans(10, "自动登录失败，请重新登录", null);
        }
        return loginAs(r, found);
    }

    /** act=easy：验证码对了以后，列出这个手机号绑定的账号（1 个 / 多个 / 没有） */
    private Object easy(Req r) {
        Object bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        List<JSONObject> list = onPhone(r.p("relation_mobile"));
        JSONObject d = new JSONObject(true);
        d.put("exist_multiple_userno", list.isEmpty() ? 3 : list.size() == 1 ? 1 : 2);
        Map<String, String> users = new LinkedHashMap<>();
        for (JSONObject a : list) {
            users.put(a.getString("user_id"), a.getString("user_no"));
        }
        d.put("multiple_userno", users);
        return ok(d);
    }

    private Object versionAnswer() {
        JSONObject android = new JSONObject();
        android.put("version", version);
        JSONObject data = new JSONObject();
        data.put("android", android);
        JSONObject zero = new JSONObject();
        zero.put("data", data);
        JSONObject answer = ans(1, "", null);
        answer.put("0", zero);
        return answer;
    }

    // ---------------------------------------------------------------- 验证码、绑定、解绑

    private Object sendCode(String phone) {
        if (!isPhone(phone)) {
            return ans(2, "请输入正确的手机号码", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": 验证码 " + code);
        return ans(1, "验证码已发送", new JSONObject());
    }

    /** 手机号和验证码对得上时为 null，否则是失败的回答 */
    private Object checkCode(Req r) {
        String phone = r.p("relation_mobile");
        if (!isPhone(phone)) {
            return ans(2, "请输入正确的手机号码", null);
        }
        if (isEmpty(r.p("dynamic_code")) || !r.p("dynamic_code").equals(codes.get(phone))) {
            return ans(2, "验证码错误", null);
        }
        return null;
    }

    /** 用账号和密码（明文）绑定时先查账号 */
    private Object bindCode(Req r) {
        if (r.p("user_no") != null && plainLogin(r.p("user_no"), r.p("user_pw")) == null) {
            return ans(2, "用户名或密码错误", null);
        }
        return sendCode(r.p("relation_mobile"));
    }

    private Object bind(Req r) {
        Object bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        JSONObject a = plainLogin(r.p("user_no"), r.p("user_pw"));
        if (a == null) {
            return ans(2, "用户名或密码错误", null);
        }
        a.put("bind_phone", r.p("relation_mobile"));
        return ok(new JSONObject());
    }

    private Object unbind(Req r) {
        Object bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        JSONObject a = boundAccount(r);
        if (a == null) {
            return ans(2, "该账号未绑定此手机号", null);
        }
        a.put("bind_phone", "");
        return ok(new JSONObject());
    }

    /** 登录后绑定：账号来自会话（登录回答 6 之后等待绑定的账号） */
    private Object loginBindCode(Req r) {
        if (r.s.pending == null) {
            return needLogin();
        }
        return sendCode(r.p("relation_mobile"));
    }

    private Object loginBind(Req r) {
        if (r.s.pending == null) {
            return needLogin();
        }
        Object bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        accounts.get(r.s.pending).put("bind_phone", r.p("relation_mobile"));
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- 密码

    private Object forgetCode(Req r) {
        if (isPhone(r.p("relation_mobile")) && onPhone(r.p("relation_mobile")).isEmpty()) {
            return ans(2, "该手机号未绑定账号", null);
        }
        return sendCode(r.p("relation_mobile"));
    }

    /** 验证手机号，记在会话里，下一步重设密码时用 */
    private Object forgetCheck(Req r) {
        Object bad = checkCode(r);
        if (bad != null) {
            return bad;
        }
        r.s.resetMobile = r.p("relation_mobile");
        return ok(new JSONObject());
    }

    /** 重设这个手机号绑定的所有账号的密码 */
    private Object forgetReset(Req r) {
        if (r.s.resetMobile == null || !r.s.resetMobile.equals(r.p("relation_mobile"))) {
            return ans(2, "请先验证手机号", null);
        }
        Object bad = newPwdError(r);
        if (bad != null) {
            return bad;
        }
        for (JSONObject a : onPhone(r.s.resetMobile)) {
            setPassword(a, r.p("newuser_pw"));
        }
        r.s.resetMobile = null;
        return ok(new JSONObject());
    }

    /** 设置初始密码：账号由登录回答里的 u 找到 */
    private Object initPwd(Req r) {
        String userNo = tokens.get(r.p("u"));
        if (userNo == null) {
            return ans(9, "登录超时，请重新登录", null);
        }
        Object bad = newPwdError(r);
        if (bad != null) {
            return bad;
        }
        setPassword(accounts.get(userNo), r.p("newuser_pw"));
        tokens.remove(r.p("u"));
        return ok(new JSONObject());
    }

    private Object changePwd(Req r) {
        JSONObject a = user(r);
        if (!a.getString("password").equals(r.p("olduser_pw"))) {
            return ans(2, "原密码错误", null);
        }
        Object bad = newPwdError(r);
        if (bad != null) {
            return bad;
        }
        setPassword(a, r.p("newuser_pw"));
        return ok(new JSONObject());
    }

    private Object newPwdError(Req r) {
        if (isEmpty(r.p("newuser_pw"))) {
            return ans(2, "请输入新密码", null);
        }
        if (!r.p("newuser_pw").equals(r.p("new2user_pw"))) {
            return ans(2, "两次输入的密码不一致", null);
        }
        return null;
    }

    private void setPassword(JSONObject a, String pwd) {
        a.put("password", pwd);
        a.put("password_updated", 1);
    }

    // ---------------------------------------------------------------- 设置

    private Object suggest(Req r) {
        String content = r.p("content");
        if (content == null || content.trim().isEmpty()) {
            return ans(2, "请输入反馈内容", null);
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("user_no", r.s.user);
        item.put("content", content);
        feedback.add(item);
        return ok(new JSONObject());
    }

    /** 同一组里别的账号 */
    private Object switchList(Req r) {
        JSONObject mine = link(r.s.user);
        JSONArray users = new JSONArray();
        for (JSONObject l : links) {
            if (mine != null && l != mine && l.getString("group").equals(mine.getString("group"))) {
                JSONObject a = accounts.get(l.getString("user_no"));
                JSONObject b = new JSONObject(true);
                b.put("user_id", a.getString("user_id"));
                b.put("user_no", a.getString("user_no"));
                b.put("user_name", a.getString("user_name"));
                b.put("userswitch_id", l.getString("id"));
                b.put("userswitch_groupidentify", l.getString("group"));
                users.add(b);
            }
        }
        JSONObject d = new JSONObject();
        d.put("userList", users);
        return ok(d);
    }

    /** 添加关联账号（账号、密码明文）；账号或密码不对时回答 2004 */
    private Object switchAdd(Req r) {
        JSONObject a = plainLogin(r.p("userno"), r.p("userpw"));
        if (a == null) {
            return ans(2004, "用户名或密码错误", null);
        }
        if (a.getString("user_no").equals(r.s.user)) {
            return ans(2, "不能关联当前登录的账号", null);
        }
        JSONObject mine = link(r.s.user);
        if (link(a.getString("user_no")) != null) {
            return ans(2, "该账号已关联", null);
        }
        if (mine == null) {
            // 还没有关联账号（应用只在这时显示添加）：开一组，组名就是当前账号
            mine = addLink(r.s.user, user(r));
        }
        addLink(mine.getString("group"), a);
        return ok(new JSONObject());
    }

    private Object switchDelete(Req r) {
        JSONObject mine = link(r.s.user);
        for (JSONObject l : links) {
            if (mine != null && l != mine && l.getString("id").equals(r.p("id"))
                    && l.getString("group").equals(mine.getString("group"))) {
                links.remove(l);
                return ok(new JSONObject());
            }
        }
        return ans(2, "关联账号不存在", null);
    }

    /** 每种平台（wap / web）一台 */
    private Object deviceList(Req r) {
        JSONObject list = new JSONObject(true);
        for (Map<String, Object> d : devices(r.s.user)) {
            if (!list.containsKey(d.get("platform"))) {
                list.put((String) d.get("platform"), d);
            }
        }
        JSONObject data = new JSONObject();
        data.put("equipment_list", list);
        return ok(data);
    }

    private Object deviceDelete(Req r) {
        List<Map<String, Object>> list = devices(r.s.user);
        for (Map<String, Object> d : list) {
            if (d.get("code").equals(r.p("code"))) {
                list.remove(d);
                return ok(new JSONObject());
            }
        }
        return ans(2, "设备不存在", null);
    }

    private Object logout(Req r) {
        r.s.user = null;
        JSONObject d = new JSONObject();
        JSONArray urls = new JSONArray();
        urls.add(base() + "/logout_done.php");
        d.put("logout_url", urls);
        return ok(d);
    }

    /** 推送 client id：登录前收到的先记在会话里，登录后归到账号 */
    private Object clientId(Req r) {
        if (isEmpty(r.p("user_clientid"))) {
            return ans(2, "参数错误", null);
        }
        if (r.s.user != null) {
            clientIds.put(user(r).getString("user_id"), r.p("user_clientid"));
        } else {
            r.s.clientId = r.p("user_clientid");
        }
        return ok(new JSONObject());
    }

    private Object smsResult(Req r) {
        smsResults.add(new LinkedHashMap<>(r.params));
        return ok(new JSONObject());
    }

    // ---------------------------------------------------------------- 首页数据（按组织统计）

    private Object indexSwitch(Req r) {
        JSONObject a = user(r);
        if (a.getIntValue("is_leader") != 1) {
            return ans(2, "无权访问", null);
        }
        JSONObject d = new JSONObject();
        d.put("group_name", a.getString("group_name"));
        return ok(d);
    }

    /** 经理能看的各个组织的数字之和；带 orgId 时只算这个组织和它下级的 */
    private Object leaderSums(Req r, String... keys) {
        List<JSONObject> list = scope(user(r), r.p("orgId"));
        return list == null ? ans(2, "无权查看该组织的数据", null) : ok(sums(list, keys));
    }

    private Object leaderCount(Req r, String key) {
        List<JSONObject> list = scope(user(r), r.p("orgId"));
        return list == null ? ans(2, "无权查看该组织的数据", null) : ok(sum(list, key));
    }

    /** 顾问：只算自己的数字 */
    private List<JSONObject> own(Req r) {
        return Collections.singletonList(user(r));
    }

    private static JSONObject sums(List<JSONObject> list, String... keys) {
        JSONObject d = new JSONObject(true);
        for (String k : keys) {
            d.put(k, sum(list, k));
        }
        return d;
    }

    /** 这些账号或组织的 counts 里 key 的和；birthday_remind 只说有没有（1 / 0） */
    private static int sum(List<JSONObject> list, String key) {
        int sum = 0;
        for (JSONObject o : list) {
            JSONObject c = o.getJSONObject("counts");
            sum += c == null ? 0 : c.getIntValue(key);
        }
        return "birthday_remind".equals(key) ? Math.min(sum, 1) : sum;
    }

    private Object firstOrg(Req r) {
        JSONObject a = user(r);
        if (a.getIntValue("is_leader") != 1) {
            return ans(2, "无权访问", null);
        }
        return ok(rows(tops(a)));
    }

    /** 有下级 → flag 0 和下级列表；没有下级 → flag 1（选定） */
    private Object nextOrg(Req r) {
        List<JSONObject> list = scope(user(r), r.p("orgId"));
        if (list == null || r.p("orgId") == null) {
            return ans(2, "组织不存在", null);
        }
        List<JSONObject> children = children(r.p("orgId"));
        JSONObject d = new JSONObject(true);
        d.put("flag", children.isEmpty() ? 1 : 0);
        d.put("orglist", rows(children));
        return ok(d);
    }

    /** 集团经理（type_id 5）从集团的各公司开始，其他经理从自己公司的下级开始 */
    private List<JSONObject> tops(JSONObject a) {
        if (a.getIntValue("type_id") != 5) {
            return children(a.getString("company_id"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orgs) {
            if ("0".equals(o.getString("parent_id")) && o.getString("group_id").equals(a.getString("group_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    private List<JSONObject> children(String orgId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orgs) {
            if (o.getString("parent_id").equals(orgId)) {
                list.add(o);
            }
        }
        return list;
    }

    private void subtree(JSONObject org, List<JSONObject> out) {
        out.add(org);
        for (JSONObject c : children(org.getString("org_id"))) {
            subtree(c, out);
        }
    }

    /** 经理能看的组织；带 orgId 时是这个组织和它的下级；不是经理或不在范围内时为 null */
    private List<JSONObject> scope(JSONObject a, String orgId) {
        if (a.getIntValue("is_leader") != 1) {
            return null;
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject top : tops(a)) {
            subtree(top, all);
        }
        if (orgId == null) {
            return all;
        }
        for (JSONObject o : all) {
            if (o.getString("org_id").equals(orgId)) {
                List<JSONObject> sub = new ArrayList<>();
                subtree(o, sub);
                return sub;
            }
        }
        return null;
    }

    private JSONArray rows(List<JSONObject> list) {
        JSONArray rows = new JSONArray();
        for (JSONObject o : list) {
            rows.add(pick(o, ORG_KEYS));
        }
        return rows;
    }

    // ---------------------------------------------------------------- 小工具

    /** o 里有的这些键 */
    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject b = new JSONObject(true);
        for (String k : keys) {
            if (o.containsKey(k)) {
                b.put(k, o.get(k));
            }
        }
        return b;
    }

    /** user_no、user_id 对得上并且绑定了 relation_mobile 的账号，没有时为 null */
    private JSONObject boundAccount(Req r) {
        JSONObject a = accounts.get(r.p("user_no"));
        return a != null && a.getString("user_id").equals(r.p("user_id"))
                && r.p("relation_mobile").equals(a.getString("bind_phone")) ? a : null;
    }

    private JSONObject user(Req r) {
        return accounts.get(r.s.user);
    }

    private JSONObject plainLogin(String userNo, String pwd) {
        JSONObject a = userNo == null ? null : accounts.get(userNo);
        return a != null && a.getString("password").equals(pwd) ? a : null;
    }

    private List<JSONObject> onPhone(String phone) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : accounts.values()) {
            if (!isEmpty(phone) && phone.equals(a.getString("bind_phone"))) {
                list.add(a);
            }
        }
        return list;
    }

    private JSONObject link(String userNo) {
        for (JSONObject l : links) {
            if (l.getString("user_no").equals(userNo)) {
                return l;
            }
        }
        return null;
    }

    private JSONObject addLink(String group, JSONObject a) {
        JSONObject l = new JSONObject(true);
        l.put("id", String.valueOf(++lastLinkId));
        l.put("group", group);
        l.put("user_no", a.getString("user_no"));
        l.put("pw", a.getString("password"));
        links.add(l);
        return l;
    }

    private static JSONObject ans(int success, String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("success", success);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject ok(Object data) {
        return ans(1, "操作成功", data);
    }

    private static JSONObject needLogin() {
        return ans(10, "登录超时，请重新登录", null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String unBase64(String s) {
        try {
            return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=UTF-8";
            if (path.startsWith("/record/")) {
                // 录音文件：seed.json 的 records 里有的才有
                String wav = records.getString(path.substring("/record/".length()));
                body = wav == null ? null : Base64.getDecoder().decode(wav);
                type = "audio/wav";
            } else {
                Map<String, String> params = params(ex);
                Object answer = null;
                synchronized (this) {
                    Session s = session(ex);
                    String key = find(path, params);
                    if (key != null) {
                        answer = needLogin.contains(key) && s.user == null
                                ? needLogin() : calls.get(key).answer(new Req(params, s));
                    } else if (path.endsWith("_json.php") || path.startsWith("/interface/")) {
                        answer = ans(2, "参数错误", null);
                    }
                }
                body = answer == null ? null : JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** path#act#act_type，再 path#act，再 path */
    private String find(String path, Map<String, String> p) {
        String[] keys = {path + "#" + p.get("act") + "#" + p.get("act_type"), path + "#" + p.get("act"), path};
        for (String key : keys) {
            if (calls.containsKey(key)) {
                return key;
            }
        }
        return null;
    }

    /** Cookie 里的 PHPSESSID 对应的会话；没有时新开一个并 Set-Cookie */
    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        Session s = new Session();
        String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(id, s);
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; path=/");
        return s;
    }

    /** 查询串和表单正文里的参数（正文优先） */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
