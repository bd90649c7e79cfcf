package app.obs;

import app.core.log.Logger;
import app.integrations.obs.model.ObsSceneCollection;
import app.integrations.obs.protocol.ObsMessageV5;
import app.integrations.obs.protocol.ObsPacket;
import app.integrations.obs.protocol.ObsSource;
import app.obs.impl.SceneImpl;
import app.obs.impl.SourceInfo;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.model3.StringStore;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.VariableResolver;
import app.events2.WindowUtil;
import app.plugins.obs.ObsWorker;
import app.plugins.obs.triggers.ObsPreviewSceneChangeTrigger;
import app.plugins.obs.triggers.ObsTransitionTrigger;
import app.plugins.obs.triggers.RecordingChangedTrigger;
import app.plugins.obs.v5.ObsInputV5;
import app.plugins.obs.v5.ObsSceneV5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Receives OBS callbacks and writes the results into the shared ObsConnection state (scene,
 * source, filter and transition lists and their name lists) and into VariableResolver and
 * StateManager. Handler names often do not match what they store, so go by each body, not the
 * method name.
 */
final class ObsConnectionListener implements ObsListener {

    private ObsConnection controller;

    ObsConnectionListener(ObsConnection controller) {
        this.controller = controller;
    }

    @Override
    public final void onScenesReceived(ArrayList<ObsScene> scene) {

        System.err.println("OBS - Received new Scenes list");

        // The first scene list marks scenes as synced and saves preferences once; later lists skip
        // the save.
        if(!controller.scenesSynced.get()) {
            controller.scenesSynced.set(true);
            Pref.getInstance().save();
        }

        // When the protocol is compatible, the list is taken as complete. Otherwise each scene
        // item's properties must be fetched with one request per source.
        if(controller.protocol.isCompatible()) {
            controller.scenes = scene;
            controller.sceneNames.clear();
            controller.sceneSelectorNames.clear();
            for (ObsScene card : controller.scenes) {
                controller.sceneNames.add(card.getSceneName());
                controller.sceneSelectorNames.add(card.getSceneName());
            }
            // Both name lists are sorted case-insensitively, so "b" and "B" keep their received
            // order relative to each other.
            Collections.sort(controller.sceneNames, String.CASE_INSENSITIVE_ORDER);
            Collections.sort(controller.sceneSelectorNames, String.CASE_INSENSITIVE_ORDER);

            // The NO_SCENE entry is inserted after sorting so it always stays first in the
            // selector list, whatever its text.
            controller.sceneSelectorNames.add(0, ObsConnection.NO_SCENE);
        } else {
            // On the older protocol, sceneSelectorNames is not rebuilt and keeps its previous
            // contents.
            ObsSceneCollection obsSceneCollection = new ObsSceneCollection();
            controller.scenes = scene;
            controller.sceneNames.clear();
            for (ObsScene scene1 : controller.scenes) {
                controller.sceneNames.add(scene1.getSceneName());

                for(String name:scene1.getSourceNames()) {
                    // The second argument is passed alongside every request of this kind, here
                    // 115.
                    ObsRequest request = new ObsRequest("GetSceneItemProperties", 115);
                    request.putString("scene-name", scene1.getSceneName());
                    request.putString("item", name);
                    obsSceneCollection.add(request);
                }
            }
            Collections.sort(controller.sceneNames, String.CASE_INSENSITIVE_ORDER);

            // The batch is finalized before sending. An empty scene list still sends a finalized,
            // empty collection.
            obsSceneCollection.finalize();
            ObsConnection.getInstance().send(obsSceneCollection);
        }
    }

