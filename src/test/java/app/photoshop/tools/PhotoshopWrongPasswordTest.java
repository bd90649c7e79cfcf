package app.photoshop.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.photoshop.tools.events.PhotoshopConnectedMsg;

import com.google.common.eventbus.Subscribe;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Photoshop link when Photoshop was set up with another password. */
class PhotoshopWrongPasswordTest {

    @TempDir
    static Path dataDir;

    @Test
    void photoshopThatCannotDecryptTheProbeLeavesTheLinkDownAndRetries() throws Exception {
        System.setProperty("app.data.dir", dataDir.toString());
        Pref.getInstance().putString("photoshop.password", "typo");
        AtomicInteger connected = new AtomicInteger();
        EventBus2.getInstance().register(new Object() {
            @Subscribe
            public void on(PhotoshopConnectedMsg m) {
                connected.incrementAndGet();
            }
        });

        try (FakePhotoshop photoshop = new FakePhotoshop("s3cret!", script -> "undefined")) {
            PhotoshopManager.getInstance();
            assertEquals("undecryptable request", photoshop.failures.poll(4, TimeUnit.SECONDS));

            // the link waits for its next try (4 s) without having connected
            Thread link = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof PhotoshopConnection).findFirst().orElseThrow();
            long end = System.currentTimeMillis() + 2000;
            while (link.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            assertEquals(Thread.State.TIMED_WAITING, link.getState());
            assertEquals(0, connected.get());
            assertFalse(Pref.getInstance().isPhotoshopSetupDone());
            assertTrue(photoshop.scripts.isEmpty());
        }
    }
}
