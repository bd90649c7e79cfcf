package app.action.customstate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.model3.StringStore;
import app.core.state.StateInfo;
import app.core.state.StateManager;
import app.core.tagedit.TagEditor;
import app.core.text.TextRowBuilder;
import app.events2.VariableResolver;
import app.state.model.StateEntry;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The value actions compute their result from their input, as a button or flow runs them (with Pro). */
class ValueActionsTest {

    @BeforeAll
    static void proUser() throws Exception {
        System.setProperty("app.data.dir", Files.createTempDirectory("values-actions").toString());
        // the phone reported the Pro upgrade
        LicenseManager.getInstance().onMainUpgrade();
        // the actions build their editor widgets in their constructors
        Platform.startup(() -> { });
    }

    private static String value(String id, String start) {
        StateInfo info = new StateInfo(id, id);
        info.type = 1;
        StateManager.getInstance().register(info, start);
        StateManager.getInstance().setValue(id, start, false);
        return id;
    }

    private static String current(String id) {
        return StateManager.getInstance().getState(id).getValue();
    }

    /** An action as the saved button JSON gives it back. */
    private static BaseAction saved(BaseAction action, String json) {
        JSONObject o = action.toJsonObject();
        JSONObject extra = new JSONObject(json);
        for (String key : extra.keySet()) {
            o.put(key, extra.get(key));
        }
        action.fromJson(o.toString());
        return action;
    }

    /** kSd/kS hold the target value as StateEntry JSON. */
    private static String ref(String id) {
        return new StateEntry(id, id, "").toJson().toString();
    }

    @Test
    void setValueChangesTheValueAndItsPlaceholder() {
        value("score", "1");
        saved(new SetCustomStateAction(), "{\"kSI\":\"score\",\"kSV\":\"${value:score}0\"}").execute(null);
        assertEquals("10", current("score"));
        assertEquals("Score: 10", VariableResolver.resolve("Score: ${value:score}", null));

        StringStore run = new StringStore();
        saved(new SetCustomStateAction(), "{\"kSI\":\"$local{Value1}\",\"kSV\":\"x${value:score}\"}").execute(run);
        assertEquals("x10", run.getValue("$local{Value1}"));
        assertEquals("10", current("score"));
    }

    @Test
    void tagEditorKeepsTheTextAfterADateTextAtTheEnd() {
        TextRowBuilder.registerDynamicTexts();
        BaseAction set = saved(new SetCustomStateAction(), "{\"kSI\":\"score\",\"kSV\":\"Year $date_current_year.\"}");
        Pane pane = set.buildPane(400, 0, 0, 10, 10);
        TagEditor editor = (TagEditor) ((Pane) pane.getChildren().get(3)).getChildren().get(0);
        HBox contents = (HBox) editor.getChildren().get(0);
        // the user edits the text before the date
        ((TextField) contents.getChildren().get(0)).setText("This year ");
        assertEquals("This year $date_current_year.", set.toJsonObject().getString("kSV"));
    }

    @Test
    void incrementAddsTheWholeNumberAndTreatsTextAsZero() {
        value("count", "5");
        BaseAction byTwo = saved(new IncrementCustomStateAction(), "{\"kSI\":\"count\",\"kSV\":\"2\"}");
        byTwo.execute(null);
        assertEquals("7", current("count"));

        // an amount that is not a number adds 0
        saved(new IncrementCustomStateAction(), "{\"kSI\":\"count\",\"kSV\":\"two\"}").execute(null);
        assertEquals("7", current("count"));

        // a current value that is not a number counts as 0
        value("count", "abc");
        byTwo.execute(null);
        assertEquals("2", current("count"));

        // a local value never set starts at 0
        StringStore run = new StringStore();
        saved(new IncrementCustomStateAction(), "{\"kSI\":\"$local{n}\",\"kSV\":\"2\"}").execute(run);
        assertEquals("2", run.getValue("$local{n}"));

        // an id that is neither a value nor local changes nothing
        saved(new IncrementCustomStateAction(), "{\"kSI\":\"no_such_value\",\"kSV\":\"2\"}").execute(null);
        assertEquals(null, StateManager.getInstance().getState("no_such_value"));
    }

    @Test
    void randomizeStaysInItsRangeAndSkipsAnEmptyRange() {
        value("dice", "0");
        saved(new RandomizeCustomStateAction(), "{\"kSI\":\"dice\",\"kSS\":\"4\",\"kES\":\"4\"}").execute(null);
        assertEquals("4", current("dice"));

        saved(new RandomizeCustomStateAction(), "{\"kSI\":\"dice\",\"kSS\":\"6\",\"kES\":\"1\"}").execute(null);
        assertEquals("4", current("dice"));
    }

