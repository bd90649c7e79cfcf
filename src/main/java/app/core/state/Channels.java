package app.core.state;

import app.frames.Messages;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The built-in states that the integrations write (Twitch, OBS, Nornetix, XSplit) and the values
 * they write. Where the code that writes a state and the code that reads it use different names,
 * both names are the same descriptor. A few descriptors only give the start of a family of ids:
 * the writers append a source (and filter or item) name to their {@link StateInfo#prefix}.
 */
public final class Channels {

    public static final String ON = "On";
    public static final String OFF = "Off";
    /** Mute states hold ON for muted and OFF for not muted (the Windows audio states too). */
    public static final String MUTED = ON;
    public static final String UNMUTED = OFF;
    public static final String MUTED_STATE = MUTED;
    public static final String UNMUTED_STATE = UNMUTED;
    public static final String VALUE_TRUE = MUTED;
    public static final String VALUE_FALSE = UNMUTED;

    /** Every built-in state with its starting value, in the order they are declared. */
    private static final Map<StateInfo, String> BUILT_IN = new LinkedHashMap<>();

    // Twitch

    public static final StateInfo LAST_FOLLOWER = twitch("STATE_TWITCH_LAST_FOLLOWER",
            "TwitchStates.follower", "$twitch_last_follower", "");
    public static final StateInfo FOLLOW_COUNT = twitch("STATE_TWITCH_FOLLOWER_COUNT",
            "DynamicText.twitch_followers_count", "$twitch_follow_count", "0");
    public static final StateInfo FOLLOWER_COUNT = FOLLOW_COUNT;
    public static final StateInfo VIEW_COUNT = twitch("STATE_TWITCH_VIEWER_COUNT",
            "DynamicText.twitch_view_count", "$twitch_view_count", "0");
    public static final StateInfo VIEWER_COUNT = VIEW_COUNT;
    public static final StateInfo SUBSCRIBER_COUNT = twitch("STATE_TWITCH_SUBSCRIBER_COUNT",
            "States.twitch_subscriber_count", "", "0");
    public static final StateInfo CHATTER_COUNT = twitch("STATE_TWITCH_CHATTER_COUNT",
            "DynamicText.twitch_chatters_count", "$twitch_chatter_count", "0");

    public static final StateInfo LAST_BITS_PERSON = twitch("STATE_TWITCH_LAST_BITS_PERSON",
            "DynamicText.twitch_last_bits_person", "$twitch_last_bits_person", "");
    public static final StateInfo BITS_USER = LAST_BITS_PERSON;
    public static final StateInfo LAST_BITS_AMOUNT = twitch("STATE_TWITCH_LAST_BITS_AMOUNT",
            "DynamicText.twitch_last_bits_amount", "$twitch_last_bits_amount", "");
    public static final StateInfo BITS_AMOUNT = LAST_BITS_AMOUNT;
    public static final StateInfo LAST_BITS_MESSAGE = twitch("STATE_TWITCH_LAST_BITS_MESSAGE",
            "DynamicText.twitch_last_bits_message", "$twitch_last_bits_message", "");
    public static final StateInfo BITS_MESSAGE = LAST_BITS_MESSAGE;
    public static final StateInfo LAST_BITS_CONTEXT = twitch("STATE_TWITCH_LAST_BITS_CONTEXT",
            "DynamicText.twitch_last_bits_context", "$twitch_last_bits_context", "");
    public static final StateInfo BITS_CONTEXT = LAST_BITS_CONTEXT;

    public static final StateInfo LAST_CHANNEL_POINT_REDEEMER = twitch("STATE_TWITCH_LAST_CHANNEL_POINT_REDEEMER",
            "DynamicText.twitch_last_channel_redeemer", "$twitch_last_channel_point_redeemer", "");
    public static final StateInfo POINTS_REDEEMER = LAST_CHANNEL_POINT_REDEEMER;
    public static final StateInfo LAST_CHANNEL_POINT_MESSAGE = twitch("STATE_TWITCH_LAST_CHANNEL_POINT_MESSAGE",
            "DynamicText.twitch_last_channel_message", "$twitch_last_channel_point_message", "");
    public static final StateInfo POINTS_USER_INPUT = LAST_CHANNEL_POINT_MESSAGE;

    // Last chat message and sender per role. No token may start with another one, since tokens
    // are replaced as plain text ("$twitch_last_sub" is taken).
    public static final StateInfo LAST_BROADCASTER_MESSAGE = twitch("STATE_TWITCH_LAST_BROADCASTER_MESSAGE",
            "TwitchStates.last_broadcaster_message", "$twitch_last_message_of_broadcaster", "");
    public static final StateInfo LAST_MOD_MESSAGE = twitch("STATE_TWITCH_LAST_MOD_MESSAGE",
            "TwitchStates.last_mod_message", "$twitch_last_message_of_mod", "");
    public static final StateInfo LAST_STAFF_MESSAGE = twitch("STATE_TWITCH_LAST_STAFF_MESSAGE",
            "TwitchStates.last_staff_message", "$twitch_last_message_of_staff", "");
    public static final StateInfo LAST_SUB_MESSAGE = twitch("STATE_TWITCH_LAST_SUB_MESSAGE",
            "TwitchStates.last_sub_message", "$twitch_last_message_of_sub", "");
    public static final StateInfo LAST_VIP_MESSAGE = twitch("STATE_TWITCH_LAST_VIP_MESSAGE",
            "TwitchStates.last_vip_message", "$twitch_last_message_of_vip", "");
    public static final StateInfo LAST_BROADCASTER_NAME = twitch("STATE_TWITCH_LAST_BROADCASTER_NAME",
            "TwitchStates.last_broadcaster_sender", "$twitch_last_person_of_broadcaster", "");
    public static final StateInfo LAST_MOD_NAME = twitch("STATE_TWITCH_LAST_MOD_NAME",
            "TwitchStates.last_mod_sender", "$twitch_last_person_of_mod", "");
    public static final StateInfo LAST_STAFF_NAME = twitch("STATE_TWITCH_LAST_STAFF_NAME",
            "TwitchStates.last_staff_sender", "$twitch_last_person_of_staff", "");
    public static final StateInfo LAST_SUB_NAME = twitch("STATE_TWITCH_LAST_SUB_NAME",
            "TwitchStates.last_sub_sender", "$twitch_last_person_of_sub", "");
    public static final StateInfo LAST_VIP_NAME = twitch("STATE_TWITCH_LAST_VIP_NAME",
            "TwitchStates.last_vip_sender", "$twitch_last_person_of_vip", "");

    // Subscriptions: SUB_FROM is who paid (the subscriber, or the gifter), SUB_NAME who got the
    // subscription, SUB_RENEW_NAME who renewed one.
    public static final StateInfo LAST_SUB = twitch("STATE_TWITCH_LAST_SUB",
            "TwitchStates.last_subscriber", "$twitch_last_sub", "");
    public static final StateInfo SUB_FROM = LAST_SUB;
    public static final StateInfo LAST_SUB_RECIPIENT = twitch("STATE_TWITCH_LAST_SUB_RECIPIENT",
            "TwitchStates.last_sub_recipient", "$twitch_last_recipient_sub", "");
    public static final StateInfo SUB_NAME = LAST_SUB_RECIPIENT;
    public static final StateInfo LAST_RESUB = twitch("STATE_TWITCH_LAST_RESUB",
            "TwitchStates.last_resubscriber", "$twitch_last_resub", "");
    public static final StateInfo SUB_RENEW_NAME = LAST_RESUB;
    public static final StateInfo SUBSCRIPTION_MESSAGE = twitch("STATE_TWITCH_SUBSCRIPTION_MESSAGE",
            "States.twitch_subscription_message", "$twitch_subscription_message", "");

    public static final StateInfo GIFT_BOMB_USERNAME = twitch("STATE_TWITCH_GIFT_BOMB_USERNAME",
            "States.twitch_gift_bomb_username", "$twitch_gift_bomb_username", "");
    public static final StateInfo GIFT_BOMB_AMOUNT = twitch("STATE_TWITCH_GIFT_BOMB_AMOUNT",
            "States.twitch_gift_bomb_amount", "$twitch_gift_bomb_amount", "");
    public static final StateInfo GIFT_BOMB_TOTAL_AMOUNT = twitch("STATE_TWITCH_GIFT_BOMB_TOTAL_AMOUNT",
            "States.twitch_gift_bomb_total_amount", "$twitch_gift_bomb_total_amount", "");
    public static final StateInfo GIFT_BOMB_TIER = twitch("STATE_TWITCH_GIFT_BOMB_TIER",
            "States.twitch_gift_bomb_tier", "$twitch_gift_bomb_tier", "");

    public static final StateInfo RAID_NAME = twitch("STATE_TWITCH_RAID_NAME",
            "DynamicText.twitch_raid_name", "$twitch_raid_name", "");
    public static final StateInfo RAID_AMOUNT = twitch("STATE_TWITCH_RAID_AMOUNT",
            "DynamicText.twitch_raid_amount", "$twitch_raid_amount", "");
    public static final StateInfo HOST_NAME = twitch("STATE_TWITCH_HOST_NAME",
            "DynamicText.twitch_host_name", "$twitch_host_name", "");
    public static final StateInfo LAST_CLIP_URL = twitch("STATE_TWITCH_LAST_CLIP_URL",
            "DynamicText.twitch_last_clip_url", "$twitch_last_clip_url", "");
    public static final StateInfo LAST_WHISPER_SENDER = twitch("STATE_TWITCH_LAST_WHISPER_SENDER",
            "States.twitch_last_whisper_sender", "$twitch_last_whisper_sender", "");
    public static final StateInfo WHISPER_FROM = LAST_WHISPER_SENDER;
    public static final StateInfo LAST_WHISPER_MESSAGE = twitch("STATE_TWITCH_LAST_WHISPER_MESSAGE",
            "States.twitch_last_whisper_message", "$twitch_last_whisper_message", "");
    public static final StateInfo WHISPER_MESSAGE = LAST_WHISPER_MESSAGE;

    // OBS. The listener's callbacks are named after other things: its onRecordingChanged reports
    // studio mode (OBS_RECORDING) and its onStudioModeChanged the virtual camera (OBS_STUDIO_MODE).

    public static final StateInfo STUDIO_MODE = choice(StateInfo.SOURCE_OBS, "STATE_OBS_STUDIO_MODE",
            Messages.getString("States.obs_studio_mode"), OFF, ON, OFF);
    public static final StateInfo OBS_RECORDING = STUDIO_MODE;
    public static final StateInfo VIRTUAL_CAM = choice(StateInfo.SOURCE_OBS, "STATE_OBS_VIRTUAL_CAM",
            Messages.getString("States.obs_virtual_cam"), OFF, ON, OFF);
    public static final StateInfo OBS_STUDIO_MODE = VIRTUAL_CAM;
    public static final StateInfo OBS_REPLAY_BUFFER = choice(StateInfo.SOURCE_OBS, "STATE_OBS_REPLAY_BUFFER",
            Messages.getString("States.obs_replay_buffer"), "Stopped", "Started", "Starting", "Stopping", "Stopped");
    /** Start of the mute state id of a source: the source name follows; the value is MUTED or UNMUTED. */
    public static final StateInfo OBS_SOURCE_MUTE = new StateInfo("STATE_OBS_SOURCE_MUTE_",
            Messages.getString("States.obs_source_mute"));
    public static final StateInfo muteChannel = OBS_SOURCE_MUTE;
    /** Start of a filter's visibility state id: source (or scene) and filter name follow; "Visible" or "Hidden". */
    public static final StateInfo OBS_FILTER = new StateInfo("STATE_OBS_FILTER_VISIBILITY_",
            Messages.getString("States.obs_filter_visibility"));
    public static final StateInfo OBS_ITEM_VISIBILITY = OBS_FILTER;
    public static final StateInfo filterChannel = OBS_FILTER;

    // Nornetix

    public static final StateInfo STREAMING_STATUS = choice(StateInfo.SOURCE_NORNETIX, "STATE_NORNETIX_STREAMING_STATUS",
            Messages.getString("States.nornetix_streaming_status"), "offline",
            "starting", "live", "ending", "offline", "reconnecting");
    public static final StateInfo RECORDING_STATUS = choice(StateInfo.SOURCE_NORNETIX, "STATE_NORNETIX_RECORDING_STATUS",
            Messages.getString("States.nornetix_recording_status"), "offline",
            "starting", "recording", "stopping", "offline");
    /** Start of a scene item's visibility state id: the item id follows; "Shown" or "Hidden". */
    public static final StateInfo SCENE_ITEM_VISIBILITY = new StateInfo("STATE_NORNETIX_SCENE_ITEM_VISIBILITY_",
            Messages.getString("States.nornetix_scene_item_visibility"));
    public static final StateInfo OBS_SOURCE_VISIBILITY = SCENE_ITEM_VISIBILITY;

    // The event editor (LogicEventStateAwareness) offers "is / is not" with a value for the
    // multi-value states and a plain value for the on/off ones.
    public static final StateInfo NEGATABLE_PRIMARY = STREAMING_STATUS;
    public static final StateInfo NEGATABLE_SECONDARY = RECORDING_STATUS;
    public static final StateInfo NEGATABLE_COMPACT = OBS_REPLAY_BUFFER;
    public static final StateInfo LISTED_PRIMARY = STUDIO_MODE;
    public static final StateInfo LISTED_SECONDARY = VIRTUAL_CAM;

    // XSplit: one state per output; XSplitConnection writes them.

    public static final StateInfo LOCAL_RECORDING = xsplit("LOCAL_RECORDING",
            Messages.getString("States.xsplit_local_recording"), "Recording", "Not Recording");
    public static final StateInfo TWITCH = xsplitOutput("TWITCH", "Twitch");
    public static final StateInfo FACEBOOK = xsplitOutput("FACEBOOK", "Facebook");
    public static final StateInfo YOUTUBE = xsplitOutput("YOUTUBE", "YouTube");
    public static final StateInfo RESTREAM = xsplitOutput("RESTREAM", "Restream");
    public static final StateInfo PERISCOPE = xsplitOutput("PERISCOPE", "Periscope");
    public static final StateInfo YOUNOW = xsplitOutput("YOUNOW", "YouNow");
    public static final StateInfo USTREAM = xsplitOutput("USTREAM", "Ustream");
    public static final StateInfo GOODGAME = xsplitOutput("GOODGAME", "GoodGame");
    public static final StateInfo CUSTOM_RTMP = xsplitOutput("CUSTOM_RTMP", "Custom RTMP");

    public static final StateInfo XSPLIT_ACTION_1 = LOCAL_RECORDING;
    public static final StateInfo XSPLIT_ACTION_2 = TWITCH;
    public static final StateInfo XSPLIT_ACTION_3 = FACEBOOK;
    public static final StateInfo XSPLIT_ACTION_4 = YOUTUBE;
    public static final StateInfo XSPLIT_ACTION_5 = RESTREAM;
    public static final StateInfo XSPLIT_ACTION_6 = PERISCOPE;
    public static final StateInfo XSPLIT_ACTION_7 = YOUNOW;
    public static final StateInfo XSPLIT_ACTION_8 = USTREAM;
    public static final StateInfo XSPLIT_ACTION_9 = GOODGAME;
    public static final StateInfo XSPLIT_ACTION_10 = CUSTOM_RTMP;

    private Channels() {
    }

    /**
     * The built-in states with the value each starts with, for StateManager to register. The
     * descriptors that only start a family of ids are not states and are left out.
     */
    public static Map<StateInfo, String> getBuiltInStates() {
        return Collections.unmodifiableMap(BUILT_IN);
    }

    private static StateInfo twitch(String id, String labelKey, String placeholder, String defaultValue) {
        StateInfo state = new StateInfo(id, Messages.getString(labelKey));
        state.type = 1;
        state.placeholder = placeholder;
        return builtIn(state, StateInfo.SOURCE_TWITCH, defaultValue);
    }

    private static StateInfo choice(int source, String id, String label, String defaultValue, String... values) {
        StateInfo state = new StateInfo(id, label);
        state.setValues(values);
        return builtIn(state, source, defaultValue);
    }

    private static StateInfo xsplitOutput(String id, String outputName) {
        return xsplit(id, Messages.getString("States.xsplit_output", outputName), "Live", "Not Live");
    }

    /** Starts with the off value. */
    private static StateInfo xsplit(String id, String label, String on, String off) {
        StateInfo state = choice(StateInfo.SOURCE_XSPLIT, "STATE_XSPLIT_" + id, label, off, on, off);
        state.placeholder = "$xsplit_" + id.toLowerCase();
        return state;
    }

    private static StateInfo builtIn(StateInfo state, int source, String defaultValue) {
        state.source = source;
        switch (source) {
            case StateInfo.SOURCE_TWITCH:
                state.category = Messages.getString("ActionCat.twitch");
                break;
            case StateInfo.SOURCE_OBS:
                state.category = Messages.getString("ActionCat.obs");
                break;
            case StateInfo.SOURCE_XSPLIT:
                state.category = Messages.getString("ActionCat.xsplit");
                break;
            default:
                state.category = Messages.getString("ActionCat.nornetix");
                break;
        }
        BUILT_IN.put(state, defaultValue);
        return state;
    }
}
