package app.core.action;

import app.actions.RestartTouchPortalAction;
import app.core.log.Logger;
import app.core.model3.StringStore;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Turns the JSON of one action or event back into its object: the JSON KEY_TYPE names the class
 * (not getType(), which differs for some events), the class is created with its no-arg
 * constructor and then reads the JSON through fromJson. A type that is unknown (an action of a
 * newer version, or of a removed integration) gives an {@link UnknownAction} that keeps the JSON,
 * does nothing when run and writes the JSON back unchanged.
 */
public final class ActionParser {
    private static final java.util.LinkedHashMap<String, Class<? extends BaseAction>> TYPES = new java.util.LinkedHashMap<>();

    static {
        TYPES.put("INC_WINDOWS_SOURCE_VOLUME_ACTION", app.action.audio.model.IncVolumeWindowsAudioSourceAction.class);
        TYPES.put("SPOTIFY_VOLUME_MUTE", app.action.audio.model.MediaMuteAction.class);
        TYPES.put("SPOTIFY_PLAYPAUSE", app.action.audio.model.MediaPlayPauseAction.class);
        TYPES.put("SPOTIFY_PREVIOUSSONG", app.action.audio.model.MediaPreviousTrackAction.class);
        TYPES.put("SPOTIFY_STOP", app.action.audio.model.MediaStopAction.class);
        TYPES.put("SPOTIFY_VOLUME_DOWN", app.action.audio.model.MediaVolumeDownAction.class);
        TYPES.put("SPOTIFY_VOLUME_UP", app.action.audio.model.MediaVolumeUpAction.class);
        TYPES.put("PLAY_AUDIO_ACTION", app.action.audio.model.PlayAudioAction.class);
        TYPES.put("PLAY_AUDIO_FILE_ACTION", app.action.audio.model.PlayAudioFileAction.class);
        TYPES.put("OBS_STOP_AUDIO_ACTION", app.action.audio.model.StopAllAudioAction.class);
        TYPES.put("STOP_AUDIO_ADVANCED_BY_ID_ACTION", app.action.audio.model.StopAudioByIdAction.class);
        TYPES.put("OBS_WINDOWS_SOURCE_MUTE_ACTION", app.action.audio.model.WindowsAudioSourceMuteAction.class);
        TYPES.put("VALUES_MANIPULATION_GETINDEXOF_ACTION", app.action.customstate.GetIndexOfAction.class);
        TYPES.put("VALUES_MANIPULATION_GETLENGTH_ACTION", app.action.customstate.GetLengthAction.class);
        TYPES.put("VALUES_MANIPULATION_GETOCCURENCESOF_ACTION", app.action.customstate.GetOccurrencesAction.class);
        TYPES.put("INCREMENT_CUSTOM_STATE_ACTION", app.action.customstate.IncrementCustomStateAction.class);
        TYPES.put("RANDOM_CUSTOM_STATE_ACTION", app.action.customstate.RandomizeCustomStateAction.class);
        TYPES.put("LOGIC_REPLACE_IN_STATE_ACTION", app.action.customstate.ReplaceInStateAction.class);
        TYPES.put("VALUES_MANIPULATION_ROUND_NUMBER_ACTION", app.action.customstate.RoundNumberAction.class);
        TYPES.put("LOGIC_SET_BUTTON_STATE_ACTION", app.action.customstate.SetButtonStateAction.class);
        TYPES.put("SET_CUSTOM_STATE_ACTION", app.action.customstate.SetCustomStateAction.class);
        TYPES.put("LOGIC_SET_OTHER_BUTTON_STATE_ACTION", app.action.customstate.SetOtherButtonStateAction.class);
        TYPES.put("VALUES_SET_CASE_ACTION", app.action.customstate.SetValueCapitalizationAction.class);
        TYPES.put("VALUES_MANIPULATION_SPLIT_AND_GET_ACTION", app.action.customstate.SplitAndGetAction.class);
        TYPES.put("VALUES_MANIPULATION_SUBSTRING_ACTION", app.action.customstate.SubstringAction.class);
        TYPES.put("LOGIC_TOGGLE_BUTTON_STATE_ACTION", app.action.customstate.ToggleButtonStateAction.class);
        TYPES.put("VALUES_MANIPULATION_TRIM_ACTION", app.action.customstate.TrimValueAction.class);
        TYPES.put("LOGIC_URL_TO_STATE_ACTION", app.action.customstate.UrlToStateAction.class);
        TYPES.put("EXECUTE_TEMPLATE_ACTION", app.action.flow.ExecuteTemplateAction.class);
        TYPES.put("LOGIC_IF_ACTION", app.action.flow.IfStateAction.class);
        TYPES.put("LOGIC_ELSE_ACTION", app.action.flow.LogicElseAction.class);
        TYPES.put("LOGIC_IF_END_ACTION", app.action.flow.LogicIfEndAction.class);
        TYPES.put("LOGIC_REPEAT_AMOUNT_END_ACTION", app.action.flow.LogicRepeatAmountEndAction.class);
        TYPES.put("LOGIC_STOP_BUTTON_EXECUTION", app.action.flow.LogicStopButtonExecution.class);
        TYPES.put("TIMER_ACTION", app.action.flow.TimerAction.class);
        TYPES.put("WIN_ACTIVATE_WINDOW", app.actions.ActivateProcessAction.class);
        TYPES.put("CLIPBOARD_TO_VALUE_ACTION", app.actions.ClipboardToValueAction.class);
        TYPES.put("WIN_CLOSE_APPLICATION", app.actions.CloseApplicationAction.class);
        TYPES.put("COPY_FILE_CLIPBOARD", app.actions.CopyFileToClipboardAction.class);
        TYPES.put("COPY_IMAGE_CLIPBOARD", app.actions.CopyImageToClipboardAction.class);
        TYPES.put("KEY_WINDOWS_SPECIAL_LOCK", app.actions.LockWindowsAction.class);
        TYPES.put("VALUE_TO_CLIPBOARD_ACTION", app.actions.SetClipboardContentAction.class);
        TYPES.put("KEY_WINDOWS_SPECIAL_SHUTDOWN", app.actions.ShutdownWindowsAction.class);
        TYPES.put("SWITCH_EVENT_ON_OFF_ACTION", app.actions.SwitchEventOnOffAction.class);
        TYPES.put("UTILITY_TOGGLE_PLUGIN_ACTION", app.actions.TogglePluginAction.class);
        TYPES.put("KEY_APPLE_TEXT_TO_SPEECH_SPECIAL", app.actions.apple.AppleSpeechAction.class);
        TYPES.put("KEY_APPLE_SPECIAL", app.actions.apple.AppleSystemAction.class);
        TYPES.put("GOTO_PAGE_ACTION", app.actions.pages.GoToPageAction.class);
        TYPES.put("GOTO_PAGE_ON_DEVICE_ACTION", app.actions.pages.GoToPageOnDeviceAction.class);
        TYPES.put("ON_PAGE_CHANGED_EVENT", app.actions.pages.OnPageChangedEvent.class);
        TYPES.put("ON_WINDOWS_AUDIO_SOURCE_MUTE_EVENT", app.actions.windowsaudio.WindowsAudioSourceMuteEvent.class);
        TYPES.put("ON_WINDOWS_DEFAULT_AUDIO_MUTE_EVENT", app.actions.windowsaudio.WindowsDefaultAudioMuteEvent.class);
        TYPES.put("XSPLIT_TOGGLE_MIC_MUTE_ACTION", app.actions.xsplit.MicMuteAction.class);
        TYPES.put("XSPLIT_SET_NOISE_SUPPRESSION_ACTION", app.actions.xsplit.NoiseSuppressionAction.class);
        TYPES.put("XSPLIT_PUSH_TO_LIVE", app.actions.xsplit.PushToLiveAction.class);
        TYPES.put("XSPLIT_START_RECORDING_ACTION", app.actions.xsplit.RecordingAction.class);
        TYPES.put("XSPLIT_SCENE_SELECTION_ACTION", app.actions.xsplit.SceneSelectionAction.class);
        TYPES.put("XSPLIT_SET_SILENCE_DETECTION_ACTION", app.actions.xsplit.SilenceDetectionAction.class);
        TYPES.put("XSPLIT_TOGGLE_VOLUME_MUTE_ACTION", app.actions.xsplit.SpeakerMuteAction.class);
        TYPES.put("XSPLIT_SET_VOLUME_ACTION", app.actions.xsplit.SpeakerVolumeAction.class);
        TYPES.put("XSPLIT_SET_VOLUME_MIC_ACTION", app.actions.xsplit.XSplitMicVolumeAction.class);
        TYPES.put("XSPLIT_SOURCE_SELECTION_ACTION", app.actions.xsplit.XSplitSourceAction.class);
        TYPES.put("XSPLIT_STREAMING_ACTION", app.actions.xsplit.XSplitStreamingAction.class);
        TYPES.put("XSPLIT_TEST_ACTION", app.actions.xsplit.XSplitTestAction.class);
        TYPES.put("LR_CHANGE_MODULE", app.develop.actions.ChangeModuleAction.class);
        TYPES.put("LR_IMAGE_ADJUSTMENT_DEVELOP_COLOR_GRADE_ACTION", app.develop.actions.ColorGradingAction.class);
        TYPES.put("LR_IMAGE_ADJUSTMENT_DEVELOP_COLOR_MIXER_ACTION", app.develop.actions.ColorMixerAction.class);
        TYPES.put("LR_IMAGE_ADJUSTMENT_DEVELOP_COLOR_TONE_ACTION", app.develop.actions.ColorToneAction.class);
        TYPES.put("LR_IMAGE_ADJUSTMENT_DEVELOP_DETAILS_ACTION", app.develop.actions.DevelopDetailsAction.class);
        TYPES.put("LR_DEVELOP_RESET_ADJUSTMENT_ACTION", app.develop.actions.DevelopResetAdjustmentAction.class);
        TYPES.put("LR_SET_DEVELOP_AUTO_TONE", app.develop.actions.DevelopSetAutoToneAction.class);
        TYPES.put("LR_SET_DEVELOP_AUTO_WHITE_BALANCE_ACTION", app.develop.actions.DevelopSetAutoWhiteBalanceAction.class);
        TYPES.put("LR_SET_DEVELOP_TOOL", app.develop.actions.DevelopSetToolAction.class);
        TYPES.put("LR_IMAGE_ADJUSTMENT_DEVELOP_ACTION", app.develop.actions.DeveloperAction.class);
        TYPES.put("LR_PHOTO_ADD_REMOVE_KEYWORD_ACTION", app.develop.actions.PhotoAddRemoveKeywordAction.class);
        TYPES.put("LR_PHOTO_COPY_SETTINGS_ACTION", app.develop.actions.PhotoCopySettingsAction.class);
        TYPES.put("LR_RESET_ALL_ADJUSTMENTS_ACTION", app.develop.actions.ResetAllAdjustmentsAction.class);
        TYPES.put("LR_RESET_ALL_TRANSFORMATIONS_ACTION", app.develop.actions.ResetAllTransformationsAction.class);
        TYPES.put("LR_SET_FULLSCREEN_MODE", app.develop.actions.SetFullscreenModeAction.class);
        TYPES.put("LR_TOGGLE_ZOOM_ACTION", app.develop.actions.ToggleZoomAction.class);
        TYPES.put("LR_ZOOM_IN_OUT_ACTION", app.develop.actions.ZoomInOrOutAction.class);
        TYPES.put("AUTO_UPDATE_EVENT", app.events.obs.AutoUpdaterEvent.class);
        TYPES.put("ON_STATE_AWARENESS_CHANGE", app.events.obs.LogicEventStateAwareness.class);
        TYPES.put("ON_BUTTON_STATE_CHANGE", app.events.obs.OnButtonChangeEvent.class);
        TYPES.put("ON_STATE_CHANGE", app.events.obs.OnStateChangeEvent.class);
        TYPES.put("ON_XSPLIT_SCENE_CHANGE", app.events.xsplit.SceneChangeEvent.class);
        TYPES.put("XSPLIT_STREAMING_EVENT", app.events.xsplit.StreamingStateEvent.class);
        TYPES.put("APPEND_TO_FILE", app.fileactions.AppendToFileAction.class);
        TYPES.put("CREATE_FILE_ACTION", app.fileactions.CreateFileAction.class);
        TYPES.put("DELETE_FILE", app.fileactions.DeleteFileAction.class);
        TYPES.put("IF_FILE_END_ACTION", app.fileactions.EndFileIfAction.class);
        TYPES.put("FILE_CONTENT_TO_STATE", app.fileactions.FileContentsToStateAction.class);
        TYPES.put("FILEIO_FILE_GET_LINE", app.fileactions.FileGetLineToValueAction.class);
        TYPES.put("FILEIO_FILE_LINE_COUNT", app.fileactions.GetFileLineCountAction.class);
        TYPES.put("IF_FILE_ACTION", app.fileactions.IfFileAction.class);
        TYPES.put("FILEIO_FILE_REMOVE_LINE", app.fileactions.RemoveLineFromFileAction.class);
        TYPES.put("FILEIO_URL_TO_FILE_ACTION", app.fileactions.UrlToFileAction.class);
        TYPES.put("WRITE_TO_FILE", app.fileactions.WriteToFileAction.class);
        TYPES.put("HUE_LIGHT_CHANGE_BRIGHTNESS_ACTION", app.hue.action.HueBrightnessAction.class);
        TYPES.put("HUE_LIGHT_CHANGE_COLOR_TEMP_ACTION", app.hue.action.HueColorTempAction.class);
        TYPES.put("HUE_LIGHT_EFFECT_ACTION", app.hue.action.HueEffectAction.class);
        TYPES.put("HUE_LIGHT_ALERT_ACTION", app.hue.action.HueLightAlertAction.class);
        TYPES.put("HUE_LIGHT_COLOR_ACTION", app.hue.action.HueLightColorAction.class);
        TYPES.put("HUE_LIGHT_SET_BRIGHTNESS_ACTION", app.hue.action.HueSetBrightnessAction.class);
        TYPES.put("HUE_LIGHT_SET_COLOR_TEMP_ACTION", app.hue.action.HueSetColorTempAction.class);
        TYPES.put("HUE_LIGHT_SCENE_ACTION", app.hue.action.HueSetSceneAction.class);
        TYPES.put("HUE_LIGHT_ON_OFF_ACTION", app.hue.action.LightOnOffAction.class);
        TYPES.put("STREAM_ELEMENTS_ALERT_ACTION", app.melnolor.action.MelnoLorAlertAction.class);
        TYPES.put("STREAM_ELEMENTS_CHANGE_VOLUME_ACTION", app.melnolor.action.MelnoLorChangeVolumeAction.class);
        TYPES.put("STREAM_ELEMENTS_EMPTY_CUP_ACTION", app.melnolor.action.MelnoLorEmptyCupAction.class);
        TYPES.put("STREAM_ELEMENTS_KAPPA_GEN_ACTION", app.melnolor.action.MelnoLorKappaGenAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_MUTE_ACTION", app.melnolor.action.MelnoLorMediaRequestMuteAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_ACTION", app.melnolor.action.MelnoLorMediaRequestOnOffAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_PAUSE_PLAY_ACTION", app.melnolor.action.MelnoLorMediaRequestPausePlayAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_VIDEO_ONOFF_ACTION", app.melnolor.action.MelnoLorMediaRequestVideoOnOffAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_WIDGET_VISIBILITY_ACTION", app.melnolor.action.MelnoLorMediaRequestWidgetVisibilityAction.class);
        TYPES.put("STREAM_ELEMENTS_NEXT_ITEM_ACTION", app.melnolor.action.MelnoLorNextItemAction.class);
        TYPES.put("STREAM_ELEMENTS_PREVIOUS_ITEM_ACTION", app.melnolor.action.MelnoLorPreviousItemAction.class);
        TYPES.put("ON_NORNETIX_SCENE_CHANGE", app.nornetix.scene.OnSceneChange.class);
        TYPES.put("ON_NORNETIX_SCENE_COLLECTION_CHANGE", app.nornetix.scene.OnSceneCollectionChange.class);
        TYPES.put("OBS_SET_PREVIEW_SCENE_ACTION", app.obs.action.ObsSetPreviewSceneAction.class);
        TYPES.put("OBS_PROFILE_SELECTION_ACTION", app.obs.action.ObsSetProfileAction.class);
        TYPES.put("OBS_SCENE_SELECTION_ACTION", app.obs.action.ObsSetSceneAction.class);
        TYPES.put("OBS_SET_SCENE_SELECTION_ACTION", app.obs.action.ObsSetSceneCollectionAction.class);
        TYPES.put("OBS_SET_SOURCE_URL", app.obs.action.ObsSetSourceUrlAction.class);
        TYPES.put("OBS_ENABLE_STUDIO_MODE_ACTION", app.obs.action.ObsSetStudioModeAction.class);
        TYPES.put("OBS_SET_CURRENT_TRANSITION_DURATION_ACTION", app.obs.action.ObsSetTransitionDurationAction.class);
        TYPES.put("OBS_SOURCE_SELECTION_ACTION", app.obs.action.ObsSourceVisibilityAction.class);
        TYPES.put("OBS_START_STREAMING_ACTION", app.obs.action.ObsStartStreamingAction.class);
        TYPES.put("ON_SOURCE_OUTPUT_TO_FILE", app.obs.action.ObsTakeSourceScreenshotToFileAction.class);
        TYPES.put("OBS_SET_SCENE_FILTER_ACTION", app.obs.action.ObsTurnFilterAction.class);
        TYPES.put("OBS_SET_SOURCE_FILTER_ACTION", app.obs.action.SetSourceFilterAction.class);
        TYPES.put("OBS_SET_SOURCE_IMAGE", app.obs.action.SetSourceImageAction.class);
        TYPES.put("OBS_SET_SOURCE_VOLUME_ACTION", app.obs.action.SetSourceVolumeAction.class);
        TYPES.put("ON_OBS_CPU_TO_TEXT", app.obs.event.ObsCpuStateEvent.class);
        TYPES.put("OBS_ON_CUSTOM_REQUEST_EVENT", app.obs.event.ObsCustomRequestEvent.class);
        TYPES.put("OBS_SOURCE_FILTER_EVENT", app.obs.event.ObsFilterTrigger.class);
        TYPES.put("OBS_PREVIEW_SCENE_CHANGE_EVENT", app.obs.event.ObsPreviewSceneChangeEvent.class);
        TYPES.put("OBS_SCENE_FILTER_EVENT", app.obs.event.ObsSceneFilterEvent.class);
        TYPES.put("ON_OBS_SOURCE_MUTED", app.obs.event.ObsSourceMuteTrigger.class);
        TYPES.put("ON_SOURCE_OUTPUT_TO_ICON", app.obs.event.ObsSourceToIcon.class);
        TYPES.put("ON_OBS_SOURCE_VISIBILITY", app.obs.event.ObsSourceVisibility.class);
        TYPES.put("OBS_STUDIO_MODE_CHANGE_EVENT", app.obs.event.ObsStudioModeChangeEvent.class);
        TYPES.put("PS_ADD_NEW_LAYER", app.photoshop.action.AddNewLayerAction.class);
        TYPES.put("PS_BRING_TO_FRONT", app.photoshop.action.BringToFrontAction.class);
        TYPES.put("PS_CYCLE_CURRENT_TOOL_GROUP", app.photoshop.action.CycleToolGroupAction.class);
        TYPES.put("PS_DESELECT_LAYERS", app.photoshop.action.DeselectLayersAction.class);
        TYPES.put("PS_LOCK_CURRENT_LAYER", app.photoshop.action.LockCurrentLayerAction.class);
        TYPES.put("PS_RESIZE_CANVAS_ACTION", app.photoshop.action.PhotoshopResizeCanvasAction.class);
        TYPES.put("PS_RESIZE_IMAGE_ACTION", app.photoshop.action.PhotoshopResizeImageAction.class);
        TYPES.put("RUN_PHOTOSHOP_SCRIPT_ACTION", app.photoshop.action.PhotoshopRunScriptAction.class);
        TYPES.put("PS_SET_CURRENT_TOOL", app.photoshop.action.PhotoshopSetCurrentToolAction.class);
        TYPES.put("PS_SET_OPACITY_CURRENT_LAYER", app.photoshop.action.PhotoshopSetLayerOpacityAction.class);
        TYPES.put("PHOTOSHOP_SET_CURRENT_LAYER_VISIBILITY", app.photoshop.action.PhotoshopSetLayerVisibilityAction.class);
        TYPES.put("PS_SET_TEXT_LAYER_CONTENT", app.photoshop.action.PhotoshopSetTextContentAction.class);
        TYPES.put("PS_TRIM_IMAGE", app.photoshop.action.PhotoshopTrimImageAction.class);
        TYPES.put("PS_REMOVE_CURRENT_LAYER", app.photoshop.action.RemoveCurrentLayerAction.class);
        TYPES.put("PLUGIN_ACTION", app.plugin.PluginAction.class);
        TYPES.put("PLUGIN_EVENT", app.plugin.PluginEvent.class);
        TYPES.put("NORNETIX_ENABLE_STUDIOMODE_ACTION", app.scene.actions.EnableStudioModeAction.class);
        TYPES.put("NORNETIX_START_RECORDING_ACTION", app.scene.actions.RecordingAction.class);
        TYPES.put("NORNETIX_START_REPLAY_BUFFER_ACTION", app.scene.actions.ReplayBufferAction.class);
        TYPES.put("NORNETIX_SCENE_SELECTION_ACTION", app.scene.actions.SceneSelectionAction.class);
        TYPES.put("NORNETIX_SCENE_COLLECTION_ACTION", app.scene.actions.SetSceneCollectionAction.class);
        TYPES.put("NORNETIX_TOGGLE_SOURCE_MUTE_ACTION", app.scene.actions.SourceMuteAction.class);
        TYPES.put("NORNETIX_SOURCE_SELECTION_ACTION", app.scene.actions.SourceVisibilityAction.class);
        TYPES.put("NORNETIX_START_STREAMING_ACTION", app.scene.actions.StartStreamingAction.class);
        TYPES.put("NORNETIX_EXECUTE_STUDIO_MODE_TRANSITION", app.scene.actions.StudioModeTransitionAction.class);
        TYPES.put("START_APPLICATION_ACTION", app.startapp.StartApplicationAction.class);
        TYPES.put("RUN_SCRIPT_ACTION", app.action.launch.RunScriptAction.class);
        TYPES.put("OS_EXEC_ACTION", app.action.system.OsExecAction.class);
        TYPES.put("OPEN_FILE_ACTION", app.action.system.OpenFileAction.class);
        TYPES.put("VLC_PLAY_MEDIA_ACTION", app.action.system.VlcAction.class);
        TYPES.put("VALUE_TO_STATE_ACTION", app.action.state.model.ValueToStateAction.class);
        TYPES.put("PLUGIN_VISUALS_CHANGE", app.touch.editor.PluginVisualsChangeAction.class);
        TYPES.put("VISUALS_RESTORE_ORIGINAL", app.touch.editor.RestoreOriginalVisualsAction.class);
        TYPES.put("SET_ICON_FROM_URL_ACTION", app.touch.editor.SetIconFromUrlAction.class);
        TYPES.put("KEY_TWITTER_TWEET", app.tweet.TwitterTweetAction.class);
        TYPES.put("ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT", app.twitch.event.ChannelPointRedeemEvent.class);
        TYPES.put("TWITCH_ON_GIFT_SUB_BOMB_EVENT", app.twitch.event.GiftSubBombEvent.class);
        TYPES.put("ON_TWITCH_NEW_SUB_EVENT", app.twitch.event.NewSubscriberEvent.class);
        TYPES.put("ON_TWITCH_CHAT_MESSAGE_EVENT", app.twitch.event.OnNewTwitchChatMessageEvent.class);
        TYPES.put("TWITCH_CHAT_EMOTE_ONLY_EVENT", app.twitch.event.OnNewTwitchEmoteOnlyEvent.class);
        TYPES.put("TWITCH_ON_FOLLOWING_EVENT", app.twitch.event.OnNewTwitchFollowingEvent.class);
        TYPES.put("TWITCH_ON_WHISPER_EVENT", app.twitch.event.OnNewTwitchWhisperEvent.class);
        TYPES.put("ON_TWITCH_BITS_EVENT", app.twitch.event.TwitchBitsEvent.class);
        TYPES.put("TWITCH_CHAT_FOLLOWER_ONLY_EVENT", app.twitch.event.TwitchFollowersOnlyEvent.class);
        TYPES.put("ON_TWITCH_NEW_HOST_EVENT", app.twitch.event.TwitchHostEvent.class);
        TYPES.put("ON_TWITCH_NEW_RAID_EVENT", app.twitch.event.TwitchRaidEvent.class);
        TYPES.put("TWITCH_CHAT_SLOW_MODE_EVENT", app.twitch.event.TwitchSlowModeEvent.class);
        TYPES.put("TWITCH_CHAT_UNIQUE_MODE_EVENT", app.twitch.event.TwitchUniqueModeEvent.class);
        TYPES.put("LOGIC_REPEAT_AMOUNT_ACTION", app.actions.logic.flow.LogicBlockAction.class);
        TYPES.put("LOGIC_IF_CONDITIONS_ACTION", app.action.flow.logic.IfConditionsAction.class);
        TYPES.put("HOLD_KEY_PRESS_ACTION", app.keyaction.HoldKeyPressAction.class);
        TYPES.put("HOLD_KEY_PRESS_END_ACTION", app.keyaction.HoldKeyPressEndAction.class);
        TYPES.put("GENERAL_VALUE_CHANGED_EVENT", app.actions.general.GeneralEvent.class);
        // Its key is set by its own constructor.
        TYPES.put(String.valueOf(new RestartTouchPortalAction().getAttribute("kActionType")), RestartTouchPortalAction.class);
        TYPES.put("HTTP_GET_ACTION", app.http.actions.HttpGetAction.class);
        TYPES.put("HTTP_PUT_ACTION", app.actions.http.model.HttpPutAction.class);
        TYPES.put("HTTP_PATCH_ACTION", app.http.actions.HttpPatchAction.class);
        TYPES.put("HTTP_DELETE_ACTION", app.http.actions.HttpDeleteAction.class);
        TYPES.put(app.touch.editor.ControlHandler.TYPE, app.touch.editor.ControlHandler.class);
        TYPES.put("STREAM_ELEMENTS_ALERTS_MUTE_EVENT", app.integrations.alvobex.actions.AlvoBexAlertsMuteAction.class);
        TYPES.put("STREAM_ELEMENTS_ALERTS_PAUSE_EVENT", app.integrations.alvobex.actions.AlvoBexAlertsPauseAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_EVENT", app.integrations.alvobex.actions.AlvoBexMediaRequestAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_MUTE_EVENT", app.integrations.alvobex.actions.AlvoBexMediaRequestMuteAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_PAUSE_PLAY_EVENT", app.integrations.alvobex.actions.AlvoBexMediaRequestPlayPauseAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_WIDGET_VISIBILITY_EVENT", app.integrations.alvobex.actions.AlvoBexMediaRequestShowOnStreamAction.class);
        TYPES.put("STREAM_ELEMENTS_MEDIA_REQUEST_VIDEO_ONOFF_EVENT", app.integrations.alvobex.actions.AlvoBexMediaRequestVideoAction.class);
        TYPES.put("TWITCH_SOURCE_TO_STATE_ACTION", app.integration.twitch.action.TwitchSourceStateAction.class);
        TYPES.put("PS_EVENT_LAYER_LOCKED", app.integrations.photoshop.actions.PsChangeLayerLockedStateTrigger.class);
        TYPES.put("PS_EVENT_LAYER_VISIBILITY", app.integrations.photoshop.actions.PsChangeLayerVisibilityTrigger.class);
        TYPES.put("PS_EVENT_BRUSH_HARDNESS", app.integrations.photoshop.actions.PsSetBrushHardnessAction.class);
        TYPES.put("PS_EVENT_BRUSH_RADIUS", app.integrations.photoshop.actions.PsSetBrushRadiusAction.class);
        TYPES.put("PS_EVENT_CURRENT_TOOL", app.integrations.photoshop.actions.PsToolAction.class);
        TYPES.put("TWITCH_SOURCE_TO_VALUE_ACTION", app.integration.twitch.action.TwitchSourceValueAction.class);
    }

    private ActionParser() {
    }

    /** Every registered action and event class, in registration order. */
    public static java.util.List<Class<? extends BaseAction>> getActionClasses() {
        return new java.util.ArrayList<>(new java.util.LinkedHashSet<>(TYPES.values()));
    }

    /** The class registered for a KEY_TYPE, or null. */
    public static Class<? extends BaseAction> getActionClass(String type) {
        return TYPES.get(type);
    }

    public static BaseAction parse(String json) {
        String type = null;
        try {
            type = new JSONObject(json).optString("KEY_TYPE", null);
            Class<? extends BaseAction> cls = type == null ? null : TYPES.get(type);
            if (cls != null) {
                BaseAction action = cls.getDeclaredConstructor().newInstance();
                action.fromJson(json);
                return action;
            }
            Logger.getInstance().logError("Actions", "Unknown action type " + type + ", the action is kept but does nothing.");
        } catch (Exception ex) {
            Logger.getInstance().logError("Actions", "Could not read action " + type + ": " + ex.getMessage());
        }
        return new UnknownAction(json);
    }

    /** Inert stand-in for an action whose type is unknown; keeps its JSON for saving. */
    public static final class UnknownAction extends BaseAction {
        private final String json;

        public UnknownAction(String json) {
            this.json = json;
            String type = "UNKNOWN";
            try {
                type = new JSONObject(json).optString("KEY_TYPE", type);
            } catch (Exception ex) {
                // not JSON at all: keep the raw text
            }
            putAttribute("kActionType", type);
            putAttribute("kName", type);
            putAttribute("kIsEvent", false);
        }

        @Override
        public void execute(StringStore kv) {
        }

        @Override
        public String getType() {
            return String.valueOf(getAttribute("kActionType"));
        }

        @Override
        public JSONObject toJsonObject() {
            try {
                return new JSONObject(json);
            } catch (Exception ex) {
                return new JSONObject();
            }
        }

        @Override
        public String toJsonString() {
            return json;
        }

        @Override
        public void fromJson(String json) {
        }

        @Override
        public String getDisplayName() {
            return "Unknown action";
        }

        @Override
        public boolean isEdit() {
            return false;
        }
    }
}
