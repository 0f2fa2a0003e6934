// Stand-in for the app's server (it can't be had here): serves only the requests the app makes, from its
// own seed data (accounts, events, stores, stamp areas) and its own state (linked guest codes, bound
// devices, catches per guest code). Every answer is computed from the request and that state.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AppServer {

    static final class Account {
        final String id, pwd, mngNo, name, regDate;
        final int millage;
        String guestCd;

        Account(String id, String pwd, String mngNo, String name, int millage, String regDate, String guestCd) {
            this.id = id;
            this.pwd = pwd;
            this.mngNo = mngNo;
            this.name = name;
            this.millage = millage;
            this.regDate = regDate;
            this.guestCd = guestCd;
        }
    }

    static final class Area {
        final String code, name;
        final double[] position;
        final Map<String, double[]> stamps = new LinkedHashMap<>();

        Area(String code, String name, double lat, double lng) {
            this.code = code;
            this.name = name;
            this.position = new double[] {lat, lng};
        }

        Area stamp(String suffix, double lat, double lng) {
            stamps.put(code.replace("AREA", "STAMP") + suffix, new double[] {lat, lng});
            return this;
        }
    }

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> devices = new HashMap<>();
    private final Map<String, Set<String>> catches = new HashMap<>();
    private final List<Area> areas = new ArrayList<>();
    private final List<String[]> events = new ArrayList<>();
    private final List<String[]> stores = new ArrayList<>();
    private final HttpServer http;
    /** Paths asked for, in order (the tests read it). */
    public final List<String> requested = new ArrayList<>();

    public AppServer(int port) throws IOException {
        accounts.add(new Account("hong", "1234", "1", "홍길동", 1500, "2019-03-15 10:20:30", "20190315102030123"));
        accounts.add(new Account("kim", "5678", "2", "김철수", 300, "2020-11-02 09:00:00", null));
        accounts.add(new Account("lee", "a&b+c", "3", "이영희", 0, "2021-05-05 12:00:00", null));
        catches.put("20190315102030123", new HashSet<>(List.of("STAMP02A")));

        // title, sedate, rdate, image_link, v_link, rst_v_link
        events.add(new String[] {"시민 걷기대회 &#039;봄&#039;", "2026-04-01 ~ 2026-04-10", "2026-04-20", "/images/event_1.png", "/event/view?no=1", "/event/result?no=1"});
        events.add(new String[] {"딸기축제 사진 공모전", "2026-03-20 ~ 2026-04-05", "2026-04-15", "/images/event_2.png", "/event/view?no=2", ""});
        events.add(new String[] {"가을 음악회", "2026-10-10 ~ 2026-10-11", "2026-10-20", "/images/event_3.png", "/event/view?no=3", ""});

        // mng_no, title, kind, tel, addr, imgSrc
        stores.add(new String[] {"11", "들꽃 카페", "카페", "041-733-1001", "중앙로 12", "/images/store_11.png"});
        stores.add(new String[] {"12", "청춘 공방", "청년상인", "041-733-1002", "시장길 3", "/images/store_12.png"});
        stores.add(new String[] {"13", "두부 만들기 체험장", "농촌문화체험연구회", "041--", "들말길 45", "/images/store_13.png"});
        stores.add(new String[] {"14", "연산 순댓국", "음식점", "041-733-1004", "연산로 7", "/images/store_14.png"});
        stores.add(new String[] {"15", "강경 젓갈상회", "강경젓갈착한명품가게", "041-733-1005", "젓갈시장길 21", "/images/store_15.png"});
        stores.add(new String[] {"16", "호숫가 민박", "농어촌민박", "041-733-1006", "탑정로 88", "/images/store_16.png"});

        areas.add(new Area("AREA01", "관촉사", 36.2013, 127.1017)
                .stamp("A", 36.2010, 127.1010).stamp("B", 36.2040, 127.1050).stamp("C", 36.1980, 127.1060));
        areas.add(new Area("AREA02", "탑정호", 36.1655, 127.1600)
                .stamp("A", 36.1660, 127.1590).stamp("B", 36.1620, 127.1650));
        areas.add(new Area("AREA03", "강경 근대거리", 36.1580, 127.0130)
                .stamp("A", 36.1581, 127.0131));

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requested.add(path);
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            switch (path) {
                case "/app/login": login(exchange, q); break;
                case "/app/init_guest_id": initGuestId(exchange, q); break;
                case "/app/init_device_id": initDeviceId(exchange, q); break;
                case "/app/membership": membership(exchange, q); break;
                case "/app/event": send(exchange, 200, "application/json", data(eventList()).toString()); break;
                case "/app/member_store": send(exchange, 200, "application/json", data(storeList(q.get("mng_no"))).toString()); break;
                case "/app/stamp": send(exchange, 200, "application/json", data(stampData(q.get("guest_cd"), host)).toString()); break;
                case "/app/init_stamp": initStamp(exchange, q); break;
                case "/stamp/reward": rewardPage(exchange, q.get("guest_cd")); break;
                default:
                    if (path.startsWith("/images/") && path.endsWith(".png")) {
                        send(exchange, 200, "image/png", image(path));
                    } else if (path.equals("/") || path.startsWith("/member/") || path.startsWith("/event/") || path.startsWith("/tour/")) {
                        send(exchange, 200, "text/html; charset=utf-8", page(path, "<a href=\"/event/view?no=1\">행사</a>"));
                    } else {
                        send(exchange, 404, "text/plain", "not found");
                    }
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private void login(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        JSONObject row = new JSONObject();
        Account account = account(q);
        if (empty(q.get("login_id")) || empty(q.get("login_pwd"))) {
            row.put("user_mng_no", "error");
        } else if (account == null) {
            row.put("user_mng_no", "nodata");
        } else {
            row.put("user_mng_no", account.mngNo);
            row.put("guest_cd", account.guestCd == null ? JSONObject.NULL : account.guestCd);
        }
        send(exchange, 200, "application/json", data(new JSONArray().put(row)).toString());
    }

    // 계정에 새 게스트 코드를 잇는다: 예전 코드로 모은 스탬프는 계정에 남는다
    private void initGuestId(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        Account account = account(q);
        String guestCd = q.get("guest_cd");
        boolean ok = account != null && !empty(guestCd);
        if (ok) {
            Set<String> merged = catches.computeIfAbsent(guestCd, k -> new HashSet<>());
            if (account.guestCd != null && catches.containsKey(account.guestCd)) {
                merged.addAll(catches.get(account.guestCd));
            }
            account.guestCd = guestCd;
        }
        answer(exchange, ok);
    }

    private void initDeviceId(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        Account account = account(q);
        boolean ok = account != null && !empty(q.get("device_cd"));
        if (ok) {
            devices.put(q.get("device_cd"), account);
        }
        answer(exchange, ok);
    }

    private void membership(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        JSONArray rows = new JSONArray();
        Account account = devices.get(q.get("device_cd"));
        if (account != null) {
            rows.put(new JSONObject().put("millage", String.valueOf(account.millage)).put("nm", account.name)
                    .put("reg_date", account.regDate).put("barcode", "/images/barcode_" + account.mngNo + ".png"));
        }
        send(exchange, 200, "application/json", data(rows).toString());
    }

    private void initStamp(HttpExchange exchange, Map<String, String> q) throws IOException, JSONException {
        String guestCd = q.get("guest_cd");
        String stampCd = q.get("stamp_cd");
        boolean known = false;
        for (Area area : areas) {
            known |= area.stamps.containsKey(stampCd);
        }
        boolean caught = known && !empty(guestCd) && catches.computeIfAbsent(guestCd, k -> new HashSet<>()).add(stampCd);
        JSONObject message = new JSONObject().put("message", String.valueOf(caught));
        send(exchange, 200, "application/json", data(message).toString());
    }

    private JSONArray eventList() throws JSONException {
        JSONArray rows = new JSONArray();
        for (String[] e : events) {
            rows.put(new JSONObject().put("title", e[0]).put("sedate", e[1]).put("rdate", e[2])
                    .put("image_link", e[3]).put("v_link", e[4]).put("rst_v_link", e[5]));
        }
        return rows;
    }

    private JSONArray storeList(String mngNo) throws JSONException {
        JSONArray rows = new JSONArray();
        for (String[] s : stores) {
            if (mngNo == null || mngNo.equals(s[0])) {
                rows.put(new JSONObject().put("mng_no", s[0]).put("title", s[1]).put("kind", s[2])
                        .put("tel", s[3]).put("addr", s[4]).put("imgSrc", s[5]));
            }
        }
        return rows;
    }

    private JSONArray stampData(String guestCd, String host) throws JSONException {
        Set<String> caught = catches.getOrDefault(guestCd, Set.of());
        JSONArray areaRows = new JSONArray();
        for (Area area : areas) {
            JSONArray stampRows = new JSONArray();
            int found = 0;
            for (Map.Entry<String, double[]> stamp : area.stamps.entrySet()) {
                boolean isCatched = caught.contains(stamp.getKey());
                found += isCatched ? 1 : 0;
                stampRows.put(new JSONObject().put("stamp_cd", stamp.getKey()).put("isCatched", isCatched ? "Y" : "N")
                        .put("position", position(stamp.getValue())));
            }
            areaRows.put(new JSONObject().put("area_cd", area.code).put("area_nm", area.name)
                    .put("stamp_count", String.valueOf(area.stamps.size())).put("stamp_limit", String.valueOf(area.stamps.size()))
                    .put("stamp_found_count", String.valueOf(found))
                    .put("area_img_url", "/images/" + area.code.toLowerCase() + ".png")
                    .put("area_link_url", host + "/tour/" + area.code)
                    .put("position", position(area.position)).put("stamp_list", stampRows));
        }
        return new JSONArray().put(new JSONObject().put("area", areaRows));
    }

    private void rewardPage(HttpExchange exchange, String guestCd) throws IOException {
        int found = catches.getOrDefault(guestCd, Set.of()).size();
        int total = 0;
        for (Area area : areas) {
            total += area.stamps.size();
        }
        send(exchange, 200, "text/html; charset=utf-8", page("스탬프 보상", "획득 " + found + " / 총 " + total));
    }

    private Account account(Map<String, String> q) {
        for (Account account : accounts) {
            if (account.id.equals(q.get("login_id")) && account.pwd.equals(q.get("login_pwd"))) {
                return account;
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange, boolean ok) throws IOException, JSONException {
        JSONArray rows = new JSONArray().put(new JSONObject().put("user_mng_no", String.valueOf(ok)));
        send(exchange, 200, "application/json", data(rows).toString());
    }

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private static JSONArray position(double[] latLng) {
        return new JSONArray().put(String.valueOf(latLng[0])).put(String.valueOf(latLng[1]));
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // 이미지 이름마다 다른 단색 그림
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xffffff);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
