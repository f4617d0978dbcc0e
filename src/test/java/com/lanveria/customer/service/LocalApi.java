package com.lanveria.customer.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The customer-service HTTP API for the tests: cs-test.service.example:1323 (the "debug" model,
 * pointed at 127.0.0.1 by stubs/hosts) answers each path with the reply set for it, else code 0,
 * (the client settings turn every module on) and keeps every request as "METHOD uri body".
 */
public class LocalApi implements AutoCloseable {

    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalApi() throws IOException, InterruptedException {
        server = HttpServer.create();
        for (int tries = 0; ; tries++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", 1323), 0);
                break;
            } catch (BindException busy) {
                if (tries == 300) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
        replies.put("/client/settings", "{\"code\":0,\"desc\":\"\",\"data\":{\"modules\":{\"advise\":1,\"appeal\":1,\"report\":1,\"chat\":1,\"bot\":0}}}");
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] out = replies.getOrDefault(exchange.getRequestURI().getPath(), "{\"code\":0}").getBytes(UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first request that starts with {@code prefix}, waiting for it. */
    public String request(String prefix) {
        await(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
        return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
