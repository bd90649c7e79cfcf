package app.actions.apple;

import app.core.dialogs.AlertDialogs;
import app.events2.WindowUtil;

/**
 * Runs an apple script once 100 ms have passed since this dispatcher was created
 */
public final class ScriptDispatcher {

    private long startTime = System.currentTimeMillis();

    /**
     * An empty or blank pending script ends the wait loop at once without running anything.
     */
    private String pending = "";

    /**
     * Dispatch a script. Waits until 100 ms have passed since creation; a script set meanwhile replaces the pending one
     * @param text apple script
     */
    public void dispatch(String text) {
        this.pending = text;
        ScriptDispatcher dispatcher = this;

        // Blocks the calling thread in 10 ms steps until more than 100 ms have passed since
        // construction. After that, every call runs at once.
        while (!pending.isBlank()) {
            long elapsed = System.currentTimeMillis() - dispatcher.startTime;
            if(elapsed>100){
                AlertDialogs.isAppleScriptAvailable(pending);
                pending = "";
                return;
            } else {
                //Wait before checking again
                WindowUtil.pause(10);
            }
        }



    }
}
