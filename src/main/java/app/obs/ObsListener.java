/*
 * Callback interface through which connection code reports OBS state: scenes, sources, filters,
 * transitions, audio, profiles, recording, streaming, stats and onConnected.
 * ObsConnection2.handleResponse calls a subset of these methods, each from the reply branch for
 * one numeric id.
 */
package app.obs;

import app.integrations.obs.protocol.ObsSource;
import app.plugins.obs.v5.ObsInputV5;

import java.util.ArrayList;

public interface ObsListener {
    void onStatusChanged(String value);

    void onObsMessage(ObsInputV5 input);

    void onStudioModeChanged(boolean studioMode);

    void onVideoSettings(String sceneName, int width, int height, String imageType);

    void onSceneNameChanged(String previousSceneName, String newSceneName);

    void onInputChanged(String previousInputName, String newInputName);

    void onSceneItemsUpdated(String scene, ArrayList<ObsSource> sceneItems);

    void onSourceVolumeChanged(String name, double volume);

    void onSourceListUpdated(String scene, ArrayList<ObsSource> sceneItems);

    void onSourceChanged(String sceneName, String sourceName);

    void onFilterChanged(String sourceName, String filterName);

    void onAudioChanged(String previousSourceName, String newSourceName);

    void onSceneRenamed(String sceneName, String newSceneName);

    void onTransitionAdded(String transitionName);

    void onSceneRemoved(String sceneName);

    /**
     * handleResponse passes the reply's sourceName and img values, in that order.
     */
    void onTransitionChanged(String previousName, String newName);

    void onSceneAdded(String sceneName);

    /**
     * handleResponse passes the special sources found in its 1021 reply, desktop entries before
     * mic entries.
     */
    void onSceneListReceived(ArrayList<String> sources);

    void onRecordingChanged(boolean value);

    void onStatsUpdated(long fps, long cpu, long memory);

    void onTimeUpdated(long totalFrames);

    void onSourceMuteChanged(String sourceName, boolean muted);

    void onSourceVisibilityChanged(String sourceName, boolean visible);

    void onStreamingChanged(String value);

    void onSceneItemsFor(ArrayList<ObsFilter2> sourcesFor, String sceneName);

    void onSourceSettingChanged(String sourceName, String jsonData, boolean requestChange);

    void onSourceItemsFor(ArrayList<ObsFilter2> sourceItem, String sourceName);

    void onSceneSwitched(String sceneName);

    void onSceneSelected(String sceneName);

    void onProfileListReceived(String profiles);

    void onTextChanged(String source, String newText);

    void onCurrentProfileName(String profileName);

    /**
     * handleResponse passes RecordingStarted or RecordingStopped here.
     */
    void onRecordingStateChanged(String value);

    void onVolumeChanged(String sourceName, double volume);

    /**
     * handleResponse passes StreamStarted or StreamStopped here.
     */
    void onCurrentSceneChanged(String sceneName);

    void onSourceVolume(String sourceName, double volume);

    void onTransitionsReceived(ArrayList<ObsAudioSource> inputs);

    void onAudioSourcesReceived(ArrayList<String> transitions);

    void onFiltersReceived(ArrayList<ObsSourceInfo> sceneCollections);

    /**
     * handleResponse passes the result of response.getProfiles("profile-name") here.
     */
    void onInputsReceived(ArrayList<ObsFilter> profiles);

    void onSourceRenamed(String sourceName, String filterName);

    void onScenesReceived(ArrayList<ObsScene> obsScenes);

    void onConnected();

    void onSceneItemVisibility(String sceneName, int sourceId, boolean visible);
}
