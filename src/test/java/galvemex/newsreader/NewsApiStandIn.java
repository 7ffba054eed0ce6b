package galvemex.newsreader;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the news API stand-in (stubs/newsapi) for the tests. */
public class NewsApiStandIn {
    private static Process process;

    public static void start(String dataFolder) throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/newsapi/NewsApiStub.java", dataFolder).redirectErrorStream(true)
                .redirectOutput(new File("target/newsapi-stand-in.log")).start();
        // Up to 300 tries 100 ms apart, about 30 seconds, giving up early if the process exits; a
        // successful connect means the server is listening.
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("The news API stand-in did not start");
    }

    public static void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until done holds, for ten seconds at the most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // On time-out it returns quietly, leaving the failure to the caller's assertions.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }
}
