// Stand-in for the app's backend server: the state it keeps in memory (started from /backend.json)
// and the handlers of the endpoints the app calls. BackendServer does the HTTP side.
package com.selbero.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Backend {

    /** A refused request, answered with this non-zero code and error_message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int REFUSED = 1, BAD_PARAM = 2, NO_LOGIN = 3, NOT_FOUND = 4, BAD_CODE = 5;

    private static final List<String> UNFINISHED = Arrays.asList("WaitingConfirm", "WaitingPerambulate", "Perambulating");
    private static final List<String> ENDED = Arrays.asList("Cancelled", "Complete", "Failured");
    private static final List<String> CHANGEABLE = Arrays.asList("O", "W", "A");
    private static final String[] PARTS = {"BASE", "KM", "MIN"};
    private static final String[] REPAIR_LISTS = {"maintainItems", "repairItems", "partReplacementItems"};
    private static final double NEARBY_KM = 10;
    private static final int[] PALETTE = {0x3F7FD2, 0xE0703A, 0x4CAF50, 0x9C5BD6, 0xD64B5B, 0x2AA8A0, 0xC9A227, 0x6D7B8D};

    private final Random random = new Random();
    private boolean paymentsEnabled;
    private long nextId;
    private long carModelsVersion;
    private JsonObject services, prices, dicts;
    private JsonArray brands;
    private final Map<Long, JsonObject> users = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> perambulators = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> insurers = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> factories = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> notices = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> cars = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> images = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> comments = new LinkedHashMap<Long, JsonObject>();
    /** model id -> {model, sub-brand, brand} */
    private final Map<Long, JsonObject[]> models = new HashMap<Long, JsonObject[]>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    /** "orderId:service" -> quantities {base, km, min} of the last estimate */
    private final Map<String, double[]> estimates = new HashMap<String, double[]>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> fileTypes = new HashMap<String, String>();

    Backend() {
        reset();
    }

    synchronized void setPaymentsEnabled(boolean enabled) {
        paymentsEnabled = enabled;
    }

    synchronized String codeFor(String mobile) {
        return lastCodes.get(mobile);
    }

    synchronized byte[] fileData(String name) {
        return files.get(name);
    }

    synchronized String fileType(String name) {
        return fileTypes.get(name);
    }

    synchronized void reset() {
        JsonObject seed;
        InputStream in = Backend.class.getResourceAsStream("/backend.json");
        if (in == null) {
            throw new IllegalStateException("/backend.json is not on the class path");
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            seed = JsonParser.parseReader(reader).getAsJsonObject();
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<?, ?> map : Arrays.asList(users, perambulators, insurers, factories, notices, cars, orders,
                images, comments, models, codes, lastCodes, tokens, estimates, files, fileTypes)) {
            map.clear();
        }
        nextId = 5000;
        carModelsVersion = seed.get("car_models_version").getAsLong();
        services = seed.getAsJsonObject("services");
        prices = seed.getAsJsonObject("prices");
        brands = seed.getAsJsonArray("brands");
        for (JsonElement b : brands) {
            JsonObject brand = b.getAsJsonObject();
            brand.addProperty("logo_url", picture("brand", l(brand, "id")));
            for (JsonElement sb : brand.getAsJsonArray("sub_brands")) {
                for (JsonElement m : sb.getAsJsonObject().getAsJsonArray("models")) {
                    JsonObject model = m.getAsJsonObject();
                    model.addProperty("brand_id", l(brand, "id"));
                    model.addProperty("brand_name", s(brand, "name_cn"));
                    models.put(l(model, "id"), new JsonObject[]{model, sb.getAsJsonObject(), brand});
                }
            }
        }
        dicts = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("dicts").entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement pair : e.getValue().getAsJsonArray()) {
                JsonObject row = new JsonObject();
                row.addProperty("id", pair.getAsJsonArray().get(0).getAsString());
                row.addProperty("PK_ID", pair.getAsJsonArray().get(0).getAsString());
                row.addProperty("domain_", e.getKey());
                row.addProperty("name_", pair.getAsJsonArray().get(1).getAsString());
                row.addProperty("desc_", "");
                row.addProperty("ext_s1", "");
                row.addProperty("ext_s2", "");
                rows.add(row);
            }
            dicts.add(e.getKey(), rows);
        }
        index(seed, "perambulators", perambulators);
        for (JsonObject pb : perambulators.values()) {
            pb.addProperty("header_image_url", picture("pb", l(pb, "id")));
        }
        index(seed, "factories", factories);
        for (JsonObject f : factories.values()) {
            f.addProperty("logo_url", picture("factory", l(f, "id")));
        }
        index(seed, "insurers", insurers);
        index(seed, "notices", notices);
        index(seed, "users", users);
        index(seed, "cars", cars);
        index(seed, "comments", comments);
        index(seed, "orders", orders);
        for (JsonObject o : orders.values()) {
            if (!o.has("service_type")) {
                o.addProperty("service_type", "None");
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : arr(o, "orderItems")) {
                JsonObject seedItem = e.getAsJsonObject();
                JsonObject item = newItem(o, s(seedItem, "item_code"), l(seedItem, "id"));
                for (Map.Entry<String, JsonElement> f : seedItem.entrySet()) {
                    if (!f.getKey().equals("km") && !f.getKey().equals("min")) {
                        item.add(f.getKey(), f.getValue());
                    }
                }
                priceItem(item, new double[]{1, d(seedItem, "km"), d(seedItem, "min")});
                items.add(item);
            }
            o.add("orderItems", items);
            JsonObject rep = o.getAsJsonObject("repairOrder");
            if (rep != null) {
                rep.addProperty("order_id", l(o, "id"));
                rep.addProperty("car_id", l(o, "car_id"));
                for (String list : REPAIR_LISTS) {
                    JsonArray rows = new JsonArray();
                    for (JsonElement e : arr(rep, list)) {
                        JsonArray row = e.getAsJsonArray();
                        JsonObject it = new JsonObject();
                        it.addProperty("id", nextId++);
                        it.addProperty("repair_order_id", l(rep, "id"));
                        it.addProperty("order_id", l(o, "id"));
                        it.addProperty("item_type", list);
                        it.addProperty("item_name", row.get(0).getAsString());
                        it.addProperty("quantity", row.get(1).getAsDouble());
                        it.addProperty("amount", row.get(2).getAsDouble());
                        it.addProperty("insured_flag", row.get(3).getAsString());
                        rows.add(it);
                    }
                    rep.add(list, rows);
                }
            }
        }
    }

    private static void index(JsonObject seed, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(l(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
    }

    /** Answers one POST: the envelope {code, error_message, content}, or null for an unknown path. */
    synchronized JsonObject handle(String path, BackendServer.Req r) {
        JsonObject answer = new JsonObject();
        try {
            JsonObject content = dispatch(path, r);
            if (content == null) {
                return null;
            }
            answer.addProperty("code", 0);
            answer.add("content", content);
        } catch (Fail f) {
            answer.addProperty("code", f.code);
            answer.addProperty("error_message", f.getMessage());
        }
        return answer;
    }

    private JsonObject dispatch(String path, BackendServer.Req r) {
        switch (path) {
            case "/api/user/fetch_mobile_code": return fetchCode(r);
            case "/api/user/login": return login(r);
            case "/api/user/upload_header_image": return uploadAvatar(r);
            case "/api/user/update_appellation": return updateGender(r);
            case "/api/user/update_phone": return updatePhone(r);
            case "/api/user/update_name": return updateUser(r, "name", "name");
            case "/api/user/update_id_number": return updateUser(r, "id_number", "id_number");
            case "/api/user/update_car_number": return updateUser(r, "car_number", "car_number");
            case "/api/user/update_car_frame_number": return updateUser(r, "car_frame_number", "car_frame_number");
            case "/api/user/update_push_alias": return updateUser(r, "alias", "push_alias");
            case "/api/perambulator/find_all_by_location": return nearby(r);
            case "/api/order/create": return createOrder(r, false);
            case "/api/order/create_with_perambulator": return createOrder(r, true);
            case "/api/order/cancel": return cancelOrder(r);
            case "/api/order/complete": return completeOrder(r);
            case "/api/order/change_service_type": return changeServiceType(r);
            case "/api/order/detail.action": return orderDetail(r);
            case "/api/order/upload_image": return uploadImage(r);
            case "/api/order/remove_image": return removeImage(r);
            case "/api/order/find_all_by_user": return userOrders(r, false);
            case "/api/order/check_user_unfinished_orders": return userOrders(r, true);
            case "/api/notice/list": return noticeList(r);
            case "/api/notice/detail": return noticeDetail(r);
            case "/system/user/tokenStatus.action": return tokenStatus(r);
            case "/system/dict/appItems.action": return dicts.deepCopy();
            case "/e4s/car/myCars.action": return myCars(r);
            case "/e4s/car/addMyCar.action": return saveCar(r, false);
            case "/e4s/car/updateMyCar.action": return saveCar(r, true);
            case "/e4s/company/insuranceList.action": return insuranceList(r);
            case "/e4s/carModel/load.action": return carModels(r);
            case "/e4s/company/serviceCenterList.action": return factoryList(r);
            case "/e4s/company/getServiceCenterDetail4App.action": return factoryDetail(r);
            case "/biz/perambulator/get.action": return perambulator(r);
            case "/biz/orderItem/orderService.action": return orderService(r, false);
            case "/biz/orderItem/updateService.action": return orderService(r, true);
            case "/biz/orderItem/cancelService.action": return cancelService(r);
            case "/biz/orderItem/servicePrecharging.action": return estimate(r);
            case "/biz/orderItem/queryServiceDetail.action": return serviceDetail(r);
            case "/e4s/comment/list.action": return commentList(r);
            case "/e4s/comment/create.action": return createComment(r);
            case "/biz/order/pay.action": return pay(r);
            case "/e4s/repairOrder/getDetail.action": return repairDetail(r);
            default: return null;
        }
    }

    // ---- users

    private JsonObject fetchCode(BackendServer.Req r) {
        req(r, "appellation");
        String phone = phone(r);
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": code " + code);
        return new JsonObject();
    }

    private JsonObject login(BackendServer.Req r) {
        String phone = req(r, "phone");
        String code = opt(r, "code");
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fail(BAD_CODE, "验证码错误");
        }
        codes.remove(phone);
        JsonObject u = userByPhone(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", nextId++);
            u.addProperty("phone", phone);
            u.addProperty("gender", "None");
            for (String k : new String[]{"appellation", "name", "id_number", "insurance_number", "car_number",
                    "car_frame_number", "header_image_url"}) {
                u.addProperty(k, "");
            }
            users.put(l(u, "id"), u);
        }
        if (opt(r, "appellation") != null) {
            u.addProperty("appellation", opt(r, "appellation"));
        }
        u.addProperty("push_alias", opt(r, "push_alias"));
        u.addProperty("platform", opt(r, "platform"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, l(u, "id"));
        JsonObject c = obj("user", userJson(r, u));
        c.addProperty("user.authToken", token);
        return c;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (phone.equals(s(u, "phone"))) {
                return u;
            }
        }
        return null;
    }

    private static String phone(BackendServer.Req r) {
        String phone = req(r, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(BAD_PARAM, "手机号格式不正确");
        }
        return phone;
    }

    /** The user of the token sent; user_id, when sent, must be that user. */
    private JsonObject user(BackendServer.Req r) {
        String token = opt(r, "user.authToken");
        Long id = token == null ? null : tokens.get(token);
        if (id == null || !users.containsKey(id)) {
            throw new Fail(NO_LOGIN, "登录已失效，请重新登录");
        }
        JsonObject u = users.get(id);
        String userId = opt(r, "user_id");
        if (userId != null && !userId.equals(String.valueOf(id))) {
            throw new Fail(REFUSED, "无权操作其他用户");
        }
        return u;
    }

    private static JsonObject userJson(BackendServer.Req r, JsonObject u) {
        JsonObject j = u.deepCopy();
        j.remove("push_alias");
        j.remove("platform");
        j.addProperty("header_image_url", abs(r, s(u, "header_image_url")));
        return j;
    }

    private JsonObject uploadAvatar(BackendServer.Req r) {
        JsonObject u = find(users, reqLong(r, "user_id"), "用户");
        u.addProperty("header_image_url", store(r, "avatar"));
        return obj("header_image_url", new JsonPrimitive(abs(r, s(u, "header_image_url"))));
    }

    private JsonObject updateGender(BackendServer.Req r) {
        JsonObject u = user(r);
        String gender = req(r, "gender");
        if (!Arrays.asList("Male", "Female", "None").contains(gender)) {
            throw new Fail(BAD_PARAM, "性别取值错误");
        }
        u.addProperty("gender", gender);
        if (opt(r, "appellation") != null) {
            u.addProperty("appellation", opt(r, "appellation"));
        }
        return obj("user", userJson(r, u));
    }

    private JsonObject updatePhone(BackendServer.Req r) {
        JsonObject u = user(r);
        String phone = phone(r);
        JsonObject other = userByPhone(phone);
        if (other != null && other != u) {
            throw new Fail(REFUSED, "该手机号已被其他用户使用");
        }
        u.addProperty("phone", phone);
        return obj("user", userJson(r, u));
    }

    private JsonObject updateUser(BackendServer.Req r, String key, String field) {
        JsonObject u = user(r);
        u.addProperty(field, req(r, key));
        return obj("user", userJson(r, u));
    }

    private JsonObject tokenStatus(BackendServer.Req r) {
        String token = opt(r, "user.authToken");
        boolean valid = token != null && tokens.containsKey(token);
        JsonObject c = new JsonObject();
        c.addProperty("status", valid ? "0" : "1");
        c.addProperty("message", valid ? "有效" : "登录已失效，请重新登录");
        return c;
    }

    // ---- surveyors

    private JsonObject nearby(BackendServer.Req r) {
        final double lat = reqDouble(r, "latitude");
        final double lon = reqDouble(r, "longitude");
        List<JsonObject> near = new ArrayList<JsonObject>();
        for (JsonObject pb : perambulators.values()) {
            if (km(lat, lon, d(pb, "latitude"), d(pb, "longitude")) <= NEARBY_KM) {
                near.add(pb);
            }
        }
        Collections.sort(near, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(km(lat, lon, d(a, "latitude"), d(a, "longitude")),
                        km(lat, lon, d(b, "latitude"), d(b, "longitude")));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject pb : near) {
            list.add(pbJson(r, pb));
        }
        return obj("perambulators", list);
    }

    private JsonObject perambulator(BackendServer.Req r) {
        user(r);
        return pbJson(r, find(perambulators, reqLong(r, "id"), "查勘员"));
    }

    private static JsonObject pbJson(BackendServer.Req r, JsonObject pb) {
        JsonObject j = pb.deepCopy();
        j.addProperty("header_image_url", abs(r, s(pb, "header_image_url")));
        return j;
    }

    // ---- orders

    private JsonObject createOrder(BackendServer.Req r, boolean withPerambulator) {
        JsonObject u = user(r);
        long userId = l(u, "id");
        double lat = reqDouble(r, "latitude");
        double lon = reqDouble(r, "longitude");
        String location = req(r, "location");
        String type = req(r, "order.order_type");
        if (!"S".equals(type) && !"R".equals(type)) {
            throw new Fail(BAD_PARAM, "订单类型错误");
        }
        for (JsonObject o : orders.values()) {
            if (l(o, "user_id") == userId && UNFINISHED.contains(s(o, "state"))) {
                throw new Fail(REFUSED, "您有报案单未处理，请先处理");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("user_id", userId);
        o.addProperty("order_type", type);
        o.addProperty("state", "WaitingConfirm");
        o.addProperty("service_type", "None");
        o.addProperty("location", location);
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lon);
        o.addProperty("create_datetime", System.currentTimeMillis());
        if (withPerambulator) {
            o.addProperty("perambulator_id", l(find(perambulators, reqLong(r, "perambulator_id"), "查勘员"), "id"));
        }
        long carId = optLong(r, "order.car_id");
        // 指定查勘员下单时界面不选车
        if ("R".equals(type) && carId == 0 && !withPerambulator) {
            throw new Fail(BAD_PARAM, "请选择车辆");
        }
        if (carId != 0) {
            o.addProperty("car_id", l(ownCar(u, carId), "id"));
        }
        if ("S".equals(type)) {
            String questions = req(r, "order.rescue_question_code");
            for (String q : questions.split(",")) {
                if (!hasDictId("RESCUE_QUESTION", q.trim())) {
                    throw new Fail(BAD_PARAM, "救援问题不存在：" + q);
                }
            }
            o.addProperty("rescue_question_code", questions);
        }
        JsonArray items = arr(o, "orderItems");
        for (int i = 0; i < 10 && "R".equals(type); i++) {
            String code = opt(r, "orderItems[" + i + "].item_code");
            if (code != null) {
                service(code);
                if (itemOf(o, code) != null) {
                    throw new Fail(BAD_PARAM, "服务重复：" + code);
                }
                items.add(newItem(o, code, nextId++));
            }
        }
        orders.put(l(o, "id"), o);
        return obj("order", orderJson(r, o));
    }

    private boolean hasDictId(String domain, String id) {
        for (JsonElement row : dicts.getAsJsonArray(domain)) {
            if (id.equals(s(row.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject ownOrder(JsonObject u, long id) {
        JsonObject o = orders.get(id);
        if (o == null || l(o, "user_id") != l(u, "id")) {
            throw new Fail(NOT_FOUND, "订单不存在");
        }
        return o;
    }

    private JsonObject cancelOrder(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order_id"));
        if (!UNFINISHED.contains(s(o, "state")) && !"Failured".equals(s(o, "state"))) {
            throw new Fail(REFUSED, "订单当前状态不能取消");
        }
        o.addProperty("state", "Cancelled");
        return obj("order", orderJson(r, o));
    }

    private JsonObject completeOrder(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order_id"));
        if (!"Perambulated".equals(s(o, "state")) || arr(o, "orderItems").size() > 0) {
            throw new Fail(REFUSED, "订单当前状态不能完成");
        }
        o.addProperty("state", "Complete");
        return obj("order", orderJson(r, o));
    }

    private JsonObject changeServiceType(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order_id"));
        String type = req(r, "service_type");
        if (!Arrays.asList("None", "Special", "Proxy").contains(type)) {
            throw new Fail(BAD_PARAM, "服务类型错误");
        }
        o.addProperty("service_type", type);
        return obj("order", orderJson(r, o));
    }

    private JsonObject orderDetail(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order_id"));
        JsonArray list = new JsonArray();
        for (JsonObject img : images.values()) {
            if (l(img, "order_id") == l(o, "id")) {
                list.add(imageJson(r, img));
            }
        }
        JsonObject c = obj("order", orderJson(r, o));
        c.add("images", list);
        return c;
    }

    private JsonObject userOrders(BackendServer.Req r, boolean unfinishedOnly) {
        JsonObject u = user(r);
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject o : orders.values()) {
            if (l(o, "user_id") == l(u, "id") && (!unfinishedOnly || UNFINISHED.contains(s(o, "state")))) {
                mine.add(o);
            }
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "create_datetime"), l(a, "create_datetime"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject o : mine) {
            list.add(orderJson(r, o));
        }
        return obj("orders", list);
    }

    private JsonObject orderJson(BackendServer.Req r, JsonObject o) {
        JsonObject j = o.deepCopy();
        j.addProperty("display_id", s(o, "order_type")
                + new SimpleDateFormat("yyyyMMdd").format(new Date(l(o, "create_datetime")))
                + String.format(Locale.US, "%05d", l(o, "id")));
        JsonObject pb = perambulators.get(l(o, "perambulator_id"));
        if (pb != null) {
            j.add("perambulator", pbJson(r, pb));
        }
        JsonObject car = cars.get(l(o, "car_id"));
        if (car != null) {
            JsonObject carModel = carModelJson(car);
            j.add("car", carModel);
            j.addProperty("model_name", s(carModel, "model_name"));
        }
        double due = 0, paid = 0;
        for (JsonElement e : arr(o, "orderItems")) {
            String status = s(e.getAsJsonObject(), "status");
            if ("P".equals(status)) {
                due += d(e.getAsJsonObject(), "payment_amount");
            } else if ("C".equals(status) || "F".equals(status)) {
                paid += d(e.getAsJsonObject(), "payment_amount");
            }
        }
        j.addProperty("payment_amount", round2(due));
        j.addProperty("amount", round2(paid));
        if (o.has("repairOrder")) {
            j.add("repairOrder", repairJson(r, o));
        }
        return j;
    }

    /** Complete once every service and the repair are finished (rated). */
    private static void settle(JsonObject o) {
        if (!"WaitingComplete".equals(s(o, "state"))) {
            return;
        }
        for (JsonElement e : arr(o, "orderItems")) {
            if (!"F".equals(s(e.getAsJsonObject(), "status"))) {
                return;
            }
        }
        JsonObject rep = o.getAsJsonObject("repairOrder");
        if (rep == null || "F".equals(s(rep, "status"))) {
            o.addProperty("state", "Complete");
        }
    }

    private JsonObject pay(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order.id"));
        if (!"Payable".equals(s(o, "state"))) {
            throw new Fail(REFUSED, "订单当前状态不能支付");
        }
        JsonObject view = orderJson(r, o);
        double due = d(view, "payment_amount");
        JsonObject rep = o.getAsJsonObject("repairOrder");
        if (rep != null && "P".equals(s(rep, "status"))) {
            due += d(view.getAsJsonObject("repairOrder"), "payment_amount");
        }
        String state = "Failured";
        if (paymentsEnabled) {
            for (JsonElement e : arr(o, "orderItems")) {
                if ("P".equals(s(e.getAsJsonObject(), "status"))) {
                    e.getAsJsonObject().addProperty("status", "C");
                }
            }
            if (rep != null && "P".equals(s(rep, "status"))) {
                rep.addProperty("status", "M");
            }
            o.addProperty("state", "WaitingComplete");
            settle(o);
            state = s(o, "state");
        }
        JsonObject c = new JsonObject();
        c.addProperty("state", state);
        c.addProperty("payment_amount", round2(due));
        return c;
    }

    // ---- order pictures

    private JsonObject uploadImage(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order_id"));
        JsonObject img = new JsonObject();
        img.addProperty("url", store(r, "order"));
        img.addProperty("id", nextId++);
        img.addProperty("order_id", l(o, "id"));
        img.addProperty("create_datetime", System.currentTimeMillis());
        images.put(l(img, "id"), img);
        return obj("image", imageJson(r, img));
    }

    private JsonObject removeImage(BackendServer.Req r) {
        JsonObject u = user(r);
        JsonObject img = images.get(reqLong(r, "image_id"));
        if (img == null) {
            throw new Fail(NOT_FOUND, "照片不存在");
        }
        ownOrder(u, l(img, "order_id"));
        images.remove(l(img, "id"));
        String name = s(img, "url").substring("/files/".length());
        files.remove(name);
        fileTypes.remove(name);
        return new JsonObject();
    }

    private static JsonObject imageJson(BackendServer.Req r, JsonObject img) {
        JsonObject j = img.deepCopy();
        j.addProperty("url", abs(r, s(img, "url")));
        return j;
    }

    /** Keeps the uploaded part "image" and answers the path it is served at. */
    private String store(BackendServer.Req r, String prefix) {
        byte[] data = r.files.get("image");
        if (data == null || data.length == 0) {
            throw new Fail(BAD_PARAM, "缺少图片");
        }
        String type = r.types.get("image");
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            type = "image/jpeg";
        } else if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            type = "image/png";
        }
        String name = prefix + "_" + (nextId++) + ("image/jpeg".equals(type) ? ".jpg" : ".png");
        files.put(name, data);
        fileTypes.put(name, type);
        return "/files/" + name;
    }

    /** A placeholder picture for the starting data: one solid square per thing. */
    private String picture(String kind, long id) {
        String name = kind + "_" + id + ".png";
        files.put(name, png(PALETTE[(int) ((id + kind.length()) % PALETTE.length)]));
        fileTypes.put(name, "image/png");
        return "/files/" + name;
    }

    private static byte[] png(int rgb) {
        try {
            int size = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write(rgb >> 16);
                    raw.write(rgb >> 8);
                    raw.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(zipped);
            z.write(raw.toByteArray());
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes("ISO-8859-1");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    // ---- services (order items)

    private JsonObject service(String code) {
        JsonObject svc = code == null ? null : services.getAsJsonObject(code);
        if (svc == null) {
            throw new Fail(BAD_PARAM, "服务类型错误：" + code);
        }
        return svc;
    }

    private JsonObject newItem(JsonObject o, String code, long id) {
        JsonObject svc = service(code);
        JsonObject i = new JsonObject();
        i.addProperty("id", id);
        i.addProperty("order_id", l(o, "id"));
        i.addProperty("item_code", code);
        i.addProperty("item_id", l(svc, "item_id"));
        i.addProperty("item_name", s(svc, "name"));
        i.addProperty("unit", "次");
        i.addProperty("quantity", 1);
        i.addProperty("status", "O");
        i.addProperty("supplier_id", 0);
        i.addProperty("company_id", 0);
        i.addProperty("ext_s1", s(o, "location"));
        i.addProperty("ext_s2", "");
        i.addProperty("ext_n1", d(o, "longitude"));
        i.addProperty("ext_n2", 0);
        i.addProperty("ext_n3", d(o, "latitude"));
        i.addProperty("ext_n4", 0);
        i.add("subOrderItems", new JsonArray());
        i.addProperty("amount", 0);
        i.addProperty("discount_amount", 0);
        i.addProperty("payment_amount", 0);
        return i;
    }

    /** Prices an item from the price table: quantities {base, km, min}, less the service's discount. */
    private void priceItem(JsonObject item, double[] q) {
        String code = s(item, "item_code");
        JsonArray subs = new JsonArray();
        double total = 0;
        for (int k = 0; k < PARTS.length; k++) {
            JsonObject p = prices.getAsJsonObject(code + "_" + PARTS[k]);
            double amount = round2(d(p, "price") * q[k]);
            JsonObject sub = new JsonObject();
            sub.addProperty("id", l(item, "id") * 10 + k);
            sub.addProperty("order_id", l(item, "order_id"));
            sub.addProperty("item_code", code + "_" + PARTS[k]);
            sub.addProperty("item_id", l(item, "item_id"));
            sub.addProperty("item_name", s(p, "name"));
            sub.addProperty("unit", s(p, "unit"));
            sub.addProperty("quantity", q[k]);
            sub.addProperty("unit_price", money(d(p, "price")));
            sub.addProperty("amount", amount);
            sub.addProperty("discount_amount", 0);
            sub.addProperty("payment_amount", amount);
            subs.add(sub);
            total += amount;
        }
        double discount = Math.min(d(service(code), "discount"), total);
        item.add("subOrderItems", subs);
        item.addProperty("amount", round2(total));
        item.addProperty("discount_amount", round2(discount));
        item.addProperty("payment_amount", round2(total - discount));
    }

    private static JsonObject itemOf(JsonObject o, String code) {
        for (JsonElement e : arr(o, "orderItems")) {
            if (code.equals(s(e.getAsJsonObject(), "item_code"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject itemOf(JsonObject o, long id) {
        for (JsonElement e : arr(o, "orderItems")) {
            if (l(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's order holding the item with that id, or null. */
    private JsonObject orderOfItem(JsonObject u, long itemId) {
        for (JsonObject o : orders.values()) {
            if (l(o, "user_id") == l(u, "id") && itemOf(o, itemId) != null) {
                return o;
            }
        }
        return null;
    }

    private JsonObject estimate(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order.id"));
        String svc = null;
        double[] q = new double[PARTS.length];
        for (int k = 0; k < PARTS.length; k++) {
            String code = req(r, "orderItems[" + k + "].item_code");
            q[k] = reqDouble(r, "orderItems[" + k + "].quantity");
            String prefix = code.endsWith("_" + PARTS[k]) ? code.substring(0, code.lastIndexOf('_')) : null;
            if (prefix == null || (svc != null && !svc.equals(prefix)) || q[k] < 0) {
                throw new Fail(BAD_PARAM, "计费项错误：" + code);
            }
            svc = prefix;
        }
        service(svc);
        JsonObject existing = itemOf(o, svc);
        JsonObject item = existing != null && CHANGEABLE.contains(s(existing, "status"))
                ? existing.deepCopy() : newItem(o, svc, 0);
        priceItem(item, q);
        estimates.put(l(o, "id") + ":" + svc, q);
        return item;
    }

    private JsonObject orderService(BackendServer.Req r, boolean update) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order.id"));
        if (!"R".equals(s(o, "order_type")) || ENDED.contains(s(o, "state"))) {
            throw new Fail(REFUSED, "该订单不能预订服务");
        }
        String code = req(r, "orderItem.item_code");
        service(code);
        String destination = req(r, "orderItem.ext_s2");
        long companyId = optLong(r, "repairOrder.company_id");
        if (companyId != 0) {
            if (!"DRIVING".equals(code)) {
                throw new Fail(BAD_PARAM, "只有代驾可以送往维修厂");
            }
            find(factories, companyId, "维修厂");
        }
        JsonObject item = null;
        if (update) {
            long id = optLong(r, "orderItem.id");
            item = id != 0 ? itemOf(o, id) : itemOf(o, code);
            if (item == null || !code.equals(s(item, "item_code"))) {
                throw new Fail(NOT_FOUND, "服务不存在");
            }
            if (!CHANGEABLE.contains(s(item, "status"))) {
                throw new Fail(REFUSED, "服务已开始，不能修改");
            }
        } else if (itemOf(o, code) != null) {
            throw new Fail(REFUSED, "该服务已预订");
        }
        JsonObject rep = o.getAsJsonObject("repairOrder");
        boolean repairBusy = rep != null && !"S".equals(s(rep, "status"));
        if ("DRIVING".equals(code) && repairBusy && companyId != 0 && companyId != l(rep, "company_id")) {
            throw new Fail(REFUSED, "维修单已在处理中，不能更换维修厂");
        }
        if (item == null) {
            item = newItem(o, code, nextId++);
            arr(o, "orderItems").add(item);
        }
        if (opt(r, "orderItem.ext_s1") != null) {
            item.addProperty("ext_s1", opt(r, "orderItem.ext_s1"));
        }
        item.addProperty("ext_s2", destination);
        for (String n : new String[]{"ext_n1", "ext_n2", "ext_n3", "ext_n4"}) {
            item.addProperty(n, optDouble(r, "orderItem." + n, d(item, n)));
        }
        item.addProperty("company_id", companyId);
        double[] q = estimates.get(l(o, "id") + ":" + code);
        if (q == null) {
            q = new double[]{1, round2(km(d(item, "ext_n3"), d(item, "ext_n1"), d(item, "ext_n4"), d(item, "ext_n2"))), 0};
        }
        priceItem(item, q);
        if ("DRIVING".equals(code) && !repairBusy) {
            if (companyId != 0) {
                JsonObject repair = new JsonObject();
                repair.addProperty("id", rep != null ? l(rep, "id") : nextId++);
                repair.addProperty("order_id", l(o, "id"));
                repair.addProperty("company_id", companyId);
                repair.addProperty("car_id", l(o, "car_id"));
                repair.addProperty("status", "S");
                repair.addProperty("mileage", "");
                for (String list : REPAIR_LISTS) {
                    repair.add(list, new JsonArray());
                }
                o.add("repairOrder", repair);
            } else {
                o.remove("repairOrder");
            }
        }
        return obj("orderItem", item.deepCopy());
    }

    private JsonObject cancelService(BackendServer.Req r) {
        JsonObject u = user(r);
        long id = reqLong(r, "orderItem.id");
        JsonObject o = orderOfItem(u, id);
        if (o == null) {
            throw new Fail(NOT_FOUND, "服务不存在");
        }
        JsonObject item = itemOf(o, id);
        if (!CHANGEABLE.contains(s(item, "status"))) {
            throw new Fail(REFUSED, "服务已开始，不能退订");
        }
        arr(o, "orderItems").remove(item);
        estimates.remove(l(o, "id") + ":" + s(item, "item_code"));
        JsonObject rep = o.getAsJsonObject("repairOrder");
        if ("DRIVING".equals(s(item, "item_code")) && rep != null && "S".equals(s(rep, "status"))) {
            o.remove("repairOrder");
        }
        return obj("order", orderJson(r, o));
    }

    private JsonObject serviceDetail(BackendServer.Req r) {
        JsonObject o = ownOrder(user(r), reqLong(r, "order.id"));
        JsonObject item = itemOf(o, req(r, "orderItem.item_code"));
        if (item == null) {
            throw new Fail(NOT_FOUND, "服务不存在");
        }
        return item.deepCopy();
    }

    // ---- repairs and factories

    private JsonObject repairDetail(BackendServer.Req r) {
        JsonObject u = user(r);
        long id = reqLong(r, "id");
        for (JsonObject o : orders.values()) {
            JsonObject rep = o.getAsJsonObject("repairOrder");
            if (rep != null && l(rep, "id") == id && l(o, "user_id") == l(u, "id")) {
                return obj("repairOrder", repairJson(r, o));
            }
        }
        throw new Fail(NOT_FOUND, "维修单不存在");
    }

    private JsonObject repairJson(BackendServer.Req r, JsonObject o) {
        JsonObject rep = o.getAsJsonObject("repairOrder").deepCopy();
        JsonObject f = factories.get(l(rep, "company_id"));
        rep.addProperty("company_name", s(f, "name_cn"));
        rep.add("company", factoryJson(r, f));
        JsonObject car = cars.get(l(o, "car_id"));
        if (car != null) {
            rep.add("car", carModelJson(car));
        }
        double amount = 0, claims = 0;
        for (String list : REPAIR_LISTS) {
            for (JsonElement e : arr(rep, list)) {
                amount += d(e.getAsJsonObject(), "amount");
                if (!"N".equals(s(e.getAsJsonObject(), "insured_flag"))) {
                    claims += d(e.getAsJsonObject(), "amount");
                }
            }
        }
        rep.addProperty("amount", money(amount));
        rep.addProperty("claims_settlement", money(claims));
        rep.addProperty("payment_amount", money(amount - claims));
        return rep;
    }

    private JsonObject factoryList(BackendServer.Req r) {
        user(r);
        long brand = optLong(r, "companySO.main_brand_id");
        final boolean byRating = "user_rating_sum_desc".equals(opt(r, "companySO.order_by"));
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject f : factories.values()) {
            if (brand == 0 || f.getAsJsonArray("brands").contains(new JsonPrimitive(brand))) {
                found.add(f);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = byRating ? Double.compare(d(b, "user_rating_sum"), d(a, "user_rating_sum"))
                        : (s(a, "abc_type") + s(a, "abc_grade")).compareTo(s(b, "abc_type") + s(b, "abc_grade"));
                return c != 0 ? c : Long.compare(l(a, "id"), l(b, "id"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject f : found) {
            list.add(factoryJson(r, f));
        }
        JsonObject c = new JsonObject();
        c.addProperty("total", list.size());
        c.add("list", list);
        c.addProperty("pageIndex", 0);
        c.addProperty("ver", 0);
        return c;
    }

    private JsonObject factoryJson(BackendServer.Req r, JsonObject f) {
        JsonObject j = new JsonObject();
        for (String k : new String[]{"id", "pro_company_id", "name_cn", "address", "latitude", "longitude", "abc_type",
                "abc_grade", "company_desc"}) {
            j.add(k, f.get(k));
        }
        j.addProperty("contract_no", s(f, "phone"));
        j.addProperty("logo_url", abs(r, s(f, "logo_url")));
        StringBuilder names = new StringBuilder();
        for (JsonElement b : f.getAsJsonArray("brands")) {
            names.append(names.length() > 0 ? "、" : "").append(s(brand(b.getAsLong()), "name_cn"));
        }
        j.addProperty("main_band_id", f.getAsJsonArray("brands").get(0).getAsLong());
        j.addProperty("main_business_name", names.toString());
        j.addProperty("user_rating_sum", money(d(f, "user_rating_sum")));
        j.addProperty("user_rating_count", String.valueOf(l(f, "user_rating_count")));
        double count = d(f, "user_rating_count");
        j.addProperty("user_rating_avg", String.format(Locale.US, "%.1f", count > 0 ? d(f, "user_rating_sum") / count : 0));
        return j;
    }

    private JsonObject factoryDetail(BackendServer.Req r) {
        user(r);
        JsonObject f = find(factories, reqLong(r, "id"), "维修厂");
        JsonObject j = factoryJson(r, f);
        j.addProperty("latitude", s(f, "latitude"));
        j.addProperty("longitude", s(f, "longitude"));
        JsonObject contact = new JsonObject();
        contact.addProperty("id", l(f, "id"));
        contact.addProperty("company_id", s(f, "id"));
        contact.addProperty("phone", s(f, "phone"));
        contact.addProperty("mobile", s(f, "phone"));
        contact.addProperty("address", s(f, "address"));
        contact.addProperty("latitude", d(f, "latitude"));
        contact.addProperty("longitude", d(f, "longitude"));
        j.add("addressContact", contact);
        JsonArray business = new JsonArray();
        for (JsonElement b : f.getAsJsonArray("brands")) {
            JsonObject m = new JsonObject();
            m.addProperty("company_id", l(f, "id"));
            m.addProperty("main_band_id", b.getAsLong());
            m.addProperty("main_brand_name", s(brand(b.getAsLong()), "name_cn"));
            business.add(m);
        }
        j.add("mainBusinesses", business);
        return j;
    }

    // ---- comments

    private JsonObject commentList(BackendServer.Req r) {
        user(r);
        String type = opt(r, "commentSO.biz_type");
        long bizId = optLong(r, "commentSO.biz_id");
        long supplier = optLong(r, "commentSO.supplier_id");
        long itemId = optLong(r, "commentSO.item_id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : comments.values()) {
            if ((type == null || type.equals(s(c, "biz_type"))) && (bizId == 0 || bizId == l(c, "biz_id"))
                    && (supplier == 0 || supplier == l(c, "supplier_id")) && (itemId == 0 || itemId == l(c, "item_id"))) {
                found.add(0, c.deepCopy());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : found) {
            list.add(c);
        }
        return obj("list", list);
    }

    private JsonObject createComment(BackendServer.Req r) {
        JsonObject u = user(r);
        String type = req(r, "comment.biz_type");
        long bizId = reqLong(r, "comment.biz_id");
        double score = reqDouble(r, "comment.score");
        if (score <= 0 || score > 5) {
            throw new Fail(BAD_PARAM, "评分应在0到5分之间");
        }
        JsonObject c = new JsonObject();
        JsonObject order;
        if ("S".equals(type)) {
            order = orderOfItem(u, bizId);
            JsonObject item = order == null ? null : itemOf(order, bizId);
            if (item == null) {
                throw new Fail(NOT_FOUND, "服务不存在");
            }
            if (!"C".equals(s(item, "status"))) {
                throw new Fail(REFUSED, "该服务当前不能评价");
            }
            item.addProperty("status", "F");
            c.addProperty("supplier_id", l(item, "supplier_id"));
            c.addProperty("item_id", l(item, "item_id"));
            JsonObject pb = perambulators.get(l(item, "supplier_id"));
            if (pb != null) {
                double count = d(pb, "user_rating_count");
                pb.addProperty("user_rating_avg", Math.round((d(pb, "user_rating_avg") * count + score) / (count + 1) * 10) / 10.0);
                pb.addProperty("user_rating_count", (long) count + 1);
            }
        } else if ("R".equals(type)) {
            order = null;
            for (JsonObject o : orders.values()) {
                JsonObject rep = o.getAsJsonObject("repairOrder");
                if (rep != null && l(rep, "id") == bizId && l(o, "user_id") == l(u, "id")) {
                    order = o;
                }
            }
            if (order == null) {
                throw new Fail(NOT_FOUND, "维修单不存在");
            }
            JsonObject rep = order.getAsJsonObject("repairOrder");
            if (!"M".equals(s(rep, "status"))) {
                throw new Fail(REFUSED, "该维修单当前不能评价");
            }
            rep.addProperty("status", "F");
            JsonObject f = factories.get(l(rep, "company_id"));
            f.addProperty("user_rating_sum", d(f, "user_rating_sum") + score);
            f.addProperty("user_rating_count", l(f, "user_rating_count") + 1);
            c.addProperty("supplier_id", l(f, "id"));
            c.addProperty("item_id", 0);
        } else {
            throw new Fail(BAD_PARAM, "评价类型错误");
        }
        settle(order);
        c.addProperty("id", nextId++);
        c.addProperty("biz_type", type);
        c.addProperty("biz_id", bizId);
        c.addProperty("score", score);
        c.addProperty("content", opt(r, "comment.content") != null ? opt(r, "comment.content") : "");
        c.addProperty("tag_ids", opt(r, "tag_ids") != null ? opt(r, "tag_ids") : "");
        c.addProperty("author_id", l(u, "id"));
        c.addProperty("created_by", s(u, "appellation"));
        c.addProperty("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        c.addProperty("record_status", "Y");
        comments.put(l(c, "id"), c);
        return obj("comment", c.deepCopy());
    }

    // ---- notices

    private JsonObject noticeList(BackendServer.Req r) {
        user(r);
        String type = opt(r, "type");
        int offset = (int) optLong(r, "page");
        int size = opt(r, "size") != null ? (int) optLong(r, "size") : 20;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject n : notices.values()) {
            if (type == null || type.equals(s(n, "type"))) {
                found.add(n);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, "create_datetime"), l(a, "create_datetime"));
            }
        });
        JsonArray list = new JsonArray();
        for (int i = Math.max(offset, 0); i < found.size() && i < offset + size; i++) {
            list.add(found.get(i).deepCopy());
        }
        return obj("notices", list);
    }

    private JsonObject noticeDetail(BackendServer.Req r) {
        user(r);
        return obj("notice", find(notices, reqLong(r, "id"), "消息").deepCopy());
    }

    // ---- cars, insurers, brand tree

    private JsonObject ownCar(JsonObject u, long id) {
        JsonObject car = cars.get(id);
        if (car == null || l(car, "user_id") != l(u, "id")) {
            throw new Fail(NOT_FOUND, "车辆不存在");
        }
        return car;
    }

    private JsonObject myCars(BackendServer.Req r) {
        JsonObject u = user(r);
        JsonArray list = new JsonArray();
        for (JsonObject car : cars.values()) {
            if (l(car, "user_id") == l(u, "id")) {
                list.add(carJson(car));
            }
        }
        return obj("list", list);
    }

    private JsonObject saveCar(BackendServer.Req r, boolean update) {
        JsonObject u = user(r);
        JsonObject car = update ? ownCar(u, reqLong(r, "car.id")) : new JsonObject();
        String plate = req(r, "car.plate_no");
        if (plate.length() < 3) {
            throw new Fail(BAD_PARAM, "车牌号不完整");
        }
        long modelId = reqLong(r, "car.model_id");
        if (!models.containsKey(modelId)) {
            throw new Fail(NOT_FOUND, "车型不存在");
        }
        JsonObject mandatory = policy(r, "car.mandatoryVehicleInsurance", car.getAsJsonObject("mandatory"));
        JsonObject commercial = policy(r, "car.commercialInsurance", car.getAsJsonObject("commercial"));
        if (!update) {
            car.addProperty("id", nextId++);
            car.addProperty("user_id", l(u, "id"));
            cars.put(l(car, "id"), car);
        }
        car.addProperty("plate_no", plate);
        car.addProperty("model_id", modelId);
        car.add("mandatory", mandatory);
        car.add("commercial", commercial);
        return obj("car", carJson(car));
    }

    private JsonObject policy(BackendServer.Req r, String prefix, JsonObject old) {
        JsonObject insurer = find(insurers, reqLong(r, prefix + ".insurer_id"), "保险公司");
        JsonObject p = new JsonObject();
        p.addProperty("id", old != null ? l(old, "id") : nextId++);
        p.addProperty("insurer_id", l(insurer, "id"));
        p.addProperty("policy_no", req(r, prefix + ".policy_no"));
        return p;
    }

    private JsonObject carJson(JsonObject car) {
        JsonObject[] m = models.get(l(car, "model_id"));
        JsonObject j = new JsonObject();
        j.addProperty("id", l(car, "id"));
        j.addProperty("plate_no", s(car, "plate_no"));
        j.addProperty("main_brand_id", l(m[2], "id"));
        j.addProperty("sub_brand_name", s(m[1], "name_cn"));
        j.addProperty("model_id", l(m[0], "id"));
        j.addProperty("model_name", s(m[0], "series") + " " + s(m[0], "name_cn"));
        j.addProperty("displacement", s(m[0], "displacement"));
        for (String kind : new String[]{"mandatory", "commercial"}) {
            JsonObject p = car.getAsJsonObject(kind);
            j.addProperty(kind + "_id", l(p, "id"));
            j.addProperty(kind + "_insurer_id", l(p, "insurer_id"));
            j.addProperty(kind + "_insurer_name", s(insurers.get(l(p, "insurer_id")), "name_cn"));
            j.addProperty(kind + "_policy_no", s(p, "policy_no"));
        }
        return j;
    }

    /** The car as the app's CarModel: model, series, brand and plate. */
    private JsonObject carModelJson(JsonObject car) {
        JsonObject[] m = models.get(l(car, "model_id"));
        JsonObject j = new JsonObject();
        j.addProperty("id", l(car, "id"));
        j.addProperty("model_id", l(m[0], "id"));
        j.addProperty("name_cn", s(m[0], "name_cn"));
        j.addProperty("model_name", s(m[0], "series") + " " + s(m[0], "name_cn"));
        j.addProperty("series", s(m[0], "series"));
        j.addProperty("year_of_release", l(m[0], "year_of_release"));
        j.addProperty("displacement", s(m[0], "displacement"));
        j.addProperty("brand_id", l(m[2], "id"));
        j.addProperty("brand_name", s(m[2], "name_cn"));
        j.addProperty("plate_no", s(car, "plate_no"));
        return j;
    }

    private JsonObject brand(long id) {
        for (JsonElement b : brands) {
            if (l(b.getAsJsonObject(), "id") == id) {
                return b.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private JsonObject insuranceList(BackendServer.Req r) {
        user(r);
        JsonArray list = new JsonArray();
        for (JsonObject i : insurers.values()) {
            list.add(i.deepCopy());
        }
        JsonObject c = new JsonObject();
        c.addProperty("total", list.size());
        c.add("list", list);
        c.addProperty("ver", 0);
        c.addProperty("pageIndex", 0);
        return c;
    }

    private JsonObject carModels(BackendServer.Req r) {
        user(r);
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonElement b : brands) {
            sorted.add(b.getAsJsonObject().deepCopy());
        }
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(a, "first_char").compareTo(s(b, "first_char"));
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject b : sorted) {
            list.add(b);
        }
        JsonObject c = new JsonObject();
        c.addProperty("version_id", carModelsVersion);
        c.add("brands", list);
        return c;
    }

    // ---- small helpers

    private static <T> T find(Map<Long, T> map, long id, String what) {
        T t = map.get(id);
        if (t == null) {
            throw new Fail(NOT_FOUND, what + "不存在");
        }
        return t;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String opt(BackendServer.Req r, String key) {
        String v = r.form.get(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static String req(BackendServer.Req r, String key) {
        String v = opt(r, key);
        if (v == null) {
            throw new Fail(BAD_PARAM, "缺少参数：" + key);
        }
        return v;
    }

    private static long reqLong(BackendServer.Req r, String key) {
        req(r, key);
        return optLong(r, key);
    }

    private static long optLong(BackendServer.Req r, String key) {
        String v = opt(r, key);
        try {
            return v == null ? 0 : Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数格式错误：" + key);
        }
    }

    private static double reqDouble(BackendServer.Req r, String key) {
        req(r, key);
        return optDouble(r, key, 0);
    }

    private static double optDouble(BackendServer.Req r, String key, double otherwise) {
        String v = opt(r, key);
        try {
            return v == null ? otherwise : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数格式错误：" + key);
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long l(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static double d(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static String abs(BackendServer.Req r, String url) {
        return url != null && url.startsWith("/") ? r.base + url : url;
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Great-circle distance in km (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
