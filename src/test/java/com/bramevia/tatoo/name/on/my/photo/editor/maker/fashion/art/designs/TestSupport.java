package com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.ConsentPreference;
import com.bramevia.tatoo.name.on.my.photo.editor.maker.fashion.art.designs.consentdialog.MyApplication;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for background work, and the content server in-process. */
public final class TestSupport {
    public static final int CONTENT_PORT = 8765;

    private TestSupport() {
    }

    /** Idles the main looper until cond holds, for at most about ten seconds. */
    public static boolean idleUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cond.getAsBoolean();
    }

    /**
     * The consent singleton outlives a test's application in Robolectric's shared class loader:
     * make a fresh one for this test's application, as a fresh install has.
     */
    public static void freshConsent() throws Exception {
        Field instance = ConsentPreference.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Field field = MyApplication.class.getDeclaredField("consentPreference");
        field.setAccessible(true);
        field.set(app, ConsentPreference.getInstance(app));
    }

    /** Serves stubs/content on 127.0.0.1:CONTENT_PORT, as the README's content server does. */
    public static HttpServer serveContent() throws Exception {
        File root = new File("stubs/content");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", CONTENT_PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, java.net.URLDecoder.decode(exchange.getRequestURI().getPath(), "UTF-8"));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
