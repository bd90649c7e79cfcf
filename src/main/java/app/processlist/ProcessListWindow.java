/*
 * Lists running processes with their window title, or their name on macOS, in an undecorated 700
 * by 400 window. The constructor marks the static open flag and builds a list whose cells lay out
 * label and value columns per operating system. It then registers on the shared EventBus2 and
 * finally posts a ListCallback as a request. The reply arrives as a ProcessListEvent, whose JSON
 * entries become valid ProcessInfo items that are swapped into the list on the JavaFX thread.
 * Hiding the window clears the open flag.
 */
package app.processlist;

import app.events2.EventBus2;
import app.events2.Notification;
import app.events2.SystemUtils;
import app.events2.WindowUtil;
import app.frames.BaseFrame;
import app.frames.Messages;

import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProcessListWindow extends BaseFrame{

	/**
	 * True while a process list window is open.
	 */
	public static AtomicBoolean open = new AtomicBoolean(false);
	private ListView<ProcessInfo> processList;
	
	public ProcessListWindow(){
		
		open.set(true);
		// The flag is reset on any hide, including the close triggered from the title bar action.
		setOnHidden((e) -> open.set(false));
		// Registration comes before the ListCallback post at the end of the constructor, so a
		// reply to that request can reach onListOfProcInfoAvailableMsg.
		EventBus2.getInstance().register(this);
		
		initStyle(StageStyle.UNDECORATED);
		
		final StackPane totalArea = new StackPane();
		Notification.applyBaseStyles(totalArea, this);
		
		final BorderPane topArea = new BorderPane();
		
		final BorderPane title = Notification.createTitleBarWithAction(Messages.get("AutoNavigation.window_title_list_of_current_processes_and_titles"), new ProcessListWindowAction() {
			
			@Override
			void performAction() {
				ProcessListWindow.this.close();
			}
		});
		
		registerTitleBar(title);
		
		topArea.setTop(title);
		
		final VBox centerArea = new VBox();
		
		processList = new ListView<>();
		
		processList.setCellFactory((procView) -> new ListCell<ProcessInfo>() {
			@Override
			protected void updateItem(ProcessInfo item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, so an empty update must clear text, style and graphic.
				// Otherwise a recycled cell would keep showing an earlier row.
				if (empty || item == null) {
		            setText(null);
		            setStyle(null);
		            setGraphic(null);
		        } else {
		        	setStyle("-fx-background-color: #3e3e3e;");
		        	
		            final HBox itemArea = new HBox();
		            itemArea.setStyle("-fx-background-color: #3e3e3e;");
		            
		            final VBox leftArea = new VBox();
		            leftArea.setPadding(new Insets(5, 20, 5, 10));
		            
		            Label processLabel = new Label("Process:"); 
		            processLabel.setStyle("-fx-text-fill: #dddddd;");
		            
		            // Reads "Name" on macOS, matching the JSON key used on that system, and
		            // "Title" elsewhere.
		            Label titleLabel = new Label((SystemUtils.isMac() ? "Name" : "Title") + ":");
		            titleLabel.setStyle("-fx-text-fill: #dddddd;");
		            
		            // Windows shows the process first and other systems show the title first. The
		            // value column below uses the same test, so each label lines up with its
		            // value.
		            if(SystemUtils.isWindows()){
		            	leftArea.getChildren().addAll(processLabel, titleLabel);
		            }else{
		            	leftArea.getChildren().addAll(titleLabel, processLabel);
		            }
		            
		            final VBox rightArea = new VBox();
		            rightArea.setPadding(new Insets(5, 0, 5, 0));
		            
		            // A non-editable TextField keeps the value selectable, and the empty
		            // ContextMenu replaces the default edit menu.
		            TextField processValue = new TextField(item.getProcess());
		            WindowUtil.prepareTextField(processValue);
		            processValue.setPadding(new Insets(0, 0, 0, 0));
		            processValue.setStyle("-fx-background-color: transparent; -fx-text-fill: #ffffff;");
		            processValue.setContextMenu(new ContextMenu());
		            processValue.setEditable(false);
		            
		            TextField titleValue = new TextField(item.getTitle());
		            WindowUtil.prepareTextField(titleValue);
		            titleValue.setPadding(new Insets(0, 0, 0, 0));
		            titleValue.setStyle("-fx-background-color: transparent; -fx-text-fill: #ffffff;");
		            titleValue.setContextMenu(new ContextMenu());
		            titleValue.setEditable(false);
		            
		            if(SystemUtils.isWindows()){
		            	rightArea.getChildren().addAll(processValue, titleValue);
		            }else{
		            	rightArea.getChildren().addAll(titleValue, processValue);
		            }
		            
		            itemArea.getChildren().addAll(leftArea, rightArea);
		            
		            setGraphic(itemArea);
		        }
			}
		});
		
		// A preferred height far beyond the 400-pixel scene lets the list take all the vertical
		// space the VBox gives it.
		processList.setPrefHeight(5000);
		
		centerArea.getChildren().add(processList);
		
		topArea.setCenter(centerArea);
		
		totalArea.getChildren().add(topArea);
		
		setTitle(Messages.get("AutoNavigation.window_title_list_of_current_processes_and_titles"));
		Scene scene = new Scene(totalArea, 700, 400);
		scene.setFill(Color.valueOf("#1e1e1e"));
		setScene(scene);
		
		EventBus2.getInstance().post(new ListCallback());
	}
	
	@Subscribe
	public final void onListOfProcInfoAvailableMsg(final ProcessListEvent msg){
		final ArrayList<ProcessInfo> procInfoList = new ArrayList<ProcessInfo>();
		
		final JSONArray procInfos = msg.getProcessInfos();
		// A null array yields an empty list, which still clears whatever the window showed.
		if(procInfos != null){
			for(int i = 0; i < procInfos.length(); i++){
				final JSONObject procInfo = procInfos.getJSONObject(i);
				
				if(procInfo != null){
					ProcessInfo processInfo = null;
					// Windows takes the title from "title" and macOS takes it from "name". On any
					// other system processInfo stays null, so no entry is added, and entries that
					// fail isValid are dropped too.
					if(SystemUtils.isWindows()){
						processInfo = new ProcessInfo(procInfo.optString("process"), procInfo.optString("title"));
					}else if(SystemUtils.isMac()){
						processInfo = new ProcessInfo(procInfo.optString("process"), procInfo.optString("name"));
					}
					if(processInfo != null && processInfo.isValid())
						procInfoList.add(processInfo);
				}
			}
		}
		
		// The list is built on the calling thread and only the swap runs on the JavaFX thread.
		// Clearing first makes each event replace the items rather than append to them.
		Platform.runLater(() -> {
			if(processList != null){
				processList.getItems().clear();
				processList.getItems().addAll(procInfoList);
			}
		});
	}
}
