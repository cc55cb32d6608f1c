// Stand-in for the SDK's HTTPS backend: in-memory accounts, tokens, orders and
// role reports. The SDK reaches it through the JVM's standard proxy settings
// (https.proxyHost / https.proxyPort): a local CONNECT proxy hands every SDK host
// name to this server, whose certificate (made once per JVM with keytool) names
// those hosts and is set as the JVM's trust store (javax.net.ssl.trustStore).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkBackend {

    private static final String DIGITS = "0123456789";
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String HOSTS = "dns:api.sdk.example,dns:api.sdkhost.example,"
            + "dns:api.gamesdk.example,dns:api.game-sdk.example";
    private static final String PASSWORD = "backend";
    private static final Set<String> TOKEN_ROUTES = Set.of("user/getPhone", "order/create",
            "order/orderCreate", "pay/upGradeGameUserRoles");

    private static final class Account {
        String password, userId, gameUserId;
        int isCertificate;
        String phone = "";
        boolean isNew = true;
    }

    private static final class Order {
        boolean paid;
        String amount, exorderno;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> reports = new HashMap<>();
    private final Set<String> banned = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private int orderCounter;

    private HttpsServer server;
    private ServerSocket proxy;

    public static SdkBackend start() {
        SdkBackend backend = new SdkBackend();
        try {
            backend.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            backend.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            backend.proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("cannot start backend", e);
        }
        backend.server.setExecutor(Executors.newFixedThreadPool(4));
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        Thread accept = new Thread(backend::acceptTunnels, "backend-proxy");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.proxy.getLocalPort()));
        // a fresh connection per request, so none kept from a stopped backend is reused
        System.setProperty("http.keepAlive", "false");
        return backend;
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // The server's key and certificate, made once per JVM; the certificate is the JVM's trust store.
    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        File store = new File(System.getProperty("java.io.tmpdir"), "sdk-backend-" + ProcessHandle.current().pid() + ".p12");
        if (!store.getPath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                    "-alias", "backend", "-keyalg", "EC", "-dname", "CN=api.sdk.example",
                    "-ext", "SAN=" + HOSTS, "-validity", "2").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            store.deleteOnExit();
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    // The CONNECT proxy: answers each tunnel request, then joins the tunnel to the server.
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // the request head ends at its first empty line; the host it names is this server
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException e) {
                    // the tunnel closed
                }
            });
            up.start();
            target.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // the tunnel closed
        }
    }

    // Hooks for tests and the host example.

    public synchronized void markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order != null) {
            order.paid = true;
        }
    }

    public synchronized String orderNoFor(String exorderno) {
        return orders.entrySet().stream().filter(e -> e.getValue().exorderno.equals(exorderno))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public synchronized void ban(String username) {
        banned.add(username);
    }

    public synchronized void setCertificate(String username, int isCertificate) {
        Account account = accounts.get(username);
        if (account != null) {
            account.isCertificate = isCertificate;
        }
    }

    public synchronized String sentCode(String username) {
        String[] sent = codes.get(username);
        return sent == null ? null : sent[1];
    }

    public synchronized List<Map<String, String>> reports(String route) {
        return List.copyOf(reports.getOrDefault(route, List.of()));
    }

    public synchronized boolean hasAccount(String username) {
        return accounts.containsKey(username);
    }

    // HTTP plumbing.

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            String route = arg(p, "r");
            if (route.equals("order/page")) {
                send(exchange, "text/html; charset=utf-8", page(p));
            } else {
                send(exchange, "application/json; charset=utf-8", route(route, p).toString());
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return params;
    }

    private static String arg(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject route(String route, Map<String, String> p) {
        if (TOKEN_ROUTES.contains(route) && accountFor(arg(p, "access_token")) == null) {
            return fail("登录已失效");
        }
        switch (route) {
            case "user/getuserforandroid": return getUser(p);
            case "auth/Authorize": return authorize(p);
            case "user/login": return login(p);
            case "user/register": return register(p);
            case "user/onekey": return onekey();
            case "user/forgetsPhone": return forgetsPhone(p);
            case "user/forgets": return forgets(p);
            case "user/getPhone": return getPhone(p);
            case "order/create": return createOrder(p, "amount", "exorderno", false);
            case "order/orderCreate": return createOrder(p, "Amount", "Code", true);
            case "order/check": return checkOrder(p);
            case "pay/upGradeGameUserRoles": return report(p);
            default: return fail("unknown route");
        }
    }

    private JSONObject getUser(Map<String, String> p) {
        String ssoid = arg(p, "ssoid");
        if (arg(p, "access_token").isEmpty() || ssoid.isEmpty()) {
            return fail("参数错误");
        }
        if (banned.contains(ssoid)) {
            return fail("账号已被封禁");
        }
        return answer(1, "success", null);
    }

    private JSONObject authorize(Map<String, String> p) {
        String username = arg(p, "username");
        String password = arg(p, "password");
        if (banned.contains(username)) {
            return fail("账号已被封禁");
        }
        if (!accounts.containsKey(username)) {
            if (!arg(p, "auto_register").equals("true") || username.isEmpty()) {
                return fail("账号不存在");
            }
            createAccount(username, password);
        }
        return logIn(username, password);
    }

    private JSONObject login(Map<String, String> p) {
        String username = arg(p, "username");
        if (!accounts.containsKey(username)) {
            return fail("账号不存在");
        }
        if (banned.contains(username)) {
            return fail("账号已被封禁");
        }
        return logIn(username, arg(p, "password"));
    }

    private JSONObject logIn(String username, String password) {
        Account account = accounts.get(username);
        if (!account.password.equals(password)) {
            return fail("密码错误");
        }
        String token = randomFrom("0123456789abcdef", 32);
        tokens.put(token, username);
        String isNew = account.isNew ? "1" : "0";
        account.isNew = false;
        return answer(1, "success", json("user_id", account.userId, "username", username,
                "access_token", token, "gameuserid", account.gameUserId,
                "is_new", isNew, "is_certificate", account.isCertificate));
    }

    private JSONObject register(Map<String, String> p) {
        String username = arg(p, "username");
        String password = arg(p, "password");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("参数错误");
        }
        if (accounts.containsKey(username)) {
            return fail("账号已存在");
        }
        Account account = createAccount(username, password);
        return answer(1, "注册成功", json("user_id", account.userId, "username", username));
    }

    private JSONObject onekey() {
        String username;
        do {
            username = "jd" + randomFrom(DIGITS, 8);
        } while (accounts.containsKey(username));
        String password = randomFrom(ALNUM, 8);
        return answer(1, "success", json("username", username, "password", password));
    }

    private JSONObject forgetsPhone(Map<String, String> p) {
        String username = arg(p, "username");
        String phone = arg(p, "phone");
        if (!accounts.containsKey(username)) {
            return fail("账号不存在");
        }
        if (!phone.matches("\\d{11}")) {
            return fail("手机格式有误");
        }
        codes.put(username, new String[] {phone, randomFrom(DIGITS, 6)});
        return answer(1, "验证码已发送", null);
    }

    private JSONObject forgets(Map<String, String> p) {
        String username = arg(p, "username");
        String phone = arg(p, "phone");
        String[] sent = codes.get(username);
        Account account = accounts.get(username);
        if (sent == null || account == null || !sent[0].equals(phone) || !sent[1].equals(arg(p, "value"))) {
            return fail("验证码错误");
        }
        account.password = randomFrom(ALNUM, 8);
        account.phone = phone;
        codes.remove(username);
        return answer(1, "新密码已发送", null);
    }

    private JSONObject getPhone(Map<String, String> p) {
        Account account = accountFor(arg(p, "access_token"));
        return answer(1, "success", json("phone", account.phone));
    }

    private JSONObject createOrder(Map<String, String> p, String amountKey, String refKey, boolean withSession) {
        String orderNo = "JD" + System.currentTimeMillis() + (++orderCounter);
        Order order = new Order();
        order.amount = arg(p, amountKey);
        order.exorderno = arg(p, refKey);
        orders.put(orderNo, order);
        JSONObject result = json("order_no", orderNo);
        if (withSession) {
            put(result, "session", "https://api.game-sdk.example/index.php?r=order/page&order_no=" + orderNo);
        }
        return answer(1, "success", result);
    }

    private synchronized String page(Map<String, String> p) {
        Order order = orders.get(arg(p, "order_no"));
        String amount = order == null ? "?" : order.amount;
        return "<html><body><p>Order " + arg(p, "order_no") + ", amount " + amount + "</p></body></html>";
    }

    private JSONObject checkOrder(Map<String, String> p) {
        String orderNo = arg(p, "order_no");
        Order order = orders.get(orderNo);
        if (order == null) {
            return answer(2, "订单不存在", null);
        }
        if (!order.paid) {
            return fail("订单未支付");
        }
        return answer(1, "支付成功", json("order_no", orderNo, "amount", order.amount));
    }

    private JSONObject report(Map<String, String> p) {
        String route = arg(p, "route");
        reports.computeIfAbsent(route, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        return answer(1, "success", null);
    }

    private Account createAccount(String username, String password) {
        Account account = new Account();
        account.password = password;
        account.userId = String.valueOf(nextUserId++);
        account.gameUserId = "g" + account.userId;
        accounts.put(username, account);
        return account;
    }

    private Account accountFor(String token) {
        String username = tokens.get(token);
        return username == null ? null : accounts.get(username);
    }

    private String randomFrom(String alphabet, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = alphabet.charAt(random.nextInt(alphabet.length()));
        }
        return new String(chars);
    }

    private static JSONObject fail(String message) {
        return answer(0, message, null);
    }

    private static JSONObject answer(int code, String message, JSONObject result) {
        JSONObject body = json("code", code, "message", message);
        if (result != null) {
            put(body, "result", result);
        }
        return body;
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
