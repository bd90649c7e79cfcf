package app.twitch;

import app.core.state.StateVariable;

/**
 * Keys under which TwitchPubSub hands values on: paramKey is the id of the TwitchLocalState
 * variable an event parameter fills, stateId the id of the chat-mode state a moderation action
 * switches On or Off.
 */
public enum EventParamKeys {
    WHISPER_LOGIN(TwitchLocalState.WHISPER_SENDER_LOGIN),
    WHISPER_DISPLAY_NAME(TwitchLocalState.WHISPER_SENDER_DISPLAY_NAME),
    WHISPER_MESSAGE(TwitchLocalState.WHISPER_MESSAGE),
    FOLLOW_USERNAME(TwitchLocalState.FOLLOW_USER_LOGIN),
    FOLLOW_DISPLAY_NAME(TwitchLocalState.FOLLOW_USER_DISPLAY_NAME),
    POINTS_LOGIN(TwitchLocalState.CPR_USER_LOGIN),
    POINTS_DISPLAY_NAME(TwitchLocalState.CPR_USER_DISPLAY_NAME),
    REWARD_TITLE(TwitchLocalState.CPR_REWARD_TITLE),
    REWARD_COST(TwitchLocalState.CPR_REWARD_COST),
    REWARD_USER_INPUT(TwitchLocalState.CPR_USER_MESSAGE),
    REWARD_NAME(TwitchLocalState.CPR_ID),
    BITS_USER(TwitchLocalState.BITS_USERNAME),
    BITS_USED(TwitchLocalState.BITS_USED),
    BITS_TOTAL(TwitchLocalState.BITS_TOTAL_USED),
    BITS_MESSAGE(TwitchLocalState.BITS_USER_MESSAGE),
    BITS_CONTEXT(TwitchLocalState.BITS_CONTEXT),
    BITS_ANONYMOUS(TwitchLocalState.BITS_IS_ANON),
    SUB_TYPE(TwitchLocalState.SUB_TYPE),
    SUB_DISPLAY_NAME(TwitchLocalState.SUB_GIFTER_DISPLAY_NAME),
    SUB_USER_NAME(TwitchLocalState.SUB_GIFTER_USER_LOGIN),
    SUB_RECIPIENT_DISPLAY_NAME(TwitchLocalState.SUB_RECIPIENT_DISPLAY_NAME),
    SUB_RECIPIENT_USER_NAME(TwitchLocalState.SUB_RECIPIENT_USER_LOGIN),
    SUB_MONTHS(TwitchLocalState.SUB_MONTHS),
    SUB_MULTI_MONTH_DURATION(TwitchLocalState.SUB_MULTI_MONTHS),
    SUB_CUMULATIVE_MONTHS(TwitchLocalState.SUB_CUMULATIVE_MONTHS),
    SUB_MESSAGE(TwitchLocalState.SUB_MESSAGE),
    SUB_IS_GIFT(TwitchLocalState.SUB_IS_GIFT),
    SUB_PLAN_NAME(TwitchLocalState.SUB_PLAN_NAME),
    SUB_PLAN(TwitchLocalState.SUB_PLAN_CODE),
    SLOW_MODE(TwitchLocalState.SLOW_CHAT_STATE),
    FOLLOWERS_MODE(TwitchLocalState.FOLLOWERS_ONLY_STATE),
    R9K_MODE(TwitchLocalState.UNIQUE_CHAT_STATE),
    EMOTE_ONLY_MODE(TwitchLocalState.EMOTES_ONLY_STATE);

    /** Id of the local variable an event parameter is stored under. */
    public final String paramKey;
    /** Id of the chat-mode state; the same id as paramKey. */
    public final String stateId;

    EventParamKeys(StateVariable variable) {
        this.paramKey = variable.id;
        this.stateId = variable.id;
    }
}
