package backend;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Test helper: runs the main looper until the server stand-in has had nothing to answer for 1 s. */
public final class ServerQuiet {

    private ServerQuiet() {
    }

    public static void settle() throws InterruptedException {
        // The count resets whenever BackendServer is busy. 100 idle checks in a row at 10 ms each
        // is about 1 s. It never returns if the server never goes idle.
        for (int quiet = 0; quiet < 100; quiet = BackendServer.idle() ? quiet + 1 : 0) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Moves simulated time on by ms first. */
    public static void settle(long ms) throws InterruptedException {
        // Runs the tasks due within ms before waiting for quiet.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        settle();
    }
}
