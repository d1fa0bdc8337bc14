/*
 * Stand-in for the company server (not part of the app): its data. Reads the data files
 * (class path "/server/<field>.json", one per download field) and builds the rows the download
 * interface answers: plain fields from their files, "excel" with urls on this server, and the
 * per-order "ver" and "mfg_item" answers.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ServerData {
    /**
     * Plan type of a work order (plan.json "kinds"): "1" is a 工事/试车 order (PLAN_GS).
     */
    private static final String KINDS_GS = "1";
    private final Map<String, Object> files = new ConcurrentHashMap<>();

    /**
     * Rows of a data file, or null when there is no file for that field.
     */
    JSONArray rows(String field) {
        Object data = load(field);
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    /**
     * The "excel" rows as the app stores them (name, short_name, url), the url pointing at this
     * server.
     */
    JSONArray excel(String baseUrl) {
        JSONArray answer = new JSONArray();
        for (Object o : rows("excel")) {
            JSONObject row = (JSONObject) o;
            JSONObject out = new JSONObject(true);
            out.put("name", row.getString("name"));
            out.put("short_name", row.getString("short_name"));
            out.put("url", baseUrl + row.getString("url"));
            answer.add(out);
        }
        return answer;
    }

    /**
     * The "ver" answer: the version of the check item list.
     */
    JSONObject ver() {
        JSONObject data = (JSONObject) load("ver");
        JSONObject out = new JSONObject(true);
        out.put("ver", data.getString("ver"));
        return out;
    }

    /**
     * The "mfg_item" rows for the orders asked for. Each order ({mfg_no, kind, el_type,
     * machine_type}) gets the check items of its elevator type; a machine type listed in
     * machine_type.json limits them to that type's item codes. el_type and machine_type the app
     * sends as missing ("null", "") are taken from the order in plan.json.
     */
    JSONArray mfgItems(JSONArray orders) {
        JSONArray answer = new JSONArray();
        if (orders == null) {
            return answer;
        }
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            String mfg = order.getString("mfg_no");
            JSONObject plan = plan(mfg);
            String elType = given(order.getString("el_type"));
            String machineType = given(order.getString("machine_type"));
            if (elType == null && plan != null) {
                elType = given(plan.getString("el_type"));
            }
            if (machineType == null && plan != null) {
                machineType = given(plan.getString("machine_type"));
            }
            Set<String> codes = typeCodes(machineType);
            boolean gs = plan != null && KINDS_GS.equals(plan.getString("kinds"));
            for (Object i : rows("mfg_item")) {
                JSONObject item = (JSONObject) i;
                if (elType == null || !elType.equals(item.getString("el_type"))) {
                    continue;
                }
                if (codes != null && !codes.contains(item.getString("item_code"))) {
                    continue;
                }
                JSONObject out = new JSONObject(true);
                out.put("mfg_no", mfg);
                out.put("position", item.getString("position"));
                out.put("main_item", item.getString("main_item"));
                out.put("item_code", item.getString("item_code"));
                out.put("subitem", item.getString("subitem"));
                out.put("para", item.getString("para"));
                out.put("rank_depart", item.getString(gs ? "rank_depart_gs" : "rank_depart_mt"));
                out.put("rank_level", item.getString("rank_level"));
                out.put("remark", item.getString("remark"));
                out.put("order_main", item.getString("order_main"));
                out.put("order_sub", item.getString("order_sub"));
                out.put("need_photo1", item.getString("need_photo1"));
                out.put("need_photo2", item.getString("need_photo2"));
                out.put("el_type", item.getString("el_type"));
                out.put("limit_lower", item.getString("limit_lower"));
                out.put("limit_upper", item.getString("limit_upper"));
                out.put("regular", item.getString("regular"));
                out.put("checked", item.getString("checked"));
                out.put("need_color", item.getString("need_color"));
                answer.add(out);
            }
        }
        return answer;
    }

    /**
     * The work order with this mfg in plan.json, or null.
     */
    JSONObject plan(String mfg) {
        for (Object o : rows("plan")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("mfg_no").equals(mfg)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Item codes of a machine type in machine_type.json, or null when the type is not listed.
     */
    private Set<String> typeCodes(String machineType) {
        if (machineType == null) {
            return null;
        }
        Set<String> codes = new HashSet<>();
        for (Object o : rows("machine_type")) {
            JSONObject row = (JSONObject) o;
            if (machineType.equals(row.getString("machine_type"))) {
                codes.add(row.getString("item_code"));
            }
        }
        return codes.isEmpty() ? null : codes;
    }

    /**
     * The app sends a missing value as null, "" or the text "null".
     */
    private static String given(String value) {
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return null;
        }
        return value;
    }

    private Object load(String field) {
        Object data = files.get(field);
        if (data != null) {
            return data;
        }
        // field names come from requests: only plain names can name a data file
        if (!field.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        try (InputStream in = ServerData.class.getResourceAsStream("/server/" + field + ".json")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            data = JSON.parse(new String(bos.toByteArray(), StandardCharsets.UTF_8), Feature.AllowComment);
        } catch (IOException e) {
            throw new IllegalStateException("data file " + field, e);
        }
        files.put(field, data);
        return data;
    }
}
