package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test base: the server stand-in on a free port for the test class, with the app pointed at it. */
public abstract class ServerTest {

    protected static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = BackendServer.start(0);
        System.setProperty("qjtc.server", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopServer() {
        BackendServer.stop();
    }
}
