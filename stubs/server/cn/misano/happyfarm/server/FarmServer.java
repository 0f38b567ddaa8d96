/*
 * Stand-in for the farm market's backend (no server comes with the app): every endpoint of
 * cn.misano.happyfarm.utils.conf as a form-encoded POST answering JSON {code, message, data}.
 * Code 100 is success; 101 means nothing found or refused; 110 means the input was wrong.
 * Its data lives in memory, seeded from stubs/server/farm-data.json.
 * Start it with the README's command; it listens on 127.0.0.1 (port 8080 unless given).
 */
package cn.misano.happyfarm.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FarmServer {

    public static final String DATA_FILE = "stubs/server/farm-data.json";
    private static final String ONLINE = "已上线";
    private static final String PENDING = "待商家确认";

    private final HttpServer http;
    private final String category;
    private final JsonArray users, shops, crops, orders, feedback;

    public static void main(String[] args) throws IOException {
        FarmServer server = new FarmServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, DATA_FILE);
        System.out.println("Farm stand-in server at " + server.baseUrl());
    }

    public FarmServer(int port, String dataFile) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        category = seed.get("category").getAsString();
        users = seed.getAsJsonArray("users");
        shops = seed.getAsJsonArray("shops");
        crops = seed.getAsJsonArray("crops");
        orders = seed.getAsJsonArray("orders");
        feedback = seed.getAsJsonArray("feedback");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/happyfarm/", this::handle);
        http.start();
    }

    /** The value for the app's happyfarm.server setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/happyfarm/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String body;
        try {
            JsonObject answer;
            synchronized (this) {
                answer = answer(endpoint, form(exchange.getRequestBody()));
            }
            if (answer == null) {
                status = 404;
                body = "no such endpoint: " + endpoint;
            } else {
                body = answer.toString();
            }
        } catch (RuntimeException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
            }
        }
        return params;
    }

    private JsonObject answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "login": {
                JsonObject user = first(users, "phone", p.get("phone"));
                if (user == null) {
                    return answer(101, "该手机号还没有注册", null);
                }
                if (!text(user, "pwd").equals(p.get("pwd"))) {
                    return answer(101, "密码错误，请重新输入", null);
                }
                JsonObject data = user.deepCopy();
                data.remove("pwd");
                return answer(100, "登录成功", data);
            }
            case "registe": {
                String phone = p.getOrDefault("phone", "");
                if (phone.isEmpty() || p.getOrDefault("pwd", "").isEmpty()) {
                    return answer(110, "请输入手机号和密码", null);
                }
                if (first(users, "phone", phone) != null) {
                    return answer(101, "该手机号已经注册", null);
                }
                String name = p.getOrDefault("xingming", "");
                JsonObject user = new JsonObject();
                user.addProperty("id", nextId(users));
                user.addProperty("phone", phone);
                user.addProperty("pwd", p.get("pwd"));
                user.addProperty("uname", name.isEmpty() ? phone : name);
                user.addProperty("xingming", name);
                user.addProperty("address", p.getOrDefault("address", ""));
                users.add(user);
                return answer(100, "注册成功，请登录", null);
            }
            case "findshopbyuserid":
                return one(first(shops, "userid", p.get("userid")), "您还没有开通店铺");
            case "findShopByID":
                return one(first(shops, "id", p.get("shopid")), "没有找到该商家");
            case "findShopAll": {
                List<JsonObject> found = matching(shops, "guanli", p.get("guanli"));
                // 所在地区（location 含商家地区）的商家排在前面
                final String location = p.getOrDefault("location", "");
                Collections.sort(found, Comparator.comparing((JsonObject shop) -> !location.contains(text(shop, "diqu"))));
                return list(found, "附近的商家", "附近还没有商家");
            }
            case "souShop": {
                String leibie = p.getOrDefault("leibie", "");
                if (leibie.isEmpty()) {
                    return answer(110, "输入错误", null);
                }
                List<JsonObject> found = matching(shops, "guanli", ONLINE);
                found.retainAll(matching(shops, "leibie", leibie));
                return list(found, leibie, "暂时没有该类型的商家");
            }
            case "souInput": {
                String input = p.getOrDefault("input", "");
                if (input.isEmpty()) {
                    return answer(110, "请输入要搜索的商家", null);
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject shop : matching(shops, "guanli", ONLINE)) {
                    if (text(shop, "mingcheng").contains(input) || text(shop, "zhuyyewu").contains(input)) {
                        found.add(shop);
                    }
                }
                return list(found, "“" + input + "”的搜索结果", "没有找到“" + input + "”相关的商家");
            }
            case "findCategory": {
                JsonObject row = new JsonObject();
                row.addProperty("category", category);
                JsonArray data = new JsonArray();
                data.add(row);
                return answer(100, "查询成功", data);
            }
            case "findCropsTuijian": {
                List<JsonObject> found = matching(crops, null, null);
                Collections.sort(found, Comparator.comparing((JsonObject crop) -> -crop.get("xiaoliang").getAsInt()));
                return list(found.subList(0, Math.min(6, found.size())), "为您推荐", "暂无推荐");
            }
            case "findCropsByLeibie": {
                String leibie = p.getOrDefault("leibie", "");
                return list(matching(crops, "leibie", leibie), leibie, "暂时没有" + leibie + "类的农作物");
            }
            case "findCropsByBiaoti": {
                String input = p.getOrDefault("input", "");
                if (input.isEmpty()) {
                    return answer(110, "请输入要搜索的农作物", null);
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject crop : matching(crops, null, null)) {
                    if (text(crop, "biaoti").contains(input)) {
                        found.add(crop);
                    }
                }
                return list(found, "“" + input + "”的搜索结果", "没有找到“" + input + "”相关的农作物");
            }
            case "findCropsByShopID":
                return list(matching(crops, "shopid", p.get("shopid")), "店铺农作物", "该店铺还没有农作物");
            case "zhifuOrder": {
                JsonObject crop = first(crops, "id", p.get("cropsid"));
                if (crop == null) {
                    return answer(101, "该农作物已下架", null);
                }
                if (first(users, "id", p.get("userid")) == null || Integer.parseInt(p.getOrDefault("zhifusum", "0")) < 1) {
                    return answer(110, "订单信息有误", null);
                }
                JsonObject order = new JsonObject();
                order.addProperty("id", nextId(orders));
                for (Map.Entry<String, String> field : p.entrySet()) {
                    order.addProperty(field.getKey(), field.getValue());
                }
                orders.add(order);
                return answer(100, "下单成功", order);
            }
            case "findOrderByUserID":
                return list(newestFirst(matching(orders, "userid", p.get("userid"))), "我的订单", "您还没有订单");
            case "deleteOrderByID": {
                JsonObject order = owned(orders, p);
                if (order == null || !PENDING.equals(text(order, "zhuangtai"))) {
                    return answer(101, "该订单不能取消", null);
                }
                orders.remove(order);
                return answer(100, "订单已取消", array(newestFirst(matching(orders, "userid", p.get("userid")))));
            }
            case "findFeedbank":
                return list(newestFirst(matching(feedback, "userid", p.get("userid"))), "我的反馈", "您还没有反馈");
            case "insertFeedback": {
                if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) {
                    return answer(110, "请填写反馈标题和内容", null);
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("id", nextId(feedback));
                for (String key : new String[]{"userid", "title", "content", "phone", "email", "uname"}) {
                    entry.addProperty(key, p.get(key));
                }
                entry.addProperty("tjtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                entry.addProperty("zhuangtai", "待处理");
                entry.addProperty("chulijieguo", "");
                feedback.add(entry);
                return answer(100, "反馈成功，感谢您的建议", array(newestFirst(matching(feedback, "userid", p.get("userid")))));
            }
            case "deleteFeedbankByid": {
                JsonObject entry = owned(feedback, p);
                if (entry == null) {
                    return answer(101, "没有找到该反馈", null);
                }
                feedback.remove(entry);
                return answer(100, "删除成功", array(newestFirst(matching(feedback, "userid", p.get("userid")))));
            }
            default:
                return null;
        }
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject one(JsonObject found, String noneMessage) {
        return found == null ? answer(101, noneMessage, null) : answer(100, "查询成功", found);
    }

    private static JsonObject list(List<JsonObject> found, String title, String noneMessage) {
        return found.isEmpty() ? answer(101, noneMessage, null) : answer(100, title + "（共" + found.size() + "条）", array(found));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The rows whose key has the given value (compared as text); all rows when key is null. */
    private static List<JsonObject> matching(JsonArray rows, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : rows) {
            if (key == null || text(row.getAsJsonObject(), key).equals(value)) {
                found.add(row.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject first(JsonArray rows, String key, String value) {
        List<JsonObject> found = matching(rows, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The row with the request's id, if it belongs to the request's user. */
    private static JsonObject owned(JsonArray rows, Map<String, String> p) {
        JsonObject row = first(rows, "id", p.get("id"));
        return row != null && text(row, "userid").equals(p.get("userid")) ? row : null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static int nextId(JsonArray rows) {
        int max = 0;
        for (JsonElement row : rows) {
            max = Math.max(max, row.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }
}
