// Stand-in for the customer-service backend as a whole: starts the broker, the service side
// and the HTTP API on this machine (placeholder host names go to 127.0.0.1 through stubs/hosts).
package csbackend;

public final class Backend {

    private Backend() {
    }

    /** Starts what is not running yet. */
    public static synchronized void start() throws Exception {
        Broker.start();
        ChatService.start();
        HttpApi.start();
    }
}
