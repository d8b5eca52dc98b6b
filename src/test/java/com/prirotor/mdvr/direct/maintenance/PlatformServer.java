package com.prirotor.mdvr.direct.maintenance;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The maintenance platform on 127.0.0.1: RegisterLogin.do over HTTP checks a staff account,
 * RepairRecord.do (an empty Path asks where to upload and gets the FTP server, a Path reports the
 * uploaded file) and the FTP server with one staff account, whose home holds the RepairRecord
 * folder.
 */
public class PlatformServer {

    public final HttpServer http;
    public final FtpServer ftp;
    public final int ftpPort;
    public final File home;
    /** The form bodies of the RepairRecord.do requests, decoded. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The Code of the RepairRecord.do replies. */
    public volatile int replyCode = 200;
    /** The staff accounts RegisterLogin.do knows, name to password. */
    public final Map<String, String> staff = new ConcurrentHashMap<>();

    public PlatformServer(String user, String password) throws Exception {
        staff.put(user, password);
        home = Files.createTempDirectory("platform").toFile();
        // Uploads go into this folder of the FTP account's home; one test replaces it with a plain
        // file to make uploads fail.
        new File(home, "RepairRecord").mkdirs();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, read back once the server has started.
        listener.setPort(0);
        serverFactory.addListener("default", listener.createListener());
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the account create folders and store files.
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        org.apache.ftpserver.ftplet.UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(account);
        serverFactory.setUserManager(users);
        ftp = serverFactory.createServer();
        ftp.start();
        // The bound port is known only after start; RepairRecord.do replies hand it out.
        ftpPort = ((org.apache.ftpserver.impl.DefaultFtpServer) ftp).getListener("default").getPort();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = "ok";
            if (exchange.getRequestURI().getPath().endsWith("/RepairRecord.do")) {
                // The whole body is decoded before matching; an empty Path, either mid-form
                // ("Path=&") or last ("Path="), asks where to upload.
                body = URLDecoder.decode(body, "UTF-8");
                requests.add(body);
                reply = body.contains("Path=&") || body.endsWith("Path=")
                        ? "{\"Code\":" + replyCode + ",\"Result\":true,\"FtpIp\":\"127.0.0.1\",\"FtpPort\":" + ftpPort + "}"
                        : "{\"Code\":" + replyCode + ",\"Result\":true}";
            } else if (exchange.getRequestURI().getPath().endsWith("/RegisterLogin.do")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    // A pair without "=" maps to an empty value.
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                // An unknown name gives null from staff and a missing Password fails the null
                // check, so both yield Code 401.
                boolean known = form.get("Password") != null && form.get("Password").equals(staff.get(form.get("UserName")));
                reply = "{\"Code\":" + (known ? 200 : 401) + ",\"Result\":" + known + "}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The HTTP status is always 200; a refusal shows only in the JSON Code and Result.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
        MaintenanceJobTest.deleteAll(home);
    }
}
