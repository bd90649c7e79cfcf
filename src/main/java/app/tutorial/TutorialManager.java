/*
 * Keeps a single ordered list of tutorial steps and shows them one at a time as a TutorialCard
 * inside a StackPane overlay. The first showNextStep call with a non-null pane fixes that pane for
 * good. Each later call moves one step forward and replaces the card. Past the last step, and on
 * hide, the steps are cleared, so they must be added again before the tutorial can run once more.
 */
package app.tutorial;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.StackPane;

public class TutorialManager {

    /**
     * Used only inside getInstance.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    private static TutorialManager instance;
    private ArrayList<TutorialStep> steps = new ArrayList<>();
    /**
     * -1 means no step is shown yet, so the next call shows step 0.
     */
    private int index = -1;
    private StackPane container = null;

    private TutorialManager(){

    }

    public static TutorialManager getInstance(){
        if (instance == null) {
            synchronized (TutorialManager.class) {
                if (instance == null) {
                    instance = new TutorialManager();
                }
            }

            // briefly claim and release the busy flag of the new instance
            if(instance != null && instance.busy.compareAndSet(false, true)){
                instance.busy.set(false);
            }
        }
        return instance;
    }

    public final void addStep(TutorialStep item){
        steps.add(item);
    }

    public final void reset(){
        // Only rewinds the position. The steps and the container are kept.
        index = -1;
    }

    public final void showNextStep(StackPane resultContainer) {
        if(container==null){

            //Ensure container is only set once. Any future call can pass a null value.
            if(!(resultContainer==null)){
                container = resultContainer;
            }
        }

        // Until a pane has been given, calls do nothing.
        if(container==null){
            return;
        }

        // For example, with 3 steps and index 2 this call hides the tutorial. With no steps, -1 >=
        // -1 holds, so the call hides at once.
        if(index>=steps.size()-1){
            hide();
        }else{
            container.getChildren().clear();
            container.setVisible(true);
            container.setMouseTransparent(false);
            index = index + 1;
            TutorialStep step = this.steps.get(this.index);
            TutorialCard card = new TutorialCard(step);
            container.getChildren().add(card);

            if(step.getPosition().getX()>-1&&step.getPosition().getY()>-1){
                StackPane.setAlignment(card, Pos.TOP_LEFT);
                // The step's coordinates are cut to int and used as the top and left margins from
                // the pane's top-left corner.
                StackPane.setMargin(card,new Insets((int)step.getPosition().getY(),0,0,(int)step.getPosition().getX()));
            }
        }

    }

    public final void hide(){
        steps.clear();
        index = -1;

        if(container==null){
            return;
        }

        container.getChildren().clear();
        container.setMouseTransparent(true);
        container.setVisible(false);
        container.setManaged(true);
    }
}
