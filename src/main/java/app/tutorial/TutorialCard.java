/*
 * Builds one fixed-size tutorial card, 432 by 150, from a TutorialStep. The card shows the step's
 * title and description, a skip link that hides the whole tutorial, and a button that asks
 * TutorialManager for the next step. When both coordinates of the step's position are above -1,
 * the card also draws a triangle pointer. The step's side chooses the edge for the pointer, and
 * its alignment chooses where along that edge it sits. Both buttons act on the TutorialManager
 * singleton, not on this card.
 */
package app.tutorial;

import app.frames.Messages;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;

public final class TutorialCard extends BorderPane {

    private TutorialStep step = null;
    /**
     * The card's width, also used as the width of the top pointer strip, so the strip matches the
     * card.
     */
    private int cardWidth = 432;

    public TutorialCard(TutorialStep step){
        final TutorialCard card = this;
        this.step = step;
        setPrefWidth(cardWidth);
        setMaxWidth(cardWidth);
        // The height is fixed at 150, the same height given to the side pointer strips below.
        setPrefHeight(150);
        setMaxHeight(150);
        final BorderPane body = new BorderPane();
        body.setStyle("-fx-background-color: #758797; -fx-background-radius: 16px;");
        final VBox topContainer = new VBox();
        body.setTop(topContainer);

        final Label title = new Label(card.step.getTitle());
        title.setStyle("-fx-text-fill: #ffffff; -fx-font-size: 20px; -fx-font-family: 'Roboto Regular'; -fx-font-weight: bold;");
        title.setPadding(new Insets(10, 0, 0, 20));
        topContainer.getChildren().add(title);

        final Label description = new Label(card.step.getDescription());
        description.setStyle("-fx-text-fill: #e8e8e8; -fx-font-size: 14px; -fx-font-family: 'Roboto Regular';");
        description.setWrapText(true);
        description.setPadding(new Insets(0, 20, 0, 20));
        topContainer.getChildren().add(description);

        final BorderPane bottomContainer = new BorderPane();

        final HBox skipContainer = new HBox();
        BorderPane.setMargin(skipContainer,new Insets(2,0,0,20));
        // The label is the localized "General.done" text followed by a question mark.
        final Label skipQuestion = new Label(Messages.get("General.done")+"?");
        skipQuestion.setStyle("-fx-text-fill: #bbbbbb; -fx-font-size: 12px; -fx-font-family: 'Roboto Regular';");
        skipQuestion.setPadding(new Insets(3,0,0,0));
        final Hyperlink skipTutorial = new Hyperlink(Messages.get("Tutorial.button_skip_tutorial"));
        skipTutorial.setStyle("-fx-text-fill: #bbbbbb;");
        skipTutorial.setOnAction(act->{
            // hide also clears all steps, so skipping ends the tutorial instead of pausing it.
            TutorialManager.getInstance().hide();
        });
        skipContainer.getChildren().addAll(skipQuestion,skipTutorial);
        bottomContainer.setLeft(skipContainer);

        final Button doneButton = new Button(Messages.get("General.got_it"));
        doneButton.setStyle("-fx-background-color: #295571; -fx-text-fill: #ffffff; -fx-font-family: 'Roboto Regular'; ");
        doneButton.setPadding(new Insets(6,20,6,20));
        doneButton.setOnAction(act->{
            // Passing null works because the manager keeps the container it was first given. On
            // the last step this call hides the tutorial.
            TutorialManager.getInstance().showNextStep(null);
        });
        bottomContainer.setRight(doneButton);
        BorderPane.setMargin(doneButton,new Insets(0,20,10,0));
        body.setBottom(bottomContainer);
        this.setCenter(body);

        // This is the same position check TutorialManager uses to pin the card at that point. A
        // step with any coordinate of -1 or below gets no pointer and is not pinned.
        if(step.getPosition().getX()>-1&&step.getPosition().getY()>-1){
            final Polygon triangle = new Polygon();
            // Side 1 draws the pointer above the card, 3 to its left and 4 to its right. Side 2
            // and any other value draw none.
            switch (step.getSide()){
                case 1: {
                    //make triangles above the card
                    triangle.setStyle("-fx-fill: #758797;");
                    // The triangle is 24 wide and 16 high, with its tip at (12, 0), so it points
                    // up.
                    triangle.getPoints().addAll(new Double[]{
                            0.0, 16.0,
                            24.0, 16.0,
                            12.0, 0.0});
                    final BorderPane triangleContainer = new BorderPane();
                    triangleContainer.setPrefWidth(cardWidth);
                    triangleContainer.setMaxWidth(cardWidth);
                    this.setTop(triangleContainer);
                    // Alignment 10 puts the pointer 30 in from the left, 11 centres it, and 12
                    // puts it 30 in from the right. Any other value leaves the strip empty.
                    switch (card.step.getAlignment()){
                        case 10: {
                            triangleContainer.setLeft(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,0,30));
                            break;
                        }
                        case 11: {
                            triangleContainer.setCenter(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,0,0));
                            break;
                        }
                        case 12: {
                            triangleContainer.setRight(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,30,0,0));
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    //make triangles left of the card
                    triangle.setStyle("-fx-fill: #758797;");
                    // The triangle is 16 wide and 24 high, with its tip at (0, 12), so it points
                    // left toward the target.
                    triangle.getPoints().addAll(new Double[]{
                            16.0, 0.0,
                            16.0, 24.0,
                            0.0, 12.0});
                    final BorderPane triangleContainer = new BorderPane();
                    triangleContainer.setPrefHeight(150);
                    triangleContainer.setMaxHeight(150);
                    this.setLeft(triangleContainer);
                    // Alignment 10 puts the pointer 30 below the top, 11 centres it, and 12 puts
                    // it 30 above the bottom.
                    switch (card.step.getAlignment()){
                        case 10: {
                            triangleContainer.setTop(triangle);
                            BorderPane.setMargin(triangle,new Insets(30,0,0,0));
                            break;
                        }
                        case 11: {
                            triangleContainer.setCenter(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,0,0));
                            break;
                        }
                        case 12: {
                            triangleContainer.setBottom(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,30,0));
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    //make triangles right of the card
                    triangle.setStyle("-fx-fill: #758797;");
                    // The tip is at (16, 12), so this triangle points right.
                    triangle.getPoints().addAll(new Double[]{
                            0.0, 0.0,
                            0.0, 24.0,
                            16.0, 12.0});
                    final BorderPane triangleContainer = new BorderPane();
                    triangleContainer.setPrefHeight(150);
                    triangleContainer.setMaxHeight(150);
                    this.setRight(triangleContainer);
                    switch (card.step.getAlignment()){
                        case 10: {
                            triangleContainer.setTop(triangle);
                            BorderPane.setMargin(triangle,new Insets(30,0,0,0));
                            break;
                        }
                        case 11: {
                            triangleContainer.setCenter(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,0,0));
                            break;
                        }
                        case 12: {
                            triangleContainer.setBottom(triangle);
                            BorderPane.setMargin(triangle,new Insets(0,0,30,0));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

}
