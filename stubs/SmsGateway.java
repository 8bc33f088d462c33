/*
 * Stand-in for the SMS platform's HTTP gateway (Send.do and SearchNumber.do), which can't be reached here.
 * It serves the one account in src/main/resources/conf/sms.properties, on the port that its url names.
 * Start it from the project's root with: java stubs/SmsGateway.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

public class SmsGateway {

    private static final Charset GBK = Charset.forName("GBK");

    /** Each message delivered, as "number:text". */
    public final List<String> delivered = new ArrayList<>();
    private final Properties conf = new Properties();
    private int balance = 100;
    private long taskId = 0;

    public SmsGateway() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/resources/conf/sms.properties"))) {
            conf.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(URI.create(conf.getProperty("url")).getPort()), 0);
        server.createContext("/sms/Api/Send.do", exchange -> handle(exchange, this::send));
        server.createContext("/sms/Api/SearchNumber.do", exchange -> handle(exchange, this::searchNumber));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new SmsGateway();
        System.out.println("SMS gateway stand-in listening");
    }

    private synchronized String send(Map<String, String> form) {
        String number = form.getOrDefault("UserNumber", "");
        String text = form.getOrDefault("MessageContent", "");
        if (!account(form)) {
            return "result=1&description=账号或密码错误";
        } else if (text.isEmpty()) {
            return "result=2&description=短信内容为空";
        } else if (!number.matches("1[0-9]{10}")) {
            return "result=3&description=手机号码格式错误";
        } else if (balance == 0) {
            return "result=4&description=短信余额不足";
        }
        balance--;
        delivered.add(number + ":" + text);
        System.out.println("已发送到 " + number + "：" + text);
        return "result=0&description=发送短信成功&taskid=" + ++taskId;
    }

    private synchronized String searchNumber(Map<String, String> form) {
        return account(form) ? "result=0&description=查询成功&number=" + balance : "result=1&description=账号或密码错误";
    }

    private boolean account(Map<String, String> form) {
        return conf.getProperty("spcode").equals(form.get("SpCode"))
                && conf.getProperty("username").equals(form.get("LoginName"))
                && conf.getProperty("password").equals(form.get("Password"));
    }

    private static void handle(HttpExchange exchange, Function<Map<String, String>, String> api) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), GBK).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], GBK), kv.length > 1 ? URLDecoder.decode(kv[1], GBK) : "");
        }
        byte[] reply = api.apply(form).getBytes(GBK);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
