package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import org.junit.jupiter.api.Test;

class EventBus2Test {

    static final class Ping {
        final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    static final class Listener {
        final List<String> received = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            received.add(ping.text);
        }
    }

    @Test
    void postThroughGetBusReachesSubscriberOfGetInstance() {
        Listener listener = new Listener();
        EventBus2.getInstance().register(listener);
        try {
            EventBus bus = EventBus2.getBus();
            bus.post(new Ping("one"));
            EventBus2.getDefault().post(new Ping("two"));
            EventBus2.getEventBus().post(new Ping("three"));

            assertEquals(List.of("one", "two", "three"), listener.received);
        } finally {
            EventBus2.getInstance().unregister(listener);
        }
        EventBus2.getBus().post(new Ping("after"));
        assertEquals(3, listener.received.size());
        assertSame(EventBus2.getInstance(), EventBus2.getBus());
    }
}
