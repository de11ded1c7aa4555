// Stand-in for the app's backend business logic (accounts, SMS codes, messages, comments,
// profile, uploads, orders, texts, versions), all in memory, seeded from /seed.json.
// BackendServer does the HTTP part and calls handle(endpoint, request).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {

    static final int PAGE_SIZE = 10;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZONE);

    /** One request: form fields (urlencoded or multipart), the uploaded file if any, the base URL. */
    static final class Req {
        final Map<String, String> form = new HashMap<>();
        byte[] file;
        String fileName;
        String base;
        JSONObject publicParam;

        String p(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        String t(String name) {
            return p(name).trim();
        }

        JSONObject pub() {
            if (publicParam == null) {
                try {
                    publicParam = JSON.parseObject(p("clientPublicParam"));
                } catch (RuntimeException e) {
                    publicParam = null;
                }
                if (publicParam == null) {
                    publicParam = new JSONObject();
                }
            }
            return publicParam;
        }
    }

    static final class User {
        String id, phone, password, nick, sex = "", signature = "", avatar, regionId = "", regionName = "";
        long lastSeen;
        String pendingPhone;
        boolean oldOk, newOk;
    }

    static final class Msg {
        String id, userId, content, contactPhone, regionCode, regionName, categoryId, categoryName;
        String lng, lat, address, mapJson, orderId;
        List<String> imgIds = new ArrayList<>();
        long created, topUntil;
    }

    static final class Comment {
        String id, articleId, userId, nick, avatar, content, toId;
        long created;
    }

    static final class Order {
        String id, orderNo, payId, userId, optionId, name, amount, messageId;
        long created;
    }

    static final class Upload {
        String id, name, type;
        byte[] data;
    }

    private final JSONObject seed;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Msg> msgs = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Upload> uploadsByName = new HashMap<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> virtualDevices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String merchantKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    private long nextId = 1;
    private long nextUserId = 10001;
    private String latestVersion;
    private boolean forceUpdate;
    private String downloadFile;

    Api() {
        seed = JSON.parseObject(readSeed());
        JSONObject v = seed.getJSONObject("latestVersion");
        latestVersion = v.getString("versionName");
        forceUpdate = v.getBooleanValue("forceUpdate");
        downloadFile = v.getString("downloadFile");

        routes.put("RegistURL", this::regist);
        routes.put("WX_RegistURL", r -> fail("暂不支持微信注册，请使用手机号注册"));
        routes.put("LOGIN_URL", this::login);
        routes.put("GET_CODE_URL", this::registCode);
        routes.put("GET_FORGET_CODE_URL", this::forgetCode);
        routes.put("CODE_YANZHENG_URL", this::checkCode);
        routes.put("FORGET_PASSWORD_URL", this::forgetPassword);
        routes.put("RESET_PASSWORD_URL", this::resetPassword);
        routes.put("OLD_PHONE_CODE_URL", this::oldPhoneCode);
        routes.put("OLD_PHONE_YANZHENG_CODE_URL", this::oldPhoneCheck);
        routes.put("NEW_PHONE_CODE_URL", this::newPhoneCode);
        routes.put("NEW_PHONE_YANZHENG_CODE_URL", this::newPhoneCheck);
        routes.put("SUBMIT_PHONE_YANZHENG_CODE_URL", this::newPhoneSubmit);
        routes.put("ZHUXIAO_URL", this::deleteAccount);
        routes.put("SEND_MESSAGE_URL", this::publish);
        routes.put("EDIT_MESSAGE_URL", this::edit);
        routes.put("DELETE_FABU_URL", this::delete);
        routes.put("GET_EAND_URL", this::home);
        routes.put("GET_FABU_LIST_URL", r -> ok("", page(r, select(r))));
        routes.put("SEARCH_FABU_LIST_URL", r -> ok("", page(r, select(r))));
        routes.put("MY_FABU_LIST_URL", this::myList);
        routes.put("GET_FABU_Detail_URL", r -> ok("", item(r, msg(r.t("articleId")), true)));
        routes.put("GET_MESSAGE_NUM", this::messageNum);
        routes.put("SEND_PINGJIA_URL", this::comment);
        routes.put("PINGLUN_MORE_URL", this::moreComments);
        routes.put("MY_HOME_DATA_URL", this::profile);
        routes.put("EDIT_USER_INFO", this::editProfile);
        routes.put("EDIT_USER_DIQU_URL", this::editRegion);
        routes.put("GET_SHENG_SHI_QU_URL", this::regions);
        routes.put("CATOGRY_LIST_URL", r -> categories(r, false));
        routes.put("ADD_HEAD_FILE_URL", this::upload);
        routes.put("SET_USER_HEAD_URL", this::avatar);
        routes.put("PAY_SELECT_LIST_URL", r -> ok("", seed.getJSONArray("priceOptions")));
        routes.put("GET_TIMES", r -> {
            user(r.t("userId"));
            return ok("可以发布", null);
        });
        routes.put("WX_PAY_URL", this::wxPay);
        routes.put("PAY_HISTORY_URL", this::payHistory);
        routes.put("YIJIAN_URL", this::feedback);
        routes.put("GET_WEB_URL", this::webText);
        routes.put("GET_IMG_URL", r -> ok("", obj("appStartPageImg", abs(r, seed.getString("appStartPageImg")))));
        routes.put("GET_BANNER_DATA", this::banner);
        routes.put("PHONE_UP_VERSION", this::phoneVersion);
    }

    boolean knows(String endpoint) {
        return routes.containsKey(endpoint);
    }

    /** The answer: a JSONObject (envelope or top-level fields) or a bare JSONArray. */
    synchronized Object handle(String endpoint, Req r) {
        Object answer;
        try {
            answer = routes.get(endpoint).apply(r);
        } catch (Refused e) {
            answer = fail(e.getMessage());
        }
        if (answer instanceof JSONObject) {
            JSONObject o = (JSONObject) answer;
            String device = r.pub().getString("deviceId");
            if (device != null && !device.isEmpty()) {
                o.put("virtualDeviceNumber", virtualDevices.computeIfAbsent(device, d -> "VD" + (100000 + virtualDevices.size() + 1)));
            }
            String v = r.pub().getString("versionName");
            if (v != null && older(v, latestVersion)) {
                o.put("versionData", versionData(r, true));
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- Java API (via BackendServer)

    synchronized String smsCode(String key) {
        return codes.get(key);
    }

    synchronized void setLatestVersion(String versionName, boolean force) {
        latestVersion = versionName;
        forceUpdate = force;
        downloadFile = "app-" + versionName + ".apk";
    }

    synchronized Upload file(String name) {
        if (name.equals(downloadFile)) {
            Upload apk = new Upload();
            apk.name = name;
            apk.type = "application/vnd.android.package-archive";
            apk.data = ("Stand-in package of version " + latestVersion + "\n").getBytes(StandardCharsets.UTF_8);
            return apk;
        }
        return uploadsByName.get(name);
    }

    synchronized String updatePage() {
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>版本 " + latestVersion + "</h3><p>"
                + seed.getJSONObject("latestVersion").getString("content") + "</p></body></html>";
    }

    /** The agreement page (app/userAgreement.html, app/privacyAgreement.html): the text GET_WEB_URL gives for the type. */
    String agreementPage(String type) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + seed.getJSONObject("webTexts").getString(type) + "</body></html>";
    }

    // ---------------------------------------------------------------- accounts

    private Object regist(Req r) {
        String phone = phone(r.t("userName")), password = r.p("password");
        need(userByPhone(phone) == null, "该手机号已注册");
        need(password.length() >= 6, "密码长度不能少于6位");
        need(codeMatches(phone, r.t("validateCode")), "验证码错误");
        codes.remove(phone);
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.phone = phone;
        u.password = password;
        u.nick = "用户" + phone.substring(phone.length() - 4);
        u.avatar = "static/avatar" + u.id + ".png";
        u.lastSeen = now();
        users.put(u.id, u);
        return ok("注册成功", userObj(r, u));
    }

    private Object login(Req r) {
        need(!r.t("username").isEmpty() && !r.p("password").isEmpty(), "请输入账号和密码");
        User u = userByPhone(r.t("username"));
        need(u != null, "该手机号未注册");
        need(u.password.equals(r.p("password")), "密码错误");
        return ok("登录成功", userObj(r, u));
    }

    private Object registCode(Req r) {
        String phone = phone(r.t("userName"));
        need(userByPhone(phone) == null, "该手机号已注册");
        sendCode(phone, null);
        return ok("验证码已发送", null);
    }

    private Object forgetCode(Req r) {
        User u = userByPhone(phone(r.t("userName")));
        need(u != null, "该手机号未注册");
        sendCode(u.phone, u.id);
        return ok("验证码已发送", null);
    }

    private Object checkCode(Req r) {
        need(codeMatches(r.t("userName"), r.t("validateCode")), "验证码错误");
        return ok("验证成功", null);
    }

    private Object forgetPassword(Req r) {
        User u = userByPhone(r.t("userName"));
        need(u != null, "该手机号未注册");
        need(r.p("newPassword").length() >= 6, "密码长度不能少于6位");
        need(codeMatches(u.phone, r.t("validateCode")), "验证码错误");
        codes.remove(u.phone);
        u.password = r.p("newPassword");
        return ok("密码重置成功，请重新登录", null);
    }

    private Object resetPassword(Req r) {
        User u = user(r.t("userId"));
        String password = r.p("newPassword");
        need(password.length() >= 6, "密码长度不能少于6位");
        need(!r.form.containsKey("confirmNewPassword") || password.equals(r.p("confirmNewPassword")), "两次密码不一致");
        need(u.password.equals(r.p("oldPassword")), "原密码错误");
        u.password = password;
        return ok("密码修改成功", null);
    }

    /** Changing the bound phone: code to the current phone, then to the new one, then submit. */
    private Object oldPhoneCode(Req r) {
        User u = user(r.t("userId"));
        u.oldOk = u.newOk = false;
        u.pendingPhone = null;
        sendCode(u.phone, u.id);
        return ok("验证码已发送", null);
    }

    private Object oldPhoneCheck(Req r) {
        User u = user(r.t("userId"));
        need(codeMatches(u.phone, r.t("validateCode")), "验证码错误");
        u.oldOk = true;
        return ok("验证成功", null);
    }

    private Object newPhoneCode(Req r) {
        User u = user(r.t("userId"));
        need(u.oldOk, "请先验证原手机号");
        String phone = phone(r.t("newPhone"));
        need(!phone.equals(u.phone), "新手机号不能与原手机号相同");
        need(userByPhone(phone) == null, "该手机号已注册");
        u.pendingPhone = phone;
        u.newOk = false;
        sendCode(phone, u.id);
        return ok("验证码已发送", null);
    }

    private Object newPhoneCheck(Req r) {
        User u = user(r.t("userId"));
        need(u.pendingPhone != null, "请先获取验证码");
        need(codeMatches(u.pendingPhone, r.t("validateCode")), "验证码错误");
        u.newOk = true;
        return ok("验证成功", null);
    }

    private Object newPhoneSubmit(Req r) {
        User u = user(r.t("userId"));
        need(u.oldOk && u.newOk && u.pendingPhone != null, "请先完成验证码验证");
        need(userByPhone(u.pendingPhone) == null, "该手机号已注册");
        codes.remove(u.phone);
        codes.remove(u.pendingPhone);
        u.phone = u.pendingPhone;
        u.pendingPhone = null;
        u.oldOk = u.newOk = false;
        return ok("手机号绑定成功", null);
    }

    private Object deleteAccount(Req r) {
        User u = user(r.t("userId"));
        users.remove(u.id);
        msgs.values().removeIf(m -> m.userId.equals(u.id));
        comments.removeIf(c -> c.userId.equals(u.id) || !msgs.containsKey(c.articleId));
        orders.values().removeIf(o -> o.userId.equals(u.id));
        codes.remove(u.id);
        codes.remove(u.phone);
        return ok("账号已注销", null);
    }

    /** The SMS gateway stand-in: keeps the last code per phone and per userId, and logs it. */
    private void sendCode(String phone, String userId) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        if (userId != null) {
            codes.put(userId, code);
        }
        System.out.println("[SMS stand-in] code " + code + " sent to " + phone + (userId != null ? " (user " + userId + ")" : ""));
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private static String phone(String phone) {
        need(!phone.isEmpty(), "手机号码不能为空");
        need(phone.matches("1\\d{10}"), "请输入正确的手机号码");
        return phone;
    }

    private User user(String id) {
        User u = users.get(id);
        need(u != null, "用户不存在，请重新登录");
        return u;
    }

    private User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    /** The user's fields under the names both the sign-in (HuoYunBean) and the sign-up reader use. */
    private JSONObject userObj(Req r, User u) {
        return obj("userId", u.id, "id", u.id, "loginName", u.phone, "userName", u.phone,
                "nickName", u.nick, "nick", u.nick, "gender", "MAN".equals(u.sex) ? "1" : "0", "sex", u.sex,
                "avatarUrl", abs(r, u.avatar), "companyName", u.phone, "personalizedSignature", u.signature);
    }

    // ---------------------------------------------------------------- messages

    private Object publish(Req r) {
        User u = user(r.t("releaseUserId"));
        Msg m = fill(new Msg(), r);
        Order order = null;
        if (!r.t("orderId").isEmpty()) {
            order = orders.get(r.t("orderId"));
            need(order != null && order.userId.equals(u.id) && order.messageId == null, "订单无效");
        }
        need(order != null || !"true".equals(r.t("toppingIsNo")), "定制信息需要先支付");
        m.id = String.valueOf(nextId++);
        m.userId = u.id;
        m.created = now();
        if (order != null) {
            order.messageId = m.id;
            m.orderId = order.id;
            m.topUntil = m.created + duration(option(order.optionId));
        }
        msgs.put(m.id, m);
        return ok("发布成功", item(r, m, true));
    }

    /** Only the owner; the top state stays as it is. */
    private Object edit(Req r) {
        Msg m = msg(r.t("id"));
        need(m.userId.equals(r.t("releaseUserId")), "只能修改自己发布的信息");
        Msg changed = fill(new Msg(), r);
        m.content = changed.content;
        m.contactPhone = changed.contactPhone;
        m.regionCode = changed.regionCode;
        m.regionName = changed.regionName;
        m.categoryId = changed.categoryId;
        m.categoryName = changed.categoryName;
        m.lng = changed.lng;
        m.lat = changed.lat;
        m.address = changed.address;
        m.mapJson = changed.mapJson;
        m.imgIds = changed.imgIds;
        return ok("修改成功", item(r, m, true));
    }

    /** The publish/edit form's fields. */
    private Msg fill(Msg m, Req r) {
        m.content = r.p("content");
        need(!m.content.trim().isEmpty(), "请输入内容");
        JSONObject category = find(seed.getJSONArray("categories"), "typeid", r.t("articleCategoryId"));
        need(category != null, "请选择类目");
        m.categoryId = category.getString("typeid");
        m.categoryName = category.getString("name");
        m.contactPhone = r.t("contactPhone");
        m.regionCode = r.t("regionCode");
        m.regionName = r.t("regionName");
        m.lng = r.t("longitudeStr");
        m.lat = r.t("latitudeStr");
        m.address = r.t("address");
        m.mapJson = r.t("mapLocationJsonStr");
        for (String id : r.t("imgUrlIds").split(",")) {
            if (!id.trim().isEmpty()) {
                need(uploads.containsKey(id.trim()), "图片不存在，请重新上传");
                m.imgIds.add(id.trim());
            }
        }
        return m;
    }

    /** The app sends no userId here; the owner is checked against clientPublicParam's userId. */
    private Object delete(Req r) {
        Msg m = msg(r.t("articleId"));
        need(m.userId.equals(r.pub().getString("userId")), "只能删除自己发布的信息");
        msgs.remove(m.id);
        comments.removeIf(c -> c.articleId.equals(m.id));
        return ok("删除成功", null);
    }

    private Msg msg(String id) {
        Msg m = msgs.get(id);
        need(m != null, "信息不存在或已删除");
        return m;
    }

    private Object home(Req r) {
        JSONObject service = seed.getJSONObject("customerService");
        JSONObject config = obj("customerNumber", service.getString("customerNumber"),
                "customerWxNum", service.getString("customerWxNum"),
                "wechatCustomerServiceQrCode", abs(r, service.getString("wechatCustomerServiceQrCode")),
                "customerServiceHours", service.getString("customerServiceHours"),
                "appStartPageImg", abs(r, seed.getString("appStartPageImg")));
        JSONArray banners = new JSONArray();
        for (JSONObject b : list(seed.getJSONArray("banners"))) {
            banners.add(obj("id", b.getString("id"), "imgUrl", abs(r, b.getString("imgUrl"))));
        }
        User u = users.get(r.t("userId"));
        return ok("", obj("appParameterConfiguration", config, "carouselFigureList", banners,
                "healthyRegimenList", page(r, select(r)), "jgg", categories(r, true),
                "newMsgYesNo", u != null && !unread(u).isEmpty()));
    }

    /** toppingIsNo "true" = the user's custom (paid) messages, "false" = the plain ones. */
    private Object myList(Req r) {
        User u = user(r.t("userId"));
        String custom = r.t("toppingIsNo");
        return ok("", page(r, msgs.values().stream()
                .filter(m -> m.userId.equals(u.id))
                .filter(m -> custom.isEmpty() || Boolean.parseBoolean(custom) == (m.orderId != null))
                .sorted(NEWEST).collect(Collectors.toList())));
    }

    /**
     * The general lists: region scope (the adcode prefix of the chosen level of
     * userSelectPositionAdCode; "cn" or no level = everywhere; an empty selection = the city of
     * userPositionAdCode, everywhere when that is empty too), category, releaser, keyword and,
     * when toppingIsNo is "true" / "false", on top now or not; plain messages only while their
     * display time lasts; top messages first, then newest first.
     */
    private List<Msg> select(Req r) {
        String scope = r.t("administrativeLevelOfTheRegion"), code = r.t("userSelectPositionAdCode");
        if (code.isEmpty()) {
            scope = "city";
            code = r.t("userPositionAdCode");
        }
        int len = "province".equals(scope) ? 2 : "city".equals(scope) ? 4 : "municipalDistrictOrCounty".equals(scope) ? 6 : 0;
        String prefix = len > 0 && code.length() >= len && !"cn".equals(code) ? code.substring(0, len) : "";
        String typeid = r.t("typeid"), releaser = r.t("releaseUserId"), topping = r.t("toppingIsNo");
        String keyword = r.form.containsKey("keyword") ? r.t("keyword") : r.t("keyWord");
        long shown = seed.getLongValue("ordinarySmsShowMinuteTime") * 60_000L, now = now();
        Predicate<Msg> match = m -> (prefix.isEmpty() || m.regionCode.startsWith(prefix))
                && (typeid.isEmpty() || typeid.equals(m.categoryId))
                && (releaser.isEmpty() || releaser.equals(m.userId))
                && (keyword.isEmpty() || m.content.contains(keyword))
                && (topping.isEmpty() || Boolean.parseBoolean(topping) == top(m))
                && (top(m) || shown <= 0 || now - m.created < shown);
        return msgs.values().stream().filter(match)
                .sorted(Comparator.comparing((Msg m) -> !top(m)).thenComparing(NEWEST))
                .collect(Collectors.toList());
    }

    private static final Comparator<Msg> NEWEST =
            Comparator.comparingLong((Msg m) -> m.created).thenComparingLong(m -> Long.parseLong(m.id)).reversed();

    /** Pages count from 1 (a 0 from the callers' roll-back is taken as 1). */
    private JSONArray page(Req r, List<Msg> all) {
        JSONArray out = new JSONArray();
        int page = Math.max(1, intOf(r.t("page"), 1));
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            out.add(item(r, all.get(i), false));
        }
        return out;
    }

    /** A message as list item (imgUrlList = URLs) or as detail (imgUrlList = {imgUrl,imgId}, first comment page). */
    private JSONObject item(Req r, Msg m, boolean detail) {
        User u = users.get(m.userId);
        JSONArray images = new JSONArray();
        for (String id : m.imgIds) {
            Upload f = uploads.get(id);
            String url = f == null ? "" : abs(r, "files/" + f.name);
            images.add(detail ? obj("imgUrl", url, "imgId", id) : url);
        }
        List<Comment> all = commentsOf(m.id);
        JSONObject o = obj("id", m.id, "releaseUserId", m.userId, "releaseUsernick", u.nick,
                "releaseUserHeadPortrait", abs(r, u.avatar), "releaseUserSex", u.sex,
                "personalizedSignature", u.signature, "smsContent", m.content, "contactPhone", m.contactPhone,
                "regionCode", m.regionCode, "regionName", m.regionName,
                "articleCategoryId", m.categoryId, "articleCategoryName", m.categoryName,
                "longitudeStr", m.lng, "latitudeStr", m.lat, "releaseAddress", m.address,
                "mapLocationJsonStr", m.mapJson, "createTime", time(m.created),
                "releaseTime", ago(m.created), "allCommentCount", all.size(),
                "lookUserToReleaseUserDistance", distance(r.t("longitudeStr"), r.t("latitudeStr"), m.lng, m.lat),
                "toppingIsNo", top(m), "imgUrlList", images);
        if (detail) {
            o.put("commentList", commentPage(r, all, 0));
        }
        return o;
    }

    private boolean top(Msg m) {
        return m.orderId != null && now() < m.topUntil;
    }

    private Object messageNum(Req r) {
        User u = user(r.t("releaseUserId"));
        List<Comment> unread = unread(u);
        u.lastSeen = now();
        JSONArray list = new JSONArray();
        for (Comment c : unread) {
            list.add(obj("commentUserAvatarUrl", abs(r, c.avatar), "commentMsgId", c.id,
                    "commentUserId", c.userId, "commentUserNick", c.nick));
        }
        return ok("", obj("commentCount", String.valueOf(unread.size()), "commentUserMsgList", list));
    }

    /** Comments by others on u's messages since u last asked GET_MESSAGE_NUM, newest first. */
    private List<Comment> unread(User u) {
        List<Comment> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            Msg m = msgs.get(c.articleId);
            if (m != null && m.userId.equals(u.id) && !c.userId.equals(u.id) && c.created >= u.lastSeen) {
                out.add(c);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- comments

    private Object comment(Req r) {
        Msg m = msg(r.t("articleId"));
        User u = users.get(r.t("commentUserId"));
        need(u != null, "请先登录");
        need(!r.t("commentContent").isEmpty(), "请先输入评论内容");
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.articleId = m.id;
        c.userId = u.id;
        c.nick = u.nick;
        c.avatar = u.avatar;
        c.content = r.p("commentContent");
        c.toId = r.t("toCommentMsgId");
        c.created = now();
        comments.add(c);
        return ok("评论成功", item(r, m, true));
    }

    private Object moreComments(Req r) {
        Msg m = msg(r.t("articleId"));
        return ok("", commentPage(r, commentsOf(m.id), Math.max(0, intOf(r.t("page"), 0))));
    }

    /** Newest first. */
    private List<Comment> commentsOf(String articleId) {
        List<Comment> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).articleId.equals(articleId)) {
                out.add(comments.get(i));
            }
        }
        return out;
    }

    /** Page 0 is the one the detail carries; PINGLUN_MORE_URL asks for 1, 2, ... */
    private JSONArray commentPage(Req r, List<Comment> all, int page) {
        JSONArray out = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            Comment c = all.get(i);
            out.add(obj("commentMsgId", c.id, "articleId", c.articleId, "commentUserId", c.userId,
                    "commentUserNick", c.nick, "commentUserAvatarUrl", abs(r, c.avatar),
                    "commentContent", c.content, "toCommentMsgId", c.toId, "createTime", time(c.created)));
        }
        return out;
    }

    // ---------------------------------------------------------------- profile, regions, categories

    private Object profile(Req r) {
        User u = user(r.t("userId"));
        return ok("", obj("userId", u.id, "imgUrl", abs(r, u.avatar), "nick", u.nick,
                "personalizedSignature", u.signature, "sex", u.sex, "phone", u.phone,
                "regionId", u.regionId, "regionName", u.regionName,
                "unreadPush", String.valueOf(unread(u).size()),
                "ordinarySmsShowMinuteTime", seed.getString("ordinarySmsShowMinuteTime")));
    }

    /** The app sends one of nick, personalizedSignature, sex (MAN / WOMEN) at a time. */
    private Object editProfile(Req r) {
        User u = user(r.t("userId"));
        need(r.form.containsKey("nick") || r.form.containsKey("personalizedSignature") || r.form.containsKey("sex"), "没有要修改的内容");
        need(!r.form.containsKey("nick") || !r.t("nick").isEmpty(), "昵称不能为空");
        need(!r.form.containsKey("sex") || r.t("sex").equals("MAN") || r.t("sex").equals("WOMEN"), "性别不正确");
        u.nick = r.form.containsKey("nick") ? r.t("nick") : u.nick;
        u.signature = r.form.containsKey("personalizedSignature") ? r.t("personalizedSignature") : u.signature;
        u.sex = r.form.containsKey("sex") ? r.t("sex") : u.sex;
        return ok("修改成功", null);
    }

    /** regionId is a district id. */
    private Object editRegion(Req r) {
        User u = user(r.t("userId"));
        for (JSONObject province : list(seed.getJSONArray("regions"))) {
            for (JSONObject city : list(province.getJSONArray("cities"))) {
                JSONObject d = find(city.getJSONArray("districts"), "id", r.t("regionId"));
                if (d != null) {
                    u.regionId = d.getString("id");
                    u.regionName = city.getString("name") + " " + d.getString("name");
                    return ok("设置成功", obj("regionId", u.regionId, "regionName", u.regionName));
                }
            }
        }
        return fail("地区不存在");
    }

    /** Bare array [{id,name,code}]: provinces for parentId "", else the children of that id. */
    private Object regions(Req r) {
        String parent = r.t("parentId");
        JSONArray children = parent.isEmpty() ? seed.getJSONArray("regions") : null;
        for (JSONObject province : list(seed.getJSONArray("regions"))) {
            if (province.getString("id").equals(parent)) {
                children = province.getJSONArray("cities");
            }
            for (JSONObject city : list(province.getJSONArray("cities"))) {
                if (city.getString("id").equals(parent)) {
                    children = city.getJSONArray("districts");
                }
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : list(children)) {
            out.add(obj("id", c.getString("id"), "name", c.getString("name"), "code", c.getString("code")));
        }
        return out;
    }

    /** Bare array [{typeid,name}] for the picker; with iconImg for the home grid. */
    private JSONArray categories(Req r, boolean icons) {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(seed.getJSONArray("categories"))) {
            JSONObject o = obj("typeid", c.getString("typeid"), "name", c.getString("name"));
            if (icons) {
                o.put("iconImg", abs(r, c.getString("iconImg")));
            }
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- uploads

    /** Stored under the form field fileName when given (a video beside its thumbnail), else a new name. */
    private Object upload(Req r) {
        need(r.file != null, "请选择要上传的文件");
        Upload f = new Upload();
        f.id = String.valueOf(nextId++);
        String part = safeName(r.fileName == null ? "" : r.fileName);
        f.name = safeName(r.p("fileName"));
        if (f.name.isEmpty()) {
            f.name = "f" + f.id + (part.lastIndexOf('.') >= 0 ? part.substring(part.lastIndexOf('.')).toLowerCase() : ".bin");
        }
        f.data = r.file;
        Upload old = uploadsByName.put(f.name, f);
        if (old != null) {
            uploads.remove(old.id);
        }
        uploads.put(f.id, f);
        JSONObject o = ok("上传成功", null);
        o.putAll(obj("fileUrl", abs(r, "files/" + f.name), "fileSize", String.valueOf(f.data.length),
                "uploadFileId", f.id, "name", f.name));
        return o;
    }

    private Object avatar(Req r) {
        User u = user(r.t("userId"));
        JSONObject answer = (JSONObject) upload(r);
        u.avatar = "files/" + answer.getString("name");
        return answer;
    }

    private static String safeName(String name) {
        String last = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return last.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "");
    }

    // ---------------------------------------------------------------- pay

    /** An order for a price option; no payment can be confirmed here, so it stays unpaid. */
    private Object wxPay(Req r) {
        User u = user(r.t("userId"));
        JSONObject option = option(r.t("chargingStandardConfigurationId"));
        need(option != null, "请先选择支付金额");
        need(amount(r.t("total_yuan")).compareTo(amount(option.getString("priceMoneyYuan"))) == 0, "支付金额不正确");
        Order o = new Order();
        o.id = String.valueOf(nextId++);
        o.created = now();
        o.orderNo = NO.format(Instant.ofEpochMilli(o.created)) + o.id;
        o.payId = "P" + o.orderNo;
        o.userId = u.id;
        o.optionId = option.getString("id");
        o.name = option.getString("name");
        o.amount = option.getString("priceMoneyYuan");
        orders.put(o.id, o);
        JSONObject pay = seed.getJSONObject("wechatPay");
        Map<String, String> signed = new TreeMap<>();
        signed.put("appid", pay.getString("appid"));
        signed.put("partnerid", pay.getString("partnerid"));
        // The prepay id is made up from the order number, whereas a real one is issued by WeChat
        // Pay's unified order call, so the WeChat app cannot complete a payment against it.
        signed.put("prepayid", "wx" + o.orderNo);
        signed.put("noncestr", Long.toHexString(random.nextLong()));
        signed.put("timestamp", String.valueOf(o.created / 1000));
        signed.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        JSONObject answer = new JSONObject(true);
        answer.putAll(signed);
        // The signature follows WeChat Pay's app request scheme: sorted key=value pairs joined by
        // &, then key=, then MD5 in upper case. It uses merchantKey, which is random on each start
        // and not a merchant's API key, so WeChat would not accept the signature.
        answer.putAll(obj("sign", md5(text + "key=" + merchantKey).toUpperCase(), "payId", o.payId, "orderId", o.id));
        return ok("下单成功", answer);
    }

    private Object payHistory(Req r) {
        User u = user(r.t("userId"));
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userId.equals(u.id)) {
                mine.add(0, o);
            }
        }
        JSONArray out = new JSONArray();
        int page = Math.max(1, intOf(r.t("page"), 1));
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            Order o = mine.get(i);
            out.add(obj("orderId", o.id, "orderNo", o.orderNo, "name", o.name, "amountYuan", o.amount,
                    "payStateStr", "未支付", "paymentMethod", "微信支付", "createTime", time(o.created)));
        }
        return ok("", out);
    }

    private JSONObject option(String id) {
        return find(seed.getJSONArray("priceOptions"), "id", id);
    }

    private static BigDecimal amount(String yuan) {
        try {
            return new BigDecimal(yuan);
        } catch (NumberFormatException e) {
            throw new Refused("支付金额不正确");
        }
    }

    /** How long a paid message stays on top: numericalValue of unitMeasure (小时 / 天 / 周 / 月). */
    private static long duration(JSONObject option) {
        long hour = 3_600_000L;
        String unit = option.getString("unitMeasure");
        return option.getLongValue("numericalValue")
                * ("小时".equals(unit) ? hour : "周".equals(unit) ? 168 * hour : "月".equals(unit) ? 720 * hour : 24 * hour);
    }

    // ---------------------------------------------------------------- texts, banners, versions

    private Object feedback(Req r) {
        need(!r.t("content").isEmpty(), "请输入反馈内容");
        feedbacks.add(obj("userId", r.t("userId"), "title", r.t("title"), "content", r.t("content"), "createTime", time(now())));
        return ok("提交成功，感谢您的反馈", null);
    }

    private Object webText(Req r) {
        String content = seed.getJSONObject("webTexts").getString(r.t("baseDataMessageType"));
        need(content != null, "内容不存在");
        return ok("", obj("content", content));
    }

    private Object banner(Req r) {
        JSONObject b = find(seed.getJSONArray("banners"), "id", r.t("id"));
        need(b != null, "轮播图不存在");
        return ok("", obj("carouselFigureId", b.getString("id"), "carouselFigureContent", b.getString("content")));
    }

    private Object phoneVersion(Req r) {
        String v = r.t("versionName").isEmpty() ? r.pub().getString("versionName") : r.t("versionName");
        return ok("", versionData(r, v != null && older(v, latestVersion)));
    }

    private JSONObject versionData(Req r, boolean update) {
        String url = abs(r, "files/" + downloadFile);
        JSONObject latest = seed.getJSONObject("latestVersion");
        return obj("update", update, "forceUpdate", update && forceUpdate, "versionName", latestVersion,
                "content", latest.getString("content"), "appURL", url, "androidAppUpdateURL", url,
                "appH5Index", abs(r, latest.getString("appH5Index")));
    }

    static boolean older(String version, String latest) {
        String[] a = version.trim().split("\\."), b = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? intOf(a[i], 0) : 0, y = i < b.length ? intOf(b[i], 0) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    /** A refusal: the request is answered {"status":"fail","massage":...}. */
    static final class Refused extends RuntimeException {
        Refused(String massage) {
            super(massage, null, false, false);
        }
    }

    static void need(boolean condition, String massage) {
        if (!condition) {
            throw new Refused(massage);
        }
    }

    static JSONObject ok(String massage, Object obj) {
        JSONObject o = obj("status", "success", "massage", massage);
        if (obj != null) {
            o.put("obj", obj);
        }
        return o;
    }

    static JSONObject fail(String massage) {
        return obj("status", "fail", "massage", massage);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : list(array)) {
            if (o.getString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    /** Seed and stored URLs are relative ("static/x.png", "files/y.jpg"); answers carry them absolute. */
    private static String abs(Req r, String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) {
            return url == null ? "" : url;
        }
        return r.base + url;
    }

    private static String distance(String lng1, String lat1, String lng2, String lat2) {
        double[] v = new double[4];
        String[] s = {lng1, lat1, lng2, lat2};
        for (int i = 0; i < 4; i++) {
            try {
                v[i] = Double.parseDouble(s[i]);
            } catch (RuntimeException e) {
                return "";
            }
        }
        if ((v[0] == 0 && v[1] == 0) || (v[2] == 0 && v[3] == 0)) {
            return "";
        }
        double dLat = Math.toRadians(v[3] - v[1]), dLng = Math.toRadians(v[2] - v[0]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(v[1])) * Math.cos(Math.toRadians(v[3])) * Math.pow(Math.sin(dLng / 2), 2);
        double metres = 2 * 6371000 * Math.asin(Math.sqrt(a));
        return metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000);
    }

    private static String time(long time) {
        return TIME.format(Instant.ofEpochMilli(time));
    }

    private static String ago(long time) {
        long minutes = (now() - time) / 60_000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return time(time).substring(0, 10);
    }

    /** Wall-clock time through java.time, which Robolectric does not replace with its fake clock. */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readSeed() {
        try (InputStream in = Api.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/seed.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }
}
