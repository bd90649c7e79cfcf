package app.core.state;

import app.frames.Messages;

/**
 * The ten fixed local values: free-text slots that live only during one run of a flow, in that
 * run's StringStore under their id ("$local{Value1}" and so on).
 */
public final class LocalValues {

    public static final StateInfo first = local(1);
    public static final StateInfo second = local(2);
    public static final StateInfo third = local(3);
    public static final StateInfo fourth = local(4);
    public static final StateInfo fifth = local(5);
    public static final StateInfo sixth = local(6);
    public static final StateInfo seventh = local(7);
    public static final StateInfo eighth = local(8);
    public static final StateInfo ninth = local(9);
    public static final StateInfo tenth = local(10);

    private LocalValues() {
    }

    private static StateInfo local(int number) {
        String id = "$local{Value" + number + "}";
        StateInfo value = new StateInfo(id, Messages.getString("States.local_value", number));
        value.type = 1;
        value.placeholder = id;
        return value;
    }
}
