package app.events2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.core.text.TextRowBuilder;
import app.integrations.streaming.streamlabs.SceneManager;
import app.twitch.TwitchApi;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each kind of placeholder a text can hold, filled as the program fills button texts and action inputs. */
class VariableResolverTest {

    @BeforeAll
    static void dataDir() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("resolver").toString());
    }

    @Test
    void valuePlaceholderShowsTheCurrentValue() {
        StateInfo info = new StateInfo("lives", "Lives");
        info.source = StateInfo.SOURCE_VALUE;
        StateManager.getInstance().register(info, "3");
        assertEquals("Lives: 3/3", VariableResolver.resolve("Lives: ${value:lives}/${value:LIVES}", null));

        StateManager.getInstance().setValue("lives", "2", false);
        assertEquals("Lives: 2", VariableResolver.resolve("Lives: ${value:lives}", null));

        // an id nobody knows, or a token without its end, stays as written
        assertEquals("${value:nope} ${value:lives", VariableResolver.resolve("${value:nope} ${value:lives", null));
    }

    @Test
    void localPlaceholderComesFromTheRunsStore() {
        StringStore run = new StringStore();
        run.storeValue("$local{Value1}", "abc");
        assertEquals("[abc] [$local{Other}]", VariableResolver.resolve("[$local{Value1}] [$local{Other}]", run));
        // outside a run (no store) local values stay as written
        assertEquals("$local{Value1}", VariableResolver.resolve("$local{Value1}", null));
        assertTrue(VariableResolver.getInstance().matchesState("$local{Value1}", "ABC", run));
    }

    @Test
    void dateAndTimeTextsAreFilledOnceRegistered() {
        TextRowBuilder.registerDynamicTexts();
        String before = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String text = VariableResolver.resolve("on $date_numeric in $DateTimeCustom{yyyy}", null);
        String after = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        assertTrue(text.equals("on " + before + " in " + before.substring(0, 4))
            || text.equals("on " + after + " in " + after.substring(0, 4)), text);

        // a custom format that is no pattern leaves the text as it was
        assertEquals("$DateTimeCustom{qqqqqq}", VariableResolver.resolve("$DateTimeCustom{qqqqqq}", null));
    }

    @Test
    void integrationTokensShowTheStateTheIntegrationSet() {
        SceneManager.registerActions();
        TwitchApi.registerMenus();

        VariableResolver.getInstance().set("STATE_ID_ON_NORNETIX_SCENE_CHANGED", "Intro");
        VariableResolver.getInstance().set(Channels.LAST_BITS_PERSON.id, "Ann");

        assertEquals("Scene Intro, bits from Ann",
            VariableResolver.resolve("Scene $obs_current_scene, bits from $twitch_last_bits_person", null));
    }
}
