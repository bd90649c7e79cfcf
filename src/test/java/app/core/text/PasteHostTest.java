package app.core.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.action.ActionParser;
import app.core.action.BaseAction;
import app.core.connection.LicenseManager;
import app.core.state.State;
import app.core.state.StateManager;
import app.flows.ActionVisitor;
import app.flows.FlowManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The executor of a button's list: each flow-control construct, with lists read as the page file holds them. */
class PasteHostTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() {
        System.setProperty("app.data.dir", dir.toString());
        // The actions build their editor controls when created.
        javafx.application.Platform.startup(() -> { });
        // Values are a Pro feature: the test's own call reports the upgrade.
        LicenseManager.getInstance().onMainUpgrade();
    }

    private static String set(String id, String value) {
        return new JSONObject().put("KEY_TYPE", "SET_CUSTOM_STATE_ACTION").put("kSI", id).put("kSV", value).toString();
    }

    private static String ifState(String id, String cmp, String value) {
        return new JSONObject().put("KEY_TYPE", "LOGIC_IF_ACTION").put("KEY_STATE_NAME", id)
            .put("KEY_STATE_COMPARISON", cmp).put("KEY_STATE_STRING_VALUE", value).put("KEY_STATE_TRUEFALSE", false)
            .put("KEY_STATE_VALUE_TYPE", 0).toString();
    }

    private static String type(String type) {
        return new JSONObject().put("KEY_TYPE", type).toString();
    }

    private static ArrayList<BaseAction> list(String... json) {
        ArrayList<BaseAction> actions = new ArrayList<>();
        for (String j : json) {
            actions.add(ActionParser.parse(j));
        }
        return actions;
    }

    private static void press(ArrayList<BaseAction> actions) {
        new PasteHost(actions, new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml").run();
    }

    private static String value(String id) {
        State<String> s = StateManager.getInstance().getState(id);
        return s == null ? null : s.getValue();
    }

    @Test
    void ifElseEndIfSetsTheValueByTheCondition() {
        ArrayList<BaseAction> button = list(ifState("pht.x", "=", "1"), set("pht.y", "A"), type("LOGIC_ELSE_ACTION"),
            set("pht.y", "B"), type("LOGIC_IF_END_ACTION"), set("pht.after", "done"));
        StateManager.getInstance().setValue("pht.x", "1", false);
        press(button);
        assertEquals("A", value("pht.y"));
        StateManager.getInstance().setValue("pht.x", "2", false);
        press(button);
        assertEquals("B", value("pht.y"));
        assertEquals("done", value("pht.after"));
    }

    @Test
    void ifOnAMissingValueTakesTheElseBranchAndNotEqualsTheIfBranch() {
        press(list(ifState("pht.nowhere", "=", ""), set("pht.m", "if"), type("LOGIC_ELSE_ACTION"), set("pht.m", "else"),
            type("LOGIC_IF_END_ACTION")));
        assertEquals("else", value("pht.m"));
        press(list(ifState("pht.nowhere", "!=", "1"), set("pht.n", "if"), type("LOGIC_IF_END_ACTION")));
        assertEquals("if", value("pht.n"));
    }

    @Test
    void nestedIfInsideAFalseIfDoesNotRunAndItsElseIsNotTheOuterElse() {
        StateManager.getInstance().setValue("pht.o", "0", false);
        press(list(ifState("pht.o", "=", "1"),
            ifState("pht.o", "=", "0"), set("pht.nest", "inner-if"), type("LOGIC_ELSE_ACTION"), set("pht.nest", "inner-else"),
            type("LOGIC_IF_END_ACTION"),
            type("LOGIC_ELSE_ACTION"), set("pht.nest", "outer-else"), type("LOGIC_IF_END_ACTION")));
        assertEquals("outer-else", value("pht.nest"));
    }

    private static JSONObject cond(String id, int cmp, String value) {
        return new JSONObject().put("state", new app.state.model.StateEntry(id, id, "").toJson()).put("kCSC", cmp).put("kV", value);
    }

    private static String ifAll(boolean any, JSONObject... conditions) {
        return new JSONObject().put("KEY_TYPE", "LOGIC_IF_CONDITIONS_ACTION").put("kMA", any)
            .put("kConditions", new org.json.JSONArray(conditions)).toString();
    }

    @Test
    void ifConditionsNeedAllOrAnyAndAMissingValueNeverMatches() {
        StateManager.getInstance().setValue("pht.t", "12.5", false);
        StateManager.getInstance().setValue("pht.s", "hello world", false);
        String[] outcome = new String[4];
        String[][] cases = {
            {ifAll(false, cond("pht.t", 2, "10"), cond("pht.s", 6, "hello"))},
            {ifAll(false, cond("pht.t", 2, "10"), cond("pht.s", 7, "hello"))},
            {ifAll(true, cond("pht.t", 3, "abc"), cond("pht.s", 4, "o w"))},
            {ifAll(true, cond("pht.absent", 1, "x"), cond("pht.t", 3, "12.5"))}};
        for (int i = 0; i < cases.length; i++) {
            press(list(cases[i][0], set("pht.c" + i, "yes"), type("LOGIC_ELSE_ACTION"), set("pht.c" + i, "no"),
                type("LOGIC_IF_END_ACTION")));
            outcome[i] = value("pht.c" + i);
        }
        assertEquals("yes,no,yes,no", String.join(",", outcome));
    }

    @Test
    void repeatRunsItsBodyNTimesAndADisabledActionIsSkipped() {
        StateManager.getInstance().setValue("pht.count", "0", false);
        StateManager.getInstance().setValue("pht.times", "3", false);
        String disabled = new JSONObject(set("pht.count", "99")).put("kIEn", false).toString();
        press(list(new JSONObject().put("KEY_TYPE", "LOGIC_REPEAT_AMOUNT_ACTION").put("kRA", "${value:pht.times}").toString(),
            set("pht.count", "${value:pht.count}x"), disabled, type("LOGIC_REPEAT_AMOUNT_END_ACTION")));
        assertEquals("0xxx", value("pht.count"));
    }

    @Test
    void stopEndsTheRunInsideABlock() {
        press(list(new JSONObject().put("KEY_TYPE", "LOGIC_REPEAT_AMOUNT_ACTION").put("kRA", "5").toString(),
            set("pht.stop", "before"), type("LOGIC_STOP_BUTTON_EXECUTION"), set("pht.stop", "inside"),
            type("LOGIC_REPEAT_AMOUNT_END_ACTION"), set("pht.stop", "after")));
        assertEquals("before", value("pht.stop"));
    }

    @Test
    void ifFileTestsTheFileAndEndFileIfClosesIt() throws Exception {
        Path f = dir.resolve("flag.txt");
        String ifFile = new JSONObject().put("KEY_TYPE", "IF_FILE_ACTION").put("KEY_FP", f.toString()).put("KEY_FA", 3)
            .put("KEY_TV", "").toString();
        ArrayList<BaseAction> button = list(ifFile, set("pht.file", "there"), type("LOGIC_ELSE_ACTION"),
            set("pht.file", "gone"), type("IF_FILE_END_ACTION"));
        press(button);
        assertEquals("gone", value("pht.file"));
        Files.writeString(f, "x");
        press(button);
        assertEquals("there", value("pht.file"));
    }

    @Test
    void whileHeldRunsOnceWhenTheButtonIsAlreadyReleased() {
        StateManager.getInstance().setValue("pht.held", "", false);
        PasteHost.setHeld(null, "/(main).tml", "b1", false);
        press(list(new JSONObject().put("KEY_TYPE", "HOLD_KEY_PRESS_ACTION").put("kHI", 1).toString(),
            set("pht.held", "${value:pht.held}h"), type("HOLD_KEY_PRESS_END_ACTION")));
        assertEquals("h", value("pht.held"));
    }

    @Test
    void whileHeldRepeatsUntilTheButtonIsReleased() throws Exception {
        StateManager.getInstance().setValue("pht.rep", "", false);
        PasteHost.setHeld(null, "/(main).tml", "b1", true);
        PasteHost host = new PasteHost(list(new JSONObject().put("KEY_TYPE", "HOLD_KEY_PRESS_ACTION").put("kHI", 1).toString(),
            set("pht.rep", "${value:pht.rep}h"), type("HOLD_KEY_PRESS_END_ACTION"), set("pht.rep", "${value:pht.rep}|")),
            new ArrayList<>(), "Main", "0,0", "b1", null, "/(main).tml");
        host.start();
        long end = System.currentTimeMillis() + 3000;
        while (value("pht.rep").length() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        PasteHost.setHeld(null, "/(main).tml", "b1", false);
        host.join(3000);
        String done = value("pht.rep");
        assertTrue(done.matches("h{3,}\\|"), done);
    }

    @Test
    void aFlowCalledFromTwoButtonsRunsTheSameStepsWithTheCallersLocals() {
        ActionVisitor flow = new ActionVisitor(4711, "pht flow", list(set("pht.flow", "${value:pht.flow}f")));
        FlowManager.getInstance().addUniqueFlow(flow);
        String call = new JSONObject().put("KEY_TYPE", "EXECUTE_TEMPLATE_ACTION").put("kFI", 4711).toString();
        StateManager.getInstance().setValue("pht.flow", "", false);
        press(list(call));
        new PasteHost(list(set("pht.other", "1"), call), new ArrayList<>(), "Other", "1,0", "b2", null, "/other.tml").run();
        assertEquals("ff", value("pht.flow"));
    }
}