    @Override
    public final void onTransitionsReceived(ArrayList<ObsAudioSource> sources) {

        System.err.println("OBS - Received new Sources list");

        // On the new protocol, the list is stored and only the names are rebuilt. On the old one,
        // mute, volume and filter state are fetched per source.
        if(controller.isNewProtocol()) {
            controller.audioSources = sources;
            controller.sourceNames.clear();
            for (ObsAudioSource audioSource : controller.audioSources) {
                controller.sourceNames.add(audioSource.getName());
            }
            Collections.sort(controller.sourceNames, String.CASE_INSENSITIVE_ORDER);
        } else {
            controller.audioSources = sources;
            controller.sourceNames.clear();

            ObsSceneCollection muted = new ObsSceneCollection();
            ObsSceneCollection volume = new ObsSceneCollection();
            ObsSceneCollection filters = new ObsSceneCollection();

            // Each source adds its name. Only the listed kinds also get GetMute and GetVolume
            // requests, while every source with a non-null request joins the filter batch.
            for (Object source : controller.audioSources) {
                ObsAudioSource audioSource = (ObsAudioSource) source;
                controller.sourceNames.add(audioSource.getName());

                switch (audioSource.getKind()) {
                    case "wasapi_input_capture":
                    case "browser_source":
                    case "wasapi_output_capture":
                    case "audio_line":
                    case "dshow_input":
                    case "ffmpeg_source": {
                        ObsRequest getMute = new ObsRequest("GetMute", 116);
                        getMute.putString("source", audioSource.getName());
                        muted.add(getMute);

                        ObsRequest getVolume = new ObsRequest("GetVolume", 117);
                        getVolume.putString("source", audioSource.getName());
                        volume.add(getVolume);
                        break;
                    }
                }
                ObsRequest request = audioSource.getRequest();
                if (request != null)
                    filters.add(request);
            }

            Collections.sort(controller.sourceNames, String.CASE_INSENSITIVE_ORDER);

            // Three separate batches are sent in the order mute, volume, filters, each finalized
            // before sending.
            muted.finalize();
            ObsConnection.getInstance().send(muted);
            volume.finalize();
            ObsConnection.getInstance().send(volume);
            filters.finalize();
            ObsConnection.getInstance().send(filters);
        }
    }

    /**
     * The filter list replaces the previous one, and its names are rebuilt and sorted.
     */
    @Override
    public final void onInputsReceived(ArrayList<ObsFilter> filters) {
        controller.filters = filters;
        controller.filterNames.clear();
        for (ObsFilter filter : controller.filters) {
            controller.filterNames.add(filter.getName());
        }
        Collections.sort( controller.filterNames, String.CASE_INSENSITIVE_ORDER );
    }

