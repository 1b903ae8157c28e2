// Stand-in server (stubs/server), not the real one: replaces, on loopback only, the gate
// (GET /route over HTTPS on 6070), the chat server (the project's stream protocol on 6071) and the
// Google Cloud Storage calls of ServerParser (HTTPS on 443). All state is kept in memory, the
// stored files in a folder. The TLS key comes from -Dstandin.keyStore and -Dstandin.storePass.
package server;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final int GATE_PORT = 6070;
    public static final int CHAT_PORT = 6071;
    public static final int STORAGE_PORT = 443;
    private static final String ADMIN_HOST = "https://relay.service.example:6070";

    private final File folder;
    private final FileStorage storage;
    private final ChatService chat;
    private ServerSocket chatSocket;
    private volatile Map<String, String> maintenance;

    /** Keeps the stored files in a new temp folder. */
    public StandInServer() throws IOException {
        this(Files.createTempDirectory("stand-in-storage").toFile());
    }

    public StandInServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
        this.storage = new FileStorage(folder);
        this.chat = new ChatService(storage, notice("standin.notice", 3), notice("standin.notice2", 5));
    }

    /**
     * Usage: server.StandInServer [storage folder]; runs until the process ends.
     * -Dstandin.maintenance=title|message starts it with that maintenance notice;
     * -Dstandin.notice=message|button|link and -Dstandin.notice2=message|button|text|link title|link
     * write the operator's notice logs (NoticeButton, NoticeButton2) into every chat created;
     * -Dstandin.dayMillis=n makes the item market's day n milliseconds long.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = args.length > 0 ? new StandInServer(new File(args[0])) : new StandInServer();
        String maintenance = System.getProperty("standin.maintenance");
        if (maintenance != null) {
            String[] notice = maintenance.split("\\|", 2);
            server.setMaintenance(notice[0], notice[1]);
        }
        server.start();
        System.out.println("stand-in server: gate https://127.0.0.1:" + GATE_PORT + ", chat 127.0.0.1:" + CHAT_PORT
                + ", storage https://127.0.0.1:" + STORAGE_PORT + " in " + server.getFolder());
    }

    /** The parts of a '|'-separated system property, or null when it is not set. */
    private static String[] notice(String property, int parts) {
        String value = System.getProperty(property);
        return value == null ? null : value.split("\\|", parts);
    }

    public void start() throws Exception {
        SSLContext ssl = sslContext();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpsServer gate = HttpsServer.create(new InetSocketAddress(loopback, GATE_PORT), 0);
        gate.setHttpsConfigurator(new HttpsConfigurator(ssl));
        gate.createContext("/route", this::route);
        gate.start();

        HttpsServer storageServer = HttpsServer.create(new InetSocketAddress(loopback, STORAGE_PORT), 0);
        storageServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        storageServer.createContext("/", storage);
        storageServer.start();

        chatSocket = new ServerSocket();
        chatSocket.setReuseAddress(true);
        chatSocket.bind(new InetSocketAddress(loopback, CHAT_PORT));
        Thread accept = new Thread(this::accept, "stand-in chat accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The notice /route answers with from now on. */
    public void setMaintenance(String title, String message) {
        Map<String, String> notice = new LinkedHashMap<>();
        notice.put("title", title);
        notice.put("message", message);
        maintenance = notice;
    }

    public File getFolder() {
        return folder;
    }

    private void accept() {
        ServerSocket serverSocket = chatSocket;
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                ChatSession session = new ChatSession(chat, socket);
                chat.accepted(session);
                Thread thread = new Thread(session, "stand-in chat session");
                thread.setDaemon(true);
                thread.start();
            } catch (Exception e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("GET")) {
                FileStorage.reply(exchange, 405, "{}");
                return;
            }
            Map<String, Object> route = new LinkedHashMap<>();
            route.put("serverHost", "127.0.0.1:" + CHAT_PORT);
            route.put("adminHost", ADMIN_HOST);
            route.put("maintenance", maintenance);
            FileStorage.reply(exchange, 200, new GsonBuilder().serializeNulls().create().toJson(route));
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.keyStore");
        String pass = System.getProperty("standin.storePass");
        if (path == null || pass == null) {
            throw new IllegalStateException("-Dstandin.keyStore and -Dstandin.storePass are needed (see pom.xml app.jvm.settings)");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, pass.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }
}
