/*
 * Shows one ActionItem in a borderless, transparent 260 by 350 window with a dark background, and
 * tracks whether the window may be dismissed. The stage subscribes to the shared EventBus2. Each
 * DismissableStateEvent sets the dismissable flag, and when the flag turns true the window is
 * raised and focused. Losing focus resets the flag to true on its own.
 */
package app.dismissible;

import app.core.model3.ActionContext;
import app.core.pages.ActionItem;
import app.core.pages.ActionRepository;
import app.events2.EventBus2;
import app.events2.Notification;
import app.solranex.WindowContext;
import app.solranex.DismissableStateEvent;

import com.google.common.eventbus.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public final class DismissibleStage extends Stage{

	private ActionContext model = null;
	private ActionRepository presenter = null;
	
	/**
	 * Both the focus listener and the bus handler write this flag, and they may run on different
	 * threads, so it is an AtomicBoolean. It starts true.
	 */
	AtomicBoolean dismissable = new AtomicBoolean(true);
	
	public DismissibleStage(final ActionContext actionModel, final ActionRepository actionPresenter, final WindowContext context){
		this.model = actionModel;
		this.presenter = actionPresenter;
		
		initStyle(StageStyle.TRANSPARENT);
		
		// From this call on, the stage receives every DismissableStateEvent posted to the shared
		// bus.
		EventBus2.getInstance().register(this);
		
		final StackPane totalArea = new StackPane();
		totalArea.setStyle("-fx-background-color: #444444;");
		Notification.applyBaseStyles(totalArea, this);
		
		final BorderPane btnsArea = new BorderPane();
		
		final VBox btnAttWrapper = new VBox();
		btnAttWrapper.setStyle("-fx-background-color: #00000000;");
		// The ActionItem gets this stage as well as the model, the repository and the window
		// context.
		final ActionItem btnAtt = new ActionItem(model, presenter, context, this);
		
		btnAttWrapper.getChildren().add(btnAtt);
		
		btnsArea.setTop(btnAttWrapper);
		
		final HBox titleArea = new HBox();
		Notification.setPaneWidth(titleArea, 260);
		btnsArea.setBottom(titleArea);
		
		btnsArea.setStyle("-fx-background-color: #444444;");
		
		totalArea.getChildren().add(btnsArea);
		
		final Scene scene = new Scene(totalArea, 260, 350);
		scene.setFill(Color.valueOf("#444444"));
		
		setScene(scene);
		
		// Only a focus loss changes the flag here, and it always sets it to true. Gaining focus
		// leaves the flag as the last event set it.
		focusedProperty().addListener((obs, old, newVal) -> {
			if(!newVal){
				dismissable.set(true);
			}
		});
	}
	
	@Subscribe
	public final void onDismissableStateChange(final DismissableStateEvent msg){
		System.err.println("Dismissable state changed: " + msg.isDismissable());
		dismissable.set(msg.isDismissable());
		
		if(msg.isDismissable()){
			// Raising and focusing act on the stage, so they are queued on the JavaFX application
			// thread, because the bus may deliver the event on another thread.
			Platform.runLater(() -> {
				this.toFront();
				this.requestFocus();
			});
		}
	}
}