    /**
     * The transition list is replaced wholesale, and its names are rebuilt and sorted
     * case-insensitively.
     */
    @Override
    public final void onFiltersReceived(ArrayList<ObsSourceInfo> sourceInfo) {
        controller.transitions = sourceInfo;
        controller.transitionNames.clear();
        for(ObsSourceInfo name:controller.transitions) {
            controller.transitionNames.add(name.getName());
        }
        Collections.sort(controller.transitionNames, String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public final void onAudioSourcesReceived(ArrayList<String> names) {
        controller.audioSourceNames = names;
    }

    /**
     * getAudioSource is expected to find the name. An unknown name would reach setVolume on
     * whatever is returned, and no null check is done here.
     */
    @Override
    public final void onSourceVolume(String name, double volume) {
        ObsAudioSource source = controller.getAudioSource(name);
        source.setVolume(volume);
        controller.getAudioSource(name);
    }

    @Override
    public final void onStatusChanged(String status) {
        // Blank statuses are ignored, so the previous-scene variable only shifts when a real new
        // value arrives. For example, A then B leaves previous=A and current=B.
        if(!WindowUtil.isBlank(status)) {
            String STATE_ON_OBS_SCENE_CHANGED = VariableResolver.getInstance().get("STATE_ID_ON_OBS_SCENE_CHANGED");
            VariableResolver.getInstance().set("STATE_ID_ON_OBS_PREVIOUS_SCENE_CHANGED", STATE_ON_OBS_SCENE_CHANGED);
            VariableResolver.getInstance().set("STATE_ID_ON_OBS_SCENE_CHANGED", status);
        }
    }

    @Override
    public final void onVolumeChanged(String name, double volume) {
        // Unlike the other handlers, a lookup or update failure here is logged and swallowed, so
        // volume events cannot break the listener.
        try {
            ObsAudioSource source = controller.getAudioSource(name);
            source.updateVolume(volume);
        }catch(Exception e) {
            Logger.getInstance().logError("OBS", "Error occured: "+e.getMessage());
        }
    }

    @Override
    public final void onRecordingStateChanged(String recordingState) {
        // Only these six states set the variable. Any other string leaves it unchanged.
        switch(recordingState) {
            case "RecordingPaused":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "paused");
                break;
            case "RecordingResumed":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "resumed");
                break;
            case "RecordingStarted":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "started");
                break;
            case "RecordingStopped":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "stopped");
                break;
            case "RecordingStopping":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "stopping");
                break;
            case "RecordingStarting":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_RECORDING_STATE", "starting");
                break;
        }
    }

    @Override
    public final void onStreamingChanged(String streamingState) {
        // The replay buffer state is stored with the flag false, and unknown states are ignored.
        switch(streamingState) {
            case "ReplayStarted":
                StateManager.getInstance().set(Channels.OBS_REPLAY_BUFFER.key, "Started", false);
                break;
            case "ReplayStarting":
                StateManager.getInstance().set(Channels.OBS_REPLAY_BUFFER.key, "Starting", false);
                break;
            case "ReplayStopping":
                StateManager.getInstance().set(Channels.OBS_REPLAY_BUFFER.key, "Stopping", false);
                break;
            case "ReplayStopped":
                StateManager.getInstance().set(Channels.OBS_REPLAY_BUFFER.key, "Stopped", false);
                break;
        }
    }

    @Override
    public final void onTextChanged(String name, String text) {
        ObsScene scene = controller.getScene(name);
        scene.setSceneName(text);
    }

    /**
     * The preview scene is stored both as a variable and in the trigger's store under
     * $obs_preview_scene before the trigger is posted, so listeners can read either.
     */
    @Override
    public final void onProfileListReceived(String current) {
        VariableResolver.getInstance().set("STATE_ID_ON_OBS_PREVIEW_SCENE_CHANGED", current);
        StringStore store = new StringStore();
        store.setValue("$obs_preview_scene", current);
        ObsPreviewSceneChangeTrigger trigger = new ObsPreviewSceneChangeTrigger(current);
        trigger.setTarget(store);
        EventBus2.getInstance().post(trigger);
    }

    @Override
    public final void onSceneSelected(String obsProfile) {
        VariableResolver.getInstance().set("STATE_ID_ON_OBS_PROFILE_CHANGED", obsProfile);
    }

    @Override
    public final void onSceneSwitched(String current) {
        controller.currentScene = current;
    }

    @Override
    public final void onSourceItemsFor(ArrayList<ObsFilter2> filters2, String scene) {
        ObsAudioSource audioSource = controller.getAudioSource(scene);
        audioSource.setFilters(filters2);
    }

    @Override
    public final void onSourceSettingChanged(String source, String name, boolean active) {
        ObsScene scene = controller.getScene(source);
        // For a non-group, the visibility name is applied to the source for the active protocol.
        // The state key is written in both branches.
        if(!scene.isGroup()) {
            if(controller.isNewProtocol()) {
                ObsSource ss = controller.findSource(source);
                if(ss!=null)
                    ss.setValue(name);
            } else {
                ObsAudioSource audioSource = controller.getAudioSource(source);
                audioSource.setValue(name);
            }
        } else {
            scene.findItem(name);
        }
        // The key joins the channel key, the source and the item with no separator, so "ab"+"c"
        // and "a"+"bc" produce the same key.
        StateManager.getInstance().set(Channels.OBS_ITEM_VISIBILITY.key + source + name, active?"Visible":"Hidden", false);
    }

    @Override
    public final void onSourceChanged(String name, String value) {
        // Only the new protocol reacts. If no source matches, the name is treated as a scene,
        // which the cast assumes is an ObsSceneV5.
        if(controller.isNewProtocol()) {
            ObsSource ss = controller.findSource(name);
            if(ss!=null) {
                ss.setKind(value);
            } else {
                ObsSceneV5 scene = (ObsSceneV5) controller.getScene(name);
                if(scene!=null)
                    scene.addItem(value);
            }
        }
    }

    @Override
    public final void onSourceRenamed(String id, String name) {
        if(controller.isNewProtocol()) {
            ObsSource ss = controller.findSource(id);
            if(ss!=null) {
                ss.setName(name);
            } else {
                ObsSceneV5 scene = (ObsSceneV5) controller.getScene(id);
                if(scene!=null)
                    scene.removeItem(name);
            }
        }
    }

    @Override
    public final void onSceneItemsFor(ArrayList<ObsFilter2> filters2, String scene) {
        // On the new protocol, group scenes take the items directly. Otherwise the filters go to
        // the matching source, or failing that to an audio source, and an unmatched name is
        // logged.
        if(ObsConnection.getInstance().isNewProtocol()) {
            ObsSceneV5 scene2 = (ObsSceneV5) controller.getScene(scene);
            if(scene2.isGroup()) {
                scene2.addItems(filters2);
            } else {
                ObsSource source = controller.findSource(scene);
                if(source == null) {
                    ObsAudioSource audioSource = controller.findAudioSource(scene);
                    if(audioSource!=null) {
                        audioSource.setFilters(filters2);
                        return;
                    }
                } else {
                    source.setFilters(filters2);
                    return;
                }
                Logger.getInstance().logError("OBS", "Invalid source name for received filters. "+scene);
            }
        } else {
            ObsScene scene2 = controller.getScene(scene);
            scene2.addItems(filters2);
        }
    }

    @Override
    public final void onCurrentSceneChanged(String streamingState) {
        // Only the four stream states set the variable; other strings are ignored.
        switch(streamingState) {
            case "StreamStarting":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_STREAMING_STATE", "starting");
                break;
            case "StreamStarted":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_STREAMING_STATE", "started");
                break;
            case "StreamStopping":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_STREAMING_STATE", "stopping");
                break;
            case "StreamStopped":
                VariableResolver.getInstance().set("STATE_ID_ON_OBS_STREAMING_STATE", "stopped");
                break;
        }
    }

    @Override
    public final void onSourceVisibilityChanged(String name, boolean visible) {
        VariableResolver.getInstance().set("STATE_ID_OBS_PREFIX"+name, visible?"visible":"invisible");
    }

    @Override
    public final void onSceneItemVisibility(String scene, int itemId, boolean visible) {
        // Visibility is resolved to a source name only on the new protocol and only through group
        // scenes. Items that cannot be resolved are dropped without a message.
        if(ObsConnection.getInstance().isNewProtocol()) {
            ObsSceneV5 scene2 = (ObsSceneV5) controller.getScene(scene);
            if(scene2.isGroup()) {
                ObsSource source = scene2.getItem(itemId);
                if(source!=null) {
                    VariableResolver.getInstance().set("STATE_ID_OBS_PREFIX" + source.getName(), visible ? "visible" : "invisible");
                }
            } else {
                ObsSource source = null;
                ObsSceneV5 filter = controller.findFilter(scene);
                if(filter!=null) {
                    if(filter.isGroup()) {
                        source = filter.getItem(itemId);
                    }
                }
                if(source!=null) {
                    VariableResolver.getInstance().set("STATE_ID_OBS_PREFIX" + source.getName(), visible ? "visible" : "invisible");
                }
            }
        }
    }

    @Override
    public final void onSourceMuteChanged(String source, boolean muted) {
        StateManager.getInstance().set(Channels.OBS_SOURCE_MUTE.key + source, muted?Channels.VALUE_TRUE:Channels.VALUE_FALSE, false);
    }

    @Override
    public final void onTransitionChanged(String scene, String filter) {
        // The request type is the text after the first comma. With no comma, indexOf gives -1, so
        // the whole string is used. For example, "x,Fade" becomes "Fade".
        int index = filter.indexOf(",");
        String reqType = filter.substring(index + 1);
        EventBus2.getInstance().post(new ObsTransitionTrigger(scene, reqType));
    }

    @Override
    public final void onStatsUpdated(long streamTimecode, long bps, long duration) {
        // Numbers are stored as decimal strings through string concatenation.
        VariableResolver.getInstance().set("STATE_OBS_TOTAL_STREAM_TIME", ""+streamTimecode);
        VariableResolver.getInstance().set("STATE_OBS_KILOBITS_PER_SEC", ""+bps);
        VariableResolver.getInstance().set("STATE_OBS_STRAIN", ""+duration);
    }

    @Override
    public final void onTimeUpdated(long tt) {
        VariableResolver.getInstance().set("STATE_OBS_TOTAL_RECORDING_TIME", ""+tt);
    }

    @Override
    public final void onRecordingChanged(boolean recording) {
        controller.studioMode = recording;
        StateManager.getInstance().set(Channels.OBS_RECORDING.key, recording?"On":"Off", false);
        RecordingChangedTrigger trigger = new RecordingChangedTrigger(recording);
        EventBus2.getInstance().post(trigger);
    }

    @Override
    public final void onSceneListReceived(ArrayList<String> scenes) {
        // On the new protocol, global audio names are merged into sourceNames without duplicates,
        // a placeholder input is created for any unknown name, and each name's filter list is
        // requested in one message.
        if(ObsConnection.getInstance().isNewProtocol()) {
            controller.globalAudioNames = scenes;
            for (String name : controller.globalAudioNames) {
                if (!controller.sourceNames.contains(name))
                    controller.sourceNames.add(name);
            }
            Collections.sort(controller.sourceNames, String.CASE_INSENSITIVE_ORDER);
            ObsMessageV5 obsMessage = new ObsMessageV5();
            for (String name : controller.globalAudioNames) {
                ObsAudioSource source = controller.findAudioSource(name);
                if (source == null) {
                    ObsInputV5 audioSource = new ObsInputV5(name, "globalAudio", "globalAudio");
                    // The placeholder is added in the same pass that queues its request, so a
                    // later findAudioSource for the same name finds it.
                    controller.audioSources.add(audioSource);
                }
                JSONObject data = new JSONObject();
                data.put("sourceName", name);
                ObsPacket obsPacket = new ObsPacket("GetSourceFilterList", data, name);
                obsMessage.add(obsPacket);
            }
            obsMessage.finalize();
            ObsConnection.getInstance().send(obsMessage);
        } else {
            controller.globalAudioNames = scenes;
        }
    }

    @Override
    public final void onSceneRemoved(String name) {
        // Only the first case-insensitive match is removed, whereas the name list removal is exact
        // and case-sensitive.
        for (Iterator<ObsAudioSource> i = controller.audioSources.iterator(); i.hasNext(); ) {
            ObsAudioSource audioSource = i.next();
            if (audioSource.getName().equalsIgnoreCase(name)) {
                i.remove();
                break;
            }
        }
        controller.sourceNames.remove(name);
    }

    @Override
    public final void onSceneAdded(String name) {
        // Despite the method name, this removes the first scene matching case-insensitively, plus
        // its names from both name lists.
        for (Iterator<ObsScene> i = controller.scenes.iterator(); i.hasNext(); ) {
            ObsScene audioSource = i.next();
            if (audioSource.getSceneName().equalsIgnoreCase(name)) {
                i.remove();
                break;
            }
        }
        controller.sceneNames.remove(name);
        controller.sceneSelectorNames.remove(name);
    }

    @Override
    public final void onSceneRenamed(String name, String name2) {
        if(controller.isNewProtocol()) {
            // New entries are appended without sorting or duplicate checks, so sourceNames may
            // fall out of order.
            controller.audioSources.add(new ObsInputV5(name2, name, "-1"));
            controller.sourceNames.add(name2);
        } else {
            controller.audioSources.add(new SourceInfo(name2, name, "-1"));
            controller.sourceNames.add(name2);
        }
    }

    @Override
    public final void onSceneNameChanged(String oldName, String newName) {
        ObsAudioSource audioSource = controller.findAudioSource(oldName);
        if(audioSource!=null) {
            audioSource.setName(newName);
        } else {
            ObsScene scene = controller.getScene(oldName);
            scene.removeItem(newName);
        }
    }

    @Override
    public final void onInputChanged(String value, String name) {
        ObsAudioSource audioSource = controller.findAudioSource(value);
        if(audioSource!=null) {
            audioSource.setSettings(name);
        } else {
            ObsScene scene = controller.getScene(value);
            scene.addItem(name);
        }
    }

    @Override
    public final void onTransitionAdded(String name) {
        if(controller.isNewProtocol()) {
            ObsSceneV5 scene = new ObsSceneV5();
            scene.setSceneName(name);
            controller.scenes.add(scene);
            controller.sceneNames.add(name);
            controller.sceneSelectorNames.add(name);
        } else {
            SceneImpl scene = new SceneImpl();
            scene.setSceneName(name);
            controller.scenes.add(scene);
            controller.sceneNames.add(name);
        }
    }

    @Override
    public final void onFilterChanged(String current, String name) {
        if(controller.isNewProtocol()) {
            ObsSceneV5 scene = (ObsSceneV5) controller.getScene(current);
            scene.setFilterName(name);
        } else {
            SceneImpl scene = (SceneImpl) controller.getScene(current);
            scene.setFilterName(name);
        }
    }

    @Override
    public final void onAudioChanged(String request, String name) {
        if(!controller.isNewProtocol()) {
            SceneImpl scene = (SceneImpl) controller.getScene(request);
            scene.updateSetting(name);
        }
    }

    @Override
    public final void onSceneItemsUpdated(String scene, ArrayList<ObsSource> scenes) {
        ObsMessageV5 obsMessageV5 = new ObsMessageV5();
        ObsScene scene1 = controller.getScene(scene);
        // Only ObsSceneV5 scenes take items. Requests are queued only for items that addSceneItem
        // accepts, and item names are kept unique.
        if(scene1 != null && scene1 instanceof ObsSceneV5) {
            ObsSceneV5 scene2 = (ObsSceneV5)scene1;
            for (ObsSource source : scenes) {
                if(scene2.addSceneItem(source)) {
                    obsMessageV5.add(source.getRequest());
                    if(!controller.sceneItemNames.contains(source.getName()))
                        controller.sceneItemNames.add(source.getName());
                    if(source.isGroup()) {
                        // Group contents are requested separately; the packet id is kept until the answer arrives
                        JSONObject data = new JSONObject();
                        data.put("sceneName", source.getName());
                        ObsPacket packet = new ObsPacket("GetGroupSceneItemList", data, "grouplist-"+source.getName());
                        // The packet id is recorded as excluded on the scene, so
                        // onSourceListUpdated can find which scene asked when the group list comes
                        // back.
                        scene2.addExcludedName(packet.getId());
                        ObsConnection.getInstance().sendPacket(packet);
                        controller.addSceneName(source.getName());
                    }
                    controller.addSceneName(source.getGroupName());
                }
            }
        }
        // The message is finalized and sent even if nothing was added.
        obsMessageV5.finalize();
        ObsConnection.getInstance().send(obsMessageV5);
    }

    @Override
    public final void onSourceVolumeChanged(String name, double db) {
        ObsAudioSource source = controller.getAudioSource(name);
        source.setVolume(db);

        controller.findSource(name);
    }

    @Override
    public final void onSourceListUpdated(String id, ArrayList<ObsSource> obsSources) {
        // Only replies whose id carries the grouplist- prefix are accepted. The group name is the
        // id with the prefix removed, so "grouplist-G" becomes "G".
        if(id.startsWith("grouplist-")) {
            String name = id.replace("grouplist-","").substring(0);
            for(ObsScene obsScene:ObsConnection.getInstance().getScenes()) {
                // Every scene that recorded this id receives the items, and its record is cleared
                // so a repeated reply is ignored.
                boolean rt = obsScene.isExcluded(id);
                if(rt) {
                    ObsSceneV5 filter = (ObsSceneV5) obsScene;
                    filter.setSceneItems(name, obsSources);
                    filter.removeExcludedName(id);
                    ObsMessageV5 obsMessage = new ObsMessageV5();
                    for(ObsSource obsSource:obsSources) {
                        if(!controller.sceneItemNames.contains(obsSource.getName()))
                            controller.sceneItemNames.add(obsSource.getName());
                        obsMessage.add(obsSource.getRequest());
                    }
                    obsMessage.finalize();
                    ObsConnection.getInstance().send(obsMessage);
                }
            }
        } else {
            Logger.getInstance().logError("OBS", "Trying to retrieve scene item states from groups incorrectly: "+id);
        }
    }

    @Override
    public final void onStudioModeChanged(boolean enabled) {
        StateManager.getInstance().set(Channels.OBS_STUDIO_MODE.key, enabled?"On":"Off", false);
    }

    @Override
    public final void onVideoSettings(String update, int update1, int hotkey, String v) {
        ObsSource source = new ObsSource(v, update1, update);
        ObsSceneV5 scene = (ObsSceneV5) controller.getScene(update);
        scene.addSceneItem(source);
    }

    @Override
    public final void onConnected() {
        // The worker is created once and restarted only when it is not running, so repeated
        // connects do not start a second worker.
        controller.connected.set(true);
        if(controller.worker == null) {
            controller.worker = new ObsWorker();
        }
        if(!controller.worker.isRunning()) {
            controller.worker.start();
        }
    }

    @Override
    public final void onObsMessage(ObsInputV5 source) {
        if(controller.isNewProtocol()) {
            // A source is added only if it is not already present, after which the whole name list
            // is rebuilt and re-sorted.
            if (!controller.audioSources.contains(source)) {
                controller.audioSources.add(source);
                controller.sourceNames.clear();
                for (ObsAudioSource audioSource : controller.audioSources) {
                    controller.sourceNames.add(audioSource.getName());
                }
                Collections.sort(controller.sourceNames, String.CASE_INSENSITIVE_ORDER);
                return;
            }
        }
    }

    @Override
    public final void onCurrentProfileName(String v) {
        if(controller.isNewProtocol()) {
            // Removing a source also rebuilds and re-sorts the name list, so it matches the
            // remaining audioSources.
            ObsAudioSource source = controller.getAudioSource(v);
            if(source!=null) {
                controller.audioSources.remove(source);
                controller.sourceNames.clear();
                for (ObsAudioSource audioSource : controller.audioSources) {
                    controller.sourceNames.add(audioSource.getName());
                }
                Collections.sort(controller.sourceNames, String.CASE_INSENSITIVE_ORDER);
                return;
            }
        }
    }
}
