// Stand-in for the app's backend, which can't be had: the API handlers and their in-memory state.
// Written from the app's callers (keys they send and read); the starting data is /backend/data.json.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Api {
    /** A refusal: answered as {"ok":false,"error":message}. */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message, null, false, false); }
    }

    private final Map<String, Function<BackendServer.Req, JSONObject>> routes = new HashMap<>();
    private final Random random = new Random();
    JSONObject db;
    private int nextId;
    final Map<String, String> captchas = new HashMap<>(), sentCaptchas = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, List<JSONObject>> queues = new HashMap<>();
    final Map<String, BackendServer.Upload> uploads = new HashMap<>();

    Api() { routes(); }

    synchronized void reset() {
        try (InputStream in = Api.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IllegalStateException("/backend/data.json is not on the class path");
            db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        nextId = settings().getIntValue("nextId");
        captchas.clear(); sentCaptchas.clear(); verified.clear(); queues.clear(); uploads.clear();
    }

    /** Answers one API call with the JSON envelope. */
    synchronized String call(String host, String path, BackendServer.Req r) {
        JSONObject out = new JSONObject(true);
        Function<BackendServer.Req, JSONObject> h = routes.get(path);
        try {
            if (h == null) {
                System.out.println("[backend] unknown api: " + host + path + " " + r.params);
                throw new Fail("unknown api");
            }
            JSONObject data = h.apply(r);
            out.put("ok", true);
            out.put("data", data == null ? new JSONObject() : data);
        } catch (Fail f) {
            out.put("ok", false);
            out.put("error", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out.put("ok", false);
            out.put("error", "请求参数错误");
        }
        return JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---------------------------------------------------------------- tables and helpers

    private JSONObject settings() { return db.getJSONObject("settings"); }
    private JSONObject config() { return db.getJSONObject("config"); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<JSONObject> rows(String table) {
        JSONArray a = db.getJSONArray(table);
        if (a == null) db.put(table, a = new JSONArray());
        return (List) a;
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> p) {
        return rows(table).stream().filter(p).collect(Collectors.toList());
    }

    private JSONObject first(String table, Predicate<JSONObject> p) {
        for (JSONObject o : rows(table)) if (p.test(o)) return o;
        return null;
    }

    private JSONObject byId(String table, int id) { return first(table, o -> o.getIntValue("id") == id); }

    private JSONObject need(String table, int id, String missing) {
        JSONObject o = byId(table, id);
        if (o == null) throw new Fail(missing);
        return o;
    }

    private JSONObject insert(String table, JSONObject o) {
        o.put("id", nextId++);
        rows(table).add(o);
        return o;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static String time(String s) {
        if (blank(s)) return null;
        if (!s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}(\\.\\d+)?")) throw new Fail("时间格式应为 yyyy-MM-dd HH:mm:ss");
        return s;
    }

    private static JSONArray tags(String s) {
        JSONArray a = new JSONArray();
        if (s != null) for (String t : s.split("[/,，]")) if (!t.trim().isEmpty()) a.add(t.trim());
        return a;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, String key) {
        list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString(key))).reversed()
                .thenComparing(o -> -o.getIntValue("id")));
        return list;
    }

    // ---------------------------------------------------------------- output shapes

    private JSONObject user(int id) { return need("users", id, "用户不存在"); }

    private JSONObject userOut(Object idOrRow) {
        JSONObject u = idOrRow instanceof JSONObject ? (JSONObject) idOrRow : byId("users", (Integer) idOrRow);
        if (u == null) return null;
        JSONObject o = (JSONObject) u.clone();
        o.remove("credit");
        o.remove("frozen");
        return o;
    }

    private List<JSONObject> usersOut(List<JSONObject> us) {
        return us.stream().map(this::userOut).collect(Collectors.toList());
    }

    private boolean concerned(Integer viewer, String type, int subject) {
        return viewer != null && first("concerns", c -> c.getIntValue("user") == viewer
                && type.equals(c.getString("type")) && c.getIntValue("subjectId") == subject) != null;
    }

    private JSONObject actOut(JSONObject a, Integer viewer) {
        JSONObject o = (JSONObject) a.clone();
        int id = a.getIntValue("id");
        o.remove("frozen");
        if (a.getIntValue("user") > 0) o.put("userInfo", userOut(a.getIntValue("user")));
        o.put("apply_count", where("applies", p -> p.getIntValue("activity") == id).size());
        o.put("comment_count", where("comments", c -> c.getIntValue("activity") == id).size());
        o.put("isConcern", String.valueOf(concerned(viewer, "activity", id)));
        if (!o.containsKey("imageFiles")) o.put("imageFiles", new JSONArray());
        return o;
    }

    private List<JSONObject> actsOut(List<JSONObject> as, Integer viewer) {
        return newestFirst(as, "create_time").stream().map(a -> actOut(a, viewer)).collect(Collectors.toList());
    }

    private JSONObject gossipOut(JSONObject g, Integer viewer) {
        JSONObject o = (JSONObject) g.clone();
        int id = g.getIntValue("id");
        o.put("userInfo", userOut(g.getIntValue("user")));
        o.put("comment_count", where("comments", c -> c.getIntValue("gossip") == id).size());
        o.put("isConcern", String.valueOf(concerned(viewer, "gossip", id)));
        if (!o.containsKey("imageFiles")) o.put("imageFiles", new JSONArray());
        return o;
    }

    private JSONObject withUser(JSONObject row) {
        JSONObject o = (JSONObject) row.clone();
        o.put("userInfo", userOut(row.getIntValue("user")));
        return o;
    }

    private JSONObject inviteOut(JSONObject i) {
        JSONObject o = (JSONObject) i.clone();
        o.put("fromUser", userOut(i.getIntValue("from")));
        o.put("toUser", userOut(i.getIntValue("to")));
        return o;
    }

    private List<JSONObject> commentsOf(String key, int id) {
        return newestFirst(where("comments", c -> c.getIntValue(key) == id), "create_time")
                .stream().map(this::withUser).collect(Collectors.toList());
    }

    private List<JSONObject> appliesOf(int activity) {
        return where("applies", p -> p.getIntValue("activity") == activity).stream().map(this::withUser).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- credit

    private void freeze(JSONObject u, int n, String short_) {
        if (u.getIntValue("credit") < n) throw new Fail(short_);
        u.put("credit", u.getIntValue("credit") - n);
        u.put("frozen", u.getIntValue("frozen") + n);
    }

    /** Takes n frozen tickets from u and gives them to receiver (or back to u when receiver is null). */
    private void release(JSONObject u, int n, JSONObject receiver) {
        u.put("frozen", Math.max(0, u.getIntValue("frozen") - n));
        JSONObject to = receiver == null ? u : receiver;
        to.put("credit", to.getIntValue("credit") + n);
    }

    // ---------------------------------------------------------------- IM relay and notices

    private JSONObject enqueue(String to, String from, String text, String userData) {
        JSONObject m = obj("msgId", "m" + (nextId++), "from", from, "to", to, "text", text, "userData", userData,
                "time", System.currentTimeMillis());
        queues.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** A notice for the app's notice categories: userData {"type": category, "data": data}. */
    private void notice(int to, String category, JSONObject data, String text) {
        if (to <= 0 || byId("users", to) == null) return;
        enqueue(String.valueOf(to), "system", text, obj("type", category, "data", data).toJSONString());
    }

    private void actNotice(int to, String type, JSONObject a, Object actor, String text) {
        notice(to, "activity", obj("type", type, "activity", obj("id", a.getIntValue("id"), "name", a.getString("name")),
                "user", userOut(actor)), text);
    }

    private void inviteNotice(int to, String type, JSONObject inv, String text) {
        notice(to, "invite", obj("type", type, "inviteid", inv.getIntValue("id"), "invite", inviteOut(inv)), text);
    }

    private void systemNotice(int to, String title, String content) {
        notice(to, "system", obj("type", "text", "title", title, "content", content), content);
    }

    // ---------------------------------------------------------------- captchas

    private String phone(BackendServer.Req r) {
        String a = r.s("user.account");
        if (a == null || !a.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        return a;
    }

    private void sendCaptcha(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(phone, code);
        sentCaptchas.put(phone, code);
        System.out.println("SMS to " + phone + ": captcha " + code);
    }

    private String checkCaptcha(BackendServer.Req r) {
        String a = r.s("user.account"), code = r.s("captcha");
        if (a == null || code == null || !code.trim().equals(captchas.get(a))) throw new Fail("验证码错误");
        captchas.remove(a);
        verified.add(a);
        return a;
    }

    private JSONObject byAccount(String a) { return first("users", u -> a.equals(u.getString("account"))); }

    private boolean validCode(String code) {
        return code != null && settings().getJSONArray("inviteCodes").stream().anyMatch(c -> code.trim().equalsIgnoreCase((String) c));
    }

    private String store(BackendServer.Upload f, String folder) {
        String name = f.name == null ? "" : f.name.toLowerCase();
        String ext = name.matches(".*\\.(png|jpe?g|gif|webp)") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = "upload/" + folder + (nextId++) + ext;
        uploads.put(key, f);
        return key;
    }

    // ---------------------------------------------------------------- routes

    private void on(String path, Function<BackendServer.Req, JSONObject> h) { routes.put(path, h); }

    private void routes() {
        // -------- user (service.example)
        on("/api/user/preRegister", r -> {
            String a = phone(r);
            sendCaptcha(a);
            return byAccount(a) != null ? obj("exist", true) : obj();
        });
        on("/api/user/sendBindCaptcha", r -> { sendCaptcha(phone(r)); return obj(); });
        on("/api/user/checkCaptcha", r -> { checkCaptcha(r); return obj(); });
        on("/api/user/checkBindCaptcha", r -> {
            JSONObject u = byAccount(checkCaptcha(r));
            return obj("user", u == null ? null : userOut(u));
        });
        on("/api/user/loginByPhone", r -> {
            JSONObject u = byAccount(phone(r));
            if (u == null) throw new Fail("该手机号尚未注册");
            checkCaptcha(r);
            if (validCode(r.s("inviteCode"))) u.put("real_name_auth", true);
            return obj("user", userOut(u));
        });
        on("/api/user/registerByPhone", r -> {
            String a = phone(r);
            if (byAccount(a) != null) throw new Fail("该手机号已注册，请直接登录");
            if (!verified.contains(a)) throw new Fail("请先验证手机号");
            if (blank(r.s("user.lastname")) || blank(r.s("user.name"))) throw new Fail("请填写姓名");
            JSONObject u = insert("users", obj("account", a, "lastname", r.s("user.lastname"), "name", r.s("user.name"),
                    "sex", "女".equals(r.s("user.sex")) ? "女" : "男", "type", r.i("user.type", 0),
                    "company", r.s("user.company", ""), "position", r.s("user.position", ""), "school", r.s("user.school", ""),
                    "city", r.s("user.city", ""), "head_key", "", "real_name_auth", validCode(r.s("inviteCode")),
                    "tags", tags(r.s("user.tags")), "credit", settings().getIntValue("startCredit"), "frozen", 0,
                    "create_time", now()));
            verified.remove(a);
            systemNotice(u.getIntValue("id"), "欢迎", "欢迎加入！完善资料、通过实名认证后就可以报名活动、发起邀约了。");
            return obj("user", userOut(u));
        });
        on("/api/user/getUser", r -> obj("user", userOut(user(r.i("user.id")))));
        on("/api/user/updateUser", r -> {
            JSONObject u = user(r.i("user.id"));
            for (String k : new String[]{"lastname", "name", "sex", "company", "position", "school", "city"})
                if (r.has("user." + k)) u.put(k, r.s("user." + k));
            if (r.has("user.type")) u.put("type", r.i("user.type"));
            if (r.has("user.tags")) u.put("tags", tags(r.s("user.tags")));
            return obj("user", userOut(u));
        });
        on("/api/user/setUserHead", r -> {
            JSONObject u = user(r.i("user.id"));
            BackendServer.Upload f = r.files.get("user.head");
            if (f == null) throw new Fail("没有收到头像图片");
            u.put("head_key", store(f, "head"));
            return obj("user", userOut(u));
        });
        on("/api/user/applyRealNameAuth", r -> {
            JSONObject u = user(r.i("user.id"));
            BackendServer.Upload f = r.files.get("apply.card");
            if (f == null) throw new Fail("请上传证件照片");
            // The card photo is kept for review ("提交成功,请等待认证审核"); the user stays unverified meanwhile.
            insert("authApplies", obj("user", u.getIntValue("id"), "contact", r.s("apply.contact"), "card", store(f, "card"),
                    "create_time", now()));
            return obj("auth", u.getBooleanValue("real_name_auth"));
        });
        on("/api/user/realNameAuthByCode", r -> {
            JSONObject u = user(r.i("user.id"));
            if (!validCode(r.s("code"))) throw new Fail("code_error");
            u.put("real_name_auth", true);
            return obj();
        });
        on("/api/user/like", r -> {
            int me = r.i("like.user"), who = user(r.i("like.who")).getIntValue("id");
            user(me);
            if (me == who) throw new Fail("不能给自己点赞");
            if (like(me, who) != null) throw new Fail("已经赞过了");
            insert("likes", obj("user", me, "who", who));
            return obj("like_count", likeCount(who));
        });
        on("/api/user/delike", r -> {
            int me = r.i("like.user"), who = r.i("like.who");
            JSONObject l = like(me, who);
            if (l == null) throw new Fail("还没有赞过");
            rows("likes").remove(l);
            return obj("like_count", likeCount(who));
        });
        on("/api/user/isLikeExist", r -> obj("exist", like(r.i("like.user"), r.i("like.who")) != null,
                "like_count", likeCount(r.i("like.who"))));
        on("/api/user/getUserMagicCount", r -> {
            int id = user(r.i("user.id")).getIntValue("id");
            int liveness = where("activities", a -> a.getIntValue("user") == id).size()
                    + where("applies", a -> a.getIntValue("user") == id).size()
                    + where("comments", c -> c.getIntValue("user") == id).size()
                    + where("invites", i -> i.getIntValue("from") == id).size();
            return obj("liveness", liveness, "want_to_see", likeCount(id));
        });
        on("/api/user/getUserCredit", r -> {
            JSONObject u = user(r.i("user.id"));
            return obj("creditAccount", obj("user", u.getIntValue("id"), "current", u.getIntValue("credit"),
                    "frozen", u.getIntValue("frozen")));
        });
        on("/api/user/getUserByThirdParty", r -> {
            String tp = r.s("third_party"), idf = r.s("identifier");
            JSONObject b = first("bindings", x -> Objects.equals(tp, x.getString("third_party")) && Objects.equals(idf, x.getString("identifier")));
            return b == null ? obj() : obj("user", userOut(b.getIntValue("user")));
        });
        on("/api/user/bindThirdParty", r -> {
            int id = user(r.i("user.id")).getIntValue("id");
            String tp = r.s("third_party"), idf = r.s("identifier");
            if (blank(tp) || blank(idf)) throw new Fail("缺少第三方账号信息");
            rows("bindings").removeIf(x -> tp.equals(x.getString("third_party")) && idf.equals(x.getString("identifier")));
            return obj("binding", insert("bindings", obj("user", id, "third_party", tp, "identifier", idf)));
        });
        on("/api/image/uploadActivityImage", r -> {
            BackendServer.Upload f = r.files.get("img");
            if (f == null) throw new Fail("没有收到图片");
            String type = r.s("type");
            Integer subject = r.has("subjectId") ? r.i("subjectId") : null;
            JSONObject img = insert("images", obj("url", store(f, "img"), "user", r.i("user", 0), "type", type,
                    "subjectId", subject, "create_time", now()));
            JSONObject target = subject == null ? null
                    : "gossip".equals(type) ? byId("gossips", subject) : "activity".equals(type) ? byId("activities", subject) : null;
            if (target != null) {
                if (target.getJSONArray("imageFiles") == null) target.put("imageFiles", new JSONArray());
                target.getJSONArray("imageFiles").add(obj("url", img.getString("url")));
            }
            return obj("imageFile", img);
        });
        on("/api/concern/concern", r -> {
            int me = user(r.i("concern.user")).getIntValue("id");
            String type = r.s("concern.type");
            int subject = r.i("concern.subjectid");
            if (blank(type)) throw new Fail("缺少关注类型");
            JSONObject c = first("concerns", x -> x.getIntValue("user") == me && type.equals(x.getString("type"))
                    && x.getIntValue("subjectId") == subject);
            return obj("concern", c != null ? c : insert("concerns", obj("user", me, "type", type, "subjectId", subject,
                    "create_time", now())));
        });
        on("/api/concern/cancelConcern", r -> {
            int me = r.i("concern.user");
            String type = r.s("concern.type");
            int subject = r.i("concern.subjectid", -1);
            rows("concerns").removeIf(x -> x.getIntValue("user") == me
                    && Objects.equals(type, x.getString("type")) && x.getIntValue("subjectId") == subject);
            return obj();
        });
        on("/api/withdraw/submitWithdraw", r -> {
            JSONObject u = user(r.i("user.id"));
            int credit = r.i("credit");
            if (credit < 1) throw new Fail("取现门票数至少为1");
            if (credit > u.getIntValue("credit")) throw new Fail("门票余额不足");
            if (blank(r.s("cardCode")) || blank(r.s("name")) || blank(r.s("bank"))) throw new Fail("请完善收款信息");
            u.put("credit", u.getIntValue("credit") - credit);
            JSONObject w = insert("withdrawals", obj("user", u.getIntValue("id"), "credit", credit, "cardCode", r.s("cardCode"),
                    "name", r.s("name"), "bank", r.s("bank"), "state", 0, "create_time", now()));
            systemNotice(u.getIntValue("id"), "取现申请", "取现申请已提交：" + credit + "门票，预计3个工作日内到账。");
            return obj("withdraw", w);
        });

        // -------- config, feedback, connection, chat
        on("/api/config/loadAppConfig", r -> {
            JSONObject c = (JSONObject) config().clone();
            c.put("gossipUser", userOut(c.remove("gossipUserId")));
            return c;
        });
        on("/api/config/getDefaultTags", r -> obj("defaultTags", config().getJSONArray("defaultTags")));
        on("/api/feedback/addFeedback", r -> {
            int id = user(r.i("feedback.user")).getIntValue("id");
            if (blank(r.s("feedback.content"))) throw new Fail("请填写反馈内容");
            return obj("feedback", insert("feedbacks", obj("user", id, "content", r.s("feedback.content"), "create_time", now())));
        });
        on("/api/connection/connect", r -> {
            int a = user(r.i("user_a")).getIntValue("id"), b = user(r.i("user_b")).getIntValue("id");
            if (a == b) throw new Fail("不能和自己建立联系");
            JSONObject c = first("connections", x -> x.getIntValue("user_a") == a && x.getIntValue("user_b") == b
                    || x.getIntValue("user_a") == b && x.getIntValue("user_b") == a);
            if (c != null) return obj("connection", c);
            String today = now().substring(0, 10);
            if (where("connections", x -> x.getIntValue("user_a") == a && x.getString("create_time").startsWith(today)).size()
                    >= settings().getIntValue("connectQuota")) throw new Fail("今天交了太多朋友，明天再来吧");
            return obj("connection", insert("connections", obj("user_a", a, "user_b", b, "create_time", now())));
        });
        on("/api/chat/chat", r -> {
            int from = user(r.i("from")).getIntValue("id"), to = user(r.i("to")).getIntValue("id");
            String content = r.s("content");
            if (blank(content)) throw new Fail("消息不能为空");
            String sendData = obj("type", "chat", "data", obj("content", content)).toJSONString();
            insert("chats", obj("from", from, "to", to, "content", content, "create_time", now()));
            enqueue(String.valueOf(to), String.valueOf(from), content, sendData);
            return obj("sendData", sendData);
        });

        // -------- IM relay
        on("/im/send", r -> {
            if (blank(r.s("from")) || blank(r.s("to"))) throw new Fail("缺少收发账号");
            return obj("msgId", enqueue(r.s("to"), r.s("from"), r.s("text"), r.s("userData")).getString("msgId"));
        });
        on("/im/poll", r -> {
            List<JSONObject> q = queues.remove(r.s("account"));
            return obj("messages", q == null ? new ArrayList<>() : q);
        });

        activityRoutes();
        otherRoutes();
    }

    private JSONObject like(int me, int who) {
        return first("likes", l -> l.getIntValue("user") == me && l.getIntValue("who") == who);
    }

    private int likeCount(int who) { return where("likes", l -> l.getIntValue("who") == who).size(); }

    private JSONObject act(int id) { return need("activities", id, "活动不存在或已删除"); }

    private JSONObject applyOf(int activity, int user) {
        return first("applies", p -> p.getIntValue("activity") == activity && p.getIntValue("user") == user);
    }

    private void activityRoutes() {
        on("/api/activity/getActivity", r -> {
            JSONObject a = act(r.i("activity.id"));
            a.put("view_count", a.getIntValue("view_count") + 1);
            return obj("activity", actOut(a, r.has("user.id") ? r.i("user.id") : null));
        });
        on("/api/activity/updateActivity", r -> {
            JSONObject a = act(r.i("activity.id"));
            for (String k : r.params.keySet()) {
                String f = k.startsWith("activity.") ? k.substring(9) : null;
                if (f == null || Arrays.asList("id", "user", "done", "frozen", "create_time").contains(f)) continue;
                a.put(f, Arrays.asList("number", "reward").contains(f) ? (Object) r.i(k) : "time".equals(f) ? time(r.s(k)) : r.s(k));
            }
            for (JSONObject p : where("applies", p -> p.getIntValue("activity") == a.getIntValue("id")))
                actNotice(p.getIntValue("user"), "update", a, a.getIntValue("user"), "活动信息已变更");
            return obj("activity", actOut(a, null));
        });
        on("/api/activity/getComments", r -> obj("comments", commentsOf("activity", r.i("activity.id"))));
        on("/api/activity/comment", r -> {
            JSONObject a = act(r.i("comment.activity"));
            int me = user(r.i("comment.user")).getIntValue("id");
            if (blank(r.s("comment.content"))) throw new Fail("评论内容不能为空");
            JSONObject c = insert("comments", obj("activity", a.getIntValue("id"), "user", me, "content", r.s("comment.content"),
                    "create_time", now()));
            if (a.getIntValue("user") != me) actNotice(a.getIntValue("user"), "comment", a, me, "你有一条新的评论");
            return obj("comment", withUser(c));
        });
        on("/api/activity/getApplies", r -> obj("applies", appliesOf(r.i("activity.id"))));
        on("/api/activity/isApplied", r -> obj("exist", applyOf(r.i("apply.activity"), r.i("apply.user")) != null));
        on("/api/activity/apply", r -> {
            JSONObject a = act(r.i("apply.activity"));
            int me = user(r.i("apply.user")).getIntValue("id");
            if (applyOf(a.getIntValue("id"), me) != null) throw new Fail("apply_exist");
            if (a.getIntValue("done") == 1) throw new Fail("活动已结束");
            if (a.getIntValue("user") == me) throw new Fail("不能报名自己发起的活动");
            JSONObject p = insert("applies", obj("activity", a.getIntValue("id"), "user", me, "selected", false, "create_time", now()));
            actNotice(a.getIntValue("user"), "apply", a, me, "报名参加了你的活动");
            return obj("apply", withUser(p));
        });
        on("/api/activity/cancelApply", r -> {
            JSONObject a = act(r.i("apply.activity"));
            JSONObject p = applyOf(a.getIntValue("id"), r.i("apply.user"));
            if (p == null) throw new Fail("尚未报名该活动");
            if (a.getIntValue("done") == 1) throw new Fail("活动已结束，不能取消报名");
            rows("applies").remove(p);
            actNotice(a.getIntValue("user"), "cancel", a, p.getIntValue("user"), "取消了活动报名");
            return obj("apply", withUser(p));
        });
        on("/api/activity/getUserActivities", r -> {
            int me = r.i("user.id");
            boolean done = r.b("done"), all = r.b("all");
            return obj("activities", actsOut(where("activities", a -> "activity".equals(a.getString("parent_type"))
                    && (a.getIntValue("user") == me || applyOf(a.getIntValue("id"), me) != null)
                    && (all || (a.getIntValue("done") == 1) == done)), me));
        });
        on("/api/activity/createActivity", r -> {
            JSONObject u = user(r.i("activity.user"));
            if (blank(r.s("activity.name"))) throw new Fail("请填写标题");
            String pt = blank(r.s("activity.parent_type")) ? "activity" : r.s("activity.parent_type");
            int number = r.i("activity.number", 1), reward = r.i("activity.reward", 0);
            String t = time(r.s("activity.time"));
            int cost = "activity".equals(pt) && reward > 0 ? reward * Math.max(number, 1) : 0;
            freeze(u, cost, "门票余额不足，无法发布该活动");
            JSONObject a = insert("activities", obj("user", u.getIntValue("id"), "parent_type", pt, "type", r.s("activity.type"),
                    "name", r.s("activity.name"), "description", r.s("activity.description"), "time", t == null ? now() : t,
                    "location", r.s("activity.location"), "city", r.s("activity.city"), "tags", r.s("activity.tags") == null ? "" : r.s("activity.tags"),
                    "reward", reward, "number", number, "reward_points", r.s("activity.reward_points"), "frozen", cost,
                    "done", 0, "view_count", 0, "imageFiles", new JSONArray(), "create_time", now()));
            return obj("activity", actOut(a, u.getIntValue("id")));
        });
        on("/api/activity/getIntrestedActivities", r -> {
            JSONObject u = user(r.i("user.id"));
            int me = u.getIntValue("id");
            JSONArray mine = u.getJSONArray("tags") == null ? new JSONArray() : u.getJSONArray("tags");
            List<JSONObject> list = actsOut(where("activities", a -> "activity".equals(a.getString("parent_type"))
                    && a.getIntValue("done") == 0 && a.getIntValue("user") != me), me);
            list.sort(Comparator.comparingInt((JSONObject a) -> -(int) tags(a.getString("tags")).stream().filter(mine::contains).count()));
            return obj("activities", list);
        });
        on("/api/activity/settleActivity", r -> {
            JSONObject a = act(r.i("activity.id"));
            if (a.getIntValue("done") == 1) throw new Fail("活动已结算");
            Set<Integer> chosen = new HashSet<>();
            for (String s : String.valueOf(r.s("user")).split(",")) if (s.trim().matches("\\d+")) chosen.add(Integer.valueOf(s.trim()));
            if (a.getIntValue("number") > 0 && chosen.size() > a.getIntValue("number")) throw new Fail("选中人数超过活动名额");
            JSONObject founder = byId("users", a.getIntValue("user"));
            int frozen = a.getIntValue("frozen");
            for (JSONObject p : where("applies", p -> p.getIntValue("activity") == a.getIntValue("id"))) {
                boolean sel = chosen.contains(p.getIntValue("user"));
                p.put("selected", sel);
                JSONObject who = byId("users", p.getIntValue("user"));
                if (sel && founder != null && who != null && frozen >= a.getIntValue("reward") && a.getIntValue("reward") > 0) {
                    release(founder, a.getIntValue("reward"), who);
                    frozen -= a.getIntValue("reward");
                }
                actNotice(p.getIntValue("user"), sel ? "done_selected" : "done_unselected", a, a.getIntValue("user"),
                        sel ? "你被选中参加[" + a.getString("name") + "]活动" : "很抱歉，[" + a.getString("name") + "]活动您将不能参加");
            }
            if (founder != null && frozen > 0) release(founder, frozen, null);
            a.put("frozen", 0);
            a.put("done", 1);
            return obj("activity", actOut(a, null));
        });
        on("/api/activity/cancelActivity", r -> {
            JSONObject a = act(r.i("activity"));
            int id = a.getIntValue("id");
            if (a.getIntValue("user") != r.i("user")) throw new Fail("只能删除自己发布的内容");
            JSONObject founder = byId("users", a.getIntValue("user"));
            if (founder != null && a.getIntValue("frozen") > 0) release(founder, a.getIntValue("frozen"), null);
            for (JSONObject p : where("applies", p -> p.getIntValue("activity") == id))
                systemNotice(p.getIntValue("user"), "活动取消", "您报名的活动[" + a.getString("name") + "]已被发起人取消。");
            rows("applies").removeIf(p -> p.getIntValue("activity") == id);
            rows("comments").removeIf(c -> c.getIntValue("activity") == id);
            rows("concerns").removeIf(c -> "activity".equals(c.getString("type")) && c.getIntValue("subjectId") == id);
            rows("activities").remove(a);
            return obj();
        });
        on("/api/activity/searchActivities", r -> {
            String kw = r.s("keyword") == null ? "" : r.s("keyword").trim();
            return obj("activities", actsOut(where("activities", a -> "activity".equals(a.getString("parent_type"))
                    && (a.getString("name") + "|" + a.getString("description") + "|" + a.getString("tags") + "|"
                    + a.getString("type") + "|" + a.getString("location")).contains(kw)), null));
        });

        // -------- gossip
        on("/api/gossip/addGossip", r -> {
            int me = user(r.i("gossip.user")).getIntValue("id");
            if (blank(r.s("gossip.content")) && blank(r.s("gossip.name"))) throw new Fail("请填写内容");
            return obj("gossip", gossipOut(insert("gossips", obj("user", me, "name", r.s("gossip.name"), "content", r.s("gossip.content"),
                    "time", now(), "view_count", 0, "imageFiles", new JSONArray())), me));
        });
        on("/api/gossip/getGossip", r -> {
            JSONObject g = need("gossips", r.i("gossip.id"), "内容不存在或已删除");
            g.put("view_count", g.getIntValue("view_count") + 1);
            return obj("gossip", gossipOut(g, r.has("user.id") ? r.i("user.id") : null));
        });
        on("/api/gossip/getComments", r -> obj("comments", commentsOf("gossip", r.i("gossip.id"))));
        on("/api/gossip/comment", r -> {
            JSONObject g = need("gossips", r.i("comment.gossip"), "内容不存在或已删除");
            int me = user(r.i("comment.user")).getIntValue("id");
            if (blank(r.s("comment.content"))) throw new Fail("评论内容不能为空");
            return obj("comment", withUser(insert("comments", obj("gossip", g.getIntValue("id"), "user", me,
                    "content", r.s("comment.content"), "create_time", now()))));
        });
        on("/api/gossip/deleteGossip", r -> {
            JSONObject g = need("gossips", r.i("gossip.id"), "内容不存在或已删除");
            int id = g.getIntValue("id");
            rows("comments").removeIf(c -> c.getIntValue("gossip") == id);
            rows("concerns").removeIf(c -> "gossip".equals(c.getString("type")) && c.getIntValue("subjectId") == id);
            rows("gossips").remove(g);
            return obj();
        });

        // -------- feed
        on("/api/seek/informationListV2", r -> {
            String pt = r.s("parent_type") == null ? "" : r.s("parent_type"), city = r.s("city");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject a : rows("activities")) {
                String apt = a.getString("parent_type");
                boolean isAct = "activity".equals(apt);
                if (!(pt.isEmpty() ? isAct : pt.equals(apt))) continue;
                if (isAct && !blank(city) && !blank(a.getString("city")) && !city.equals(a.getString("city"))) continue;
                String type = isAct ? (a.getIntValue("user") > 0 ? "grhd" : "gfhd") : apt;
                items.add(obj("type", type, "time", a.getString("create_time"), "id", a.getIntValue("id"), "object", actOut(a, null)));
            }
            if (pt.isEmpty() || pt.equals("gossip"))
                for (JSONObject g : rows("gossips"))
                    items.add(obj("type", "gossip", "time", g.getString("time"), "id", g.getIntValue("id"), "object", gossipOut(g, null)));
            if (pt.isEmpty())
                for (JSONObject x : rows("articles"))
                    items.add(obj("type", "article", "time", x.getString("time"), "id", x.getIntValue("id"), "object", x.clone()));
            newestFirst(items, "time");
            String last = r.s("last_time");
            int exclude = r.i("exclude", 0), size = r.i("size", 10), skipped = 0;
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject it : items) {
                int c = last == null ? -1 : it.getString("time").compareTo(last);
                if (c > 0 || (c == 0 && skipped++ < exclude)) continue;
                if (page.size() < size) page.add(it);
            }
            int next = exclude;
            if (!page.isEmpty()) {
                String lt = page.get(page.size() - 1).getString("time");
                next = (int) page.stream().filter(p -> lt.equals(p.getString("time"))).count() + (lt.equals(last) ? exclude : 0);
            }
            return obj("data", page, "exclude", next);
        });
    }

    private JSONObject invite(int id) { return need("invites", id, "邀约不存在"); }

    private JSONObject group(int id) {
        if (id < 0) {
            int owner = -id / 10;
            return obj("id", id, "user", owner, "name", -id % 10 == 1 ? "我的导师" : "我的学徒", "system", true,
                    "count", groupUsers(id).size());
        }
        JSONObject g = need("groups", id, "分组不存在");
        JSONObject o = (JSONObject) g.clone();
        o.put("count", groupUsers(id).size());
        return o;
    }

    private List<JSONObject> groupUsers(int id) {
        List<Integer> ids;
        if (id < 0) {
            int owner = -id / 10;
            boolean masters = -id % 10 == 1;
            ids = where("mentors", m -> m.getIntValue(masters ? "apprentice" : "master") == owner).stream()
                    .map(m -> m.getIntValue(masters ? "master" : "apprentice")).collect(Collectors.toList());
        } else {
            ids = where("groupUsers", x -> x.getIntValue("group") == id).stream().map(x -> x.getIntValue("user")).collect(Collectors.toList());
        }
        return ids.stream().map(this::userOut).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private List<JSONObject> sameField(int uid, String field) {
        String v = user(uid).getString(field);
        return blank(v) ? new ArrayList<>() : usersOut(where("users", u -> u.getIntValue("id") != uid
                && !u.getBooleanValue("official") && v.equals(u.getString(field))));
    }

    private static String callName(JSONObject u) {
        return u == null ? "有人" : u.getString("lastname") + ("女".equals(u.getString("sex")) ? "女士" : "先生");
    }

    private void otherRoutes() {
        // -------- invites
        on("/api/invite/createInvite", r -> {
            JSONObject from = user(r.i("invite.from")), to = user(r.i("invite.to"));
            if (from == to) throw new Fail("不能邀约自己");
            int reward = r.i("invite.reward", 0);
            if (reward < 1) throw new Fail("酬谢门票至少为1");
            String t = time(r.s("invite.time"));
            freeze(from, reward, "门票余额不足，请先充值");
            JSONObject inv = insert("invites", obj("from", from.getIntValue("id"), "to", to.getIntValue("id"), "reward", reward,
                    "location", r.s("invite.location"), "time", t, "description", r.s("invite.description"), "state", 0,
                    "create_time", now()));
            inviteNotice(to.getIntValue("id"), "invite", inv, "向您发起邀约");
            return obj("invite", inviteOut(inv));
        });
        on("/api/invite/updateInvite", r -> {
            JSONObject inv = invite(r.i("invite.id"));
            int op = r.i("operator"), from = inv.getIntValue("from"), to = inv.getIntValue("to");
            if (op != from && op != to) throw new Fail("无权修改该邀约");
            if (inv.getIntValue("state") != 0 && inv.getIntValue("state") != 1) throw new Fail("邀约已结束，不能修改");
            if (r.has("invite.location")) inv.put("location", r.s("invite.location"));
            if (r.has("invite.description")) inv.put("description", r.s("invite.description"));
            if (r.has("invite.time")) inv.put("time", time(r.s("invite.time")));
            inviteNotice(op == from ? to : from, "update", inv, "修改了邀约信息");
            return obj("invite", inviteOut(inv));
        });
        on("/api/invite/setInviteState", r -> {
            JSONObject inv = invite(r.i("invite.id"));
            int state = r.i("invite.state"), op = r.i("operator"), old = inv.getIntValue("state");
            int fromId = inv.getIntValue("from"), toId = inv.getIntValue("to");
            JSONObject from = byId("users", fromId);
            int reward = inv.getIntValue("reward");
            if (state == -2 && op == fromId && (old == 0 || old == 1)) {
                release(from, reward, null);
                inviteNotice(toId, "cancel", inv, "取消了邀约");
            } else if (state == -1 && op == toId && old == 0) {
                release(from, reward, null);
                inviteNotice(fromId, "reject", inv, "拒绝了您的邀约");
            } else if (state == 1 && op == toId && old == 0) {
                inviteNotice(fromId, "accept", inv, "接受了您的邀约");
            } else {
                throw new Fail("当前状态下不能进行该操作");
            }
            inv.put("state", state);
            return obj("invite", inviteOut(inv));
        });
        on("/api/invite/getInvite", r -> obj("invite", inviteOut(invite(r.i("invite.id")))));
        on("/api/invite/score", r -> {
            JSONObject inv = invite(r.i("invite.id"));
            int score = r.i("invite.score");
            if (score < 1 || score > 5) throw new Fail("评分应为1到5分");
            if (inv.getIntValue("state") < 1) throw new Fail("邀约尚未被接受，不能评分");
            inv.put("score", score);
            return obj("invite", inviteOut(inv));
        });
        on("/api/invite/getUserInvites", r -> {
            int me = r.i("user.id");
            return obj("invites", newestFirst(where("invites", i -> i.getIntValue("from") == me || i.getIntValue("to") == me), "create_time")
                    .stream().map(this::inviteOut).collect(Collectors.toList()));
        });
        on("/api/invite/getUserScore", r -> {
            int me = r.i("user.id");
            double avg = where("invites", i -> i.getIntValue("to") == me && i.containsKey("score")).stream()
                    .mapToInt(i -> i.getIntValue("score")).average().orElse(0);
            return obj("score", (float) (Math.round(avg * 10) / 10.0));
        });
        on("/api/invite/getInviteBroadcast", r -> {
            Integer from = r.has("from") ? r.i("from") : null, to = r.has("to") ? r.i("to") : null;
            List<JSONObject> list = newestFirst(where("invites", i -> (from == null || i.getIntValue("from") == from)
                    && (to == null || i.getIntValue("to") == to)), "create_time");
            if (list.isEmpty()) return obj("content", settings().getString("broadcast"));
            JSONObject i = list.get(0);
            return obj("content", callName(byId("users", i.getIntValue("from"))) + " 向 " + callName(byId("users", i.getIntValue("to")))
                    + " 发出了邀约，酬谢" + i.getIntValue("reward") + "门票");
        });

        // -------- mentors and groups
        on("/api/mentor/getIntrestedUsersList", r -> {
            List<JSONObject> us = where("users", u -> !u.getBooleanValue("official"));
            us.sort(Comparator.comparingInt((JSONObject u) -> -likeCount(u.getIntValue("id"))).thenComparingInt(u -> u.getIntValue("id")));
            return obj("users", usersOut(us));
        });
        on("/api/mentor/addMentor", r -> {
            int master = user(r.i("master")).getIntValue("id"), apprentice = user(r.i("apprentice")).getIntValue("id");
            if (master == apprentice) throw new Fail("不能和自己建立师徒关系");
            if (first("mentors", m -> m.getIntValue("master") == master && m.getIntValue("apprentice") == apprentice
                    || m.getIntValue("master") == apprentice && m.getIntValue("apprentice") == master) != null) throw new Fail("exist");
            return obj("mentor", insert("mentors", obj("master", master, "apprentice", apprentice, "create_time", now())));
        });
        on("/api/mentor/addCustomGroup", r -> {
            int me = user(r.i("group.user")).getIntValue("id");
            String name = r.s("group.name");
            if (blank(name)) throw new Fail("请填写分组名称");
            if (first("groups", g -> g.getIntValue("user") == me && name.trim().equals(g.getString("name"))) != null) throw new Fail("分组名称已存在");
            return obj("group", group(insert("groups", obj("user", me, "name", name.trim(), "create_time", now())).getIntValue("id")));
        });
        on("/api/mentor/getCustomGroups", r -> {
            int me = r.i("user.id");
            return obj("groups", where("groups", g -> g.getIntValue("user") == me).stream().map(g -> group(g.getIntValue("id")))
                    .collect(Collectors.toList()), "systemGroups", Arrays.asList(group(-(me * 10 + 1)), group(-(me * 10 + 2))));
        });
        on("/api/mentor/getCustomGroup", r -> obj("group", group(r.i("group.id"))));
        on("/api/mentor/getGroupUsersList", r -> { group(r.i("group.id")); return obj("users", groupUsers(r.i("group.id"))); });
        on("/api/mentor/addUserToGroup", r -> {
            int g = r.i("group.id"), u = user(r.i("user.id")).getIntValue("id");
            if (g < 0) throw new Fail("系统分组不能手动添加成员");
            group(g);
            if (first("groupUsers", x -> x.getIntValue("group") == g && x.getIntValue("user") == u) == null)
                insert("groupUsers", obj("group", g, "user", u));
            return obj("group", group(g));
        });
        on("/api/mentor/removeUserFromGroup", r -> {
            int g = r.i("group.id"), u = r.i("user.id");
            rows("groupUsers").removeIf(x -> x.getIntValue("group") == g && x.getIntValue("user") == u);
            return obj();
        });
        on("/api/mentor/updateGroup", r -> {
            if (r.i("group.id") < 0) throw new Fail("系统分组不能修改");
            JSONObject g = need("groups", r.i("group.id"), "分组不存在");
            if (blank(r.s("group.name"))) throw new Fail("请填写分组名称");
            g.put("name", r.s("group.name").trim());
            return obj("group", group(g.getIntValue("id")));
        });
        on("/api/mentor/deleteGroup", r -> {
            if (r.i("group.id") < 0) throw new Fail("系统分组不能删除");
            JSONObject g = need("groups", r.i("group.id"), "分组不存在");
            rows("groupUsers").removeIf(x -> x.getIntValue("group") == g.getIntValue("id"));
            rows("groups").remove(g);
            return obj();
        });
        on("/api/mentor/getCollegues", r -> obj("users", sameField(r.i("user.id"), "company")));
        on("/api/mentor/getSchoolmates", r -> obj("users", sameField(r.i("user.id"), "school")));

        // -------- orders and payment (the payment stand-in answers unpaid; nothing is credited here)
        on("/api/order/createOrder", r -> {
            int me = user(r.i("user.id")).getIntValue("id"), credit = r.i("credit");
            if (credit < 1) throw new Fail("请输入门票数");
            float fee = Math.round(credit * 100f / Math.max(1, config().getIntValue("chargeRate"))) / 100f;
            String serial = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (nextId++);
            return obj("order", insert("orders", obj("serial", serial, "user", me, "credit", credit, "total_fee", fee,
                    "paid", false, "create_time", now())));
        });
        on("/api/payment/testPingxx", r -> {
            String no = r.s("orderno");
            JSONObject o = first("orders", x -> x.getString("serial").equals(no));
            if (o == null) throw new Fail("订单不存在");
            String ch = r.s("channel");
            if (!"alipay".equals(ch) && !"wx".equals(ch)) throw new Fail("不支持的支付方式");
            JSONObject charge = obj("id", "ch_" + (nextId++), "object", "charge", "livemode", false, "paid", false,
                    "channel", ch, "order_no", no, "amount", r.i("amount"), "currency", "cny", "subject", "门票充值",
                    "body", o.getIntValue("credit") + "门票", "created", System.currentTimeMillis() / 1000, "credential", obj());
            o.put("charge", charge.getString("id"));
            return obj("json", charge);
        });

        // -------- search
        on("/api/search/getHotTags", r -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (JSONObject u : where("users", u -> !u.getBooleanValue("official"))) for (Object t : u.getJSONArray("tags") == null ? new JSONArray() : u.getJSONArray("tags")) n.merge((String) t, 1, Integer::sum);
            for (JSONObject a : rows("activities")) for (Object t : tags(a.getString("tags"))) n.merge((String) t, 1, Integer::sum);
            List<String> hot = n.keySet().stream().sorted(Comparator.comparingInt(k -> -n.get(k))).limit(10).collect(Collectors.toList());
            for (Object t : config().getJSONArray("defaultTags")) if (hot.size() < 10 && !hot.contains(t)) hot.add((String) t);
            return obj("tags", hot);
        });
        on("/api/search/searchByTag", r -> {
            String tag = r.s("tag") == null ? "" : r.s("tag").trim();
            if (tag.isEmpty()) return obj("users", new JSONArray());
            return obj("users", usersOut(where("users", u -> !u.getBooleanValue("official")
                    && (String.valueOf(u.getJSONArray("tags")).contains(tag) || (u.getString("lastname") + u.getString("name")
                    + "|" + u.getString("company") + "|" + u.getString("position") + "|" + u.getString("school")).contains(tag)))));
        });
    }
}
