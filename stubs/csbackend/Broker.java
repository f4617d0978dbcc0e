// Stand-in for the customer-service chat backend's MQTT broker: the served Moquette broker,
// run in this JVM on 127.0.0.1:3333 (plain tcp), with no persistence and no telemetry.
package csbackend;

import io.moquette.broker.Server;

public final class Broker {

    public static final int PORT = 3333;
    private static Server server;

    private Broker() {
    }

    /** Starts the broker once; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (server != null || listening()) {
            return;
        }
        Server s = new Server();
        s.withConfig().host("127.0.0.1").port(PORT).disablePersistence().allowAnonymous().disableTelemetry().startServer();
        server = s;
        // the port is bound in the background
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    /** Whether a broker (of another class loader of this JVM, say) already listens on the port. */
    private static boolean listening() {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", PORT)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