    @Test
    void splitPicksTheItemAndClampsTheIndex() {
        value("part", "");
        BaseAction split = saved(new SplitAndGetAction(), "{}");
        split.setProperty("kSd", ref("part"));
        split.setProperty("kT", "a,b,c");
        split.setProperty("kD", ",");
        split.setProperty("kI", "1");
        split.execute(null);
        assertEquals("b", current("part"));

        split.setProperty("kI", "7");
        split.execute(null);
        assertEquals("c", current("part"));

        // an index that is not a number takes the first item
        split.setProperty("kI", "x");
        split.execute(null);
        assertEquals("a", current("part"));
    }

    @Test
    void lengthIndexOfAndOccurrencesCountInTheText() {
        value("n", "");
        String[][] cases = {
            {"VALUES_MANIPULATION_GETLENGTH_ACTION", "5"},
            {"VALUES_MANIPULATION_GETINDEXOF_ACTION", "2"},
            {"VALUES_MANIPULATION_GETOCCURENCESOF_ACTION", "2"},
        };
        BaseAction[] actions = {new GetLengthAction(), new GetIndexOfAction(), new GetOccurrencesAction()};
        for (int i = 0; i < actions.length; i++) {
            actions[i].setProperty("kSd", ref("n"));
            actions[i].setProperty("kT", "hello");
            actions[i].setProperty("kIO", "l");
            actions[i].execute(null);
            assertEquals(cases[i][1], current("n"), cases[i][0]);
        }
        BaseAction indexOf = new GetIndexOfAction();
        indexOf.setProperty("kSd", ref("n"));
        indexOf.setProperty("kT", "hello");
        indexOf.setProperty("kIO", "z");
        indexOf.execute(null);
        assertEquals("-1", current("n"));
    }

    @Test
    void substringTakesTheRangeAndFallsBackOnBadIndexes() {
        value("sub", "");
        BaseAction sub = new SubstringAction();
        sub.setProperty("kSd", ref("sub"));
        sub.setProperty("kT", "abcdef");
        sub.setProperty("kSt", "1");
        sub.setProperty("kE", "3");
        sub.execute(null);
        assertEquals("bc", current("sub"));

        sub.setProperty("kSt", "");
        sub.setProperty("kE", "99");
        sub.execute(null);
        assertEquals("abcdef", current("sub"));

        // a start past the end gives an empty value
        sub.setProperty("kSt", "4");
        sub.setProperty("kE", "2");
        sub.execute(null);
        assertEquals("", current("sub"));
    }

    @Test
    void replaceTrimAndCapitalizationRewriteTheValue() {
        value("txt", "  Hello wOrld  ");
        BaseAction trim = new TrimValueAction();
        trim.setProperty("kSd", ref("txt"));
        trim.execute(null);
        assertEquals("Hello wOrld", current("txt"));

        BaseAction replace = new ReplaceInStateAction();
        replace.setProperty("kS", ref("txt"));
        replace.setProperty("kR", "o");
        replace.setProperty("kV", "0");
        replace.execute(null);
        assertEquals("Hell0 wOrld", current("txt"));

        BaseAction caps = new SetValueCapitalizationAction();
        caps.setProperty("kS", ref("txt"));
        String[] expected = {"HELL0 WORLD", "hell0 world", "Hell0 world"};
        for (int mode = 0; mode < expected.length; mode++) {
            caps.setProperty("kCT", mode);
            caps.execute(null);
            assertEquals(expected[mode], current("txt"));
        }

        // an empty value is skipped
        value("txt", "");
        caps.setProperty("kCT", 0);
        caps.execute(null);
        assertEquals("", current("txt"));

        // a value that no longer exists is skipped
        caps.setProperty("kS", ref("gone"));
        caps.execute(null);
        trim.setProperty("kSd", ref("$local{Value1}"));
        trim.execute(new StringStore());
    }

    @Test
    void roundKeepsTheDecimalsAndSkipsNonNumbers() {
        value("pi", "3,14159");
        BaseAction round = new RoundNumberAction();
        round.setProperty("kSd", ref("pi"));
        round.setProperty("kT", "2");
        round.execute(null);
        assertEquals("3.14", current("pi"));

        round.setProperty("kT", "two");
        value("pi", "3.999");
        round.execute(null);
        assertEquals("3.999", current("pi"));

        round.setProperty("kT", "0");
        value("pi", "many");
        round.execute(null);
        assertEquals("many", current("pi"));
    }

    @Test
    void urlToValueStoresTheBodyOfALocalPage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v", ex -> {
            byte[] body = "42".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            value("web", "");
            BaseAction url = new UrlToStateAction();
            url.setProperty("kS", ref("web"));
            url.setProperty("kU", "http://127.0.0.1:" + server.getAddress().getPort() + "/v");
            url.execute(null);
            assertEquals("42", current("web"));
        } finally {
            server.stop(0);
        }
    }
}
