/*
 * Declares the fixed set of state variables the Twitch features expose, each built from a key, a
 * label looked up once from the Messages bundle when the class is initialized, and a placeholder
 * token. Yes/no variables add a two-entry option list, and a few carry their own coded choices.
 * The class holds nothing else; callers read these shared public static final instances directly.
 */
package app.twitch;

import app.core.model3.OptionItem;
import app.core.state.StateVariable;
import app.frames.Messages;

import java.util.ArrayList;

public final class TwitchLocalState {
   /**
    * Key and token are independent strings: here the key ends in chat_message while the token is
    * $local{TwitchMessage}, so renaming one never changes the other.
    */
   public static final StateVariable CHAT_MESSAGE = new StateVariable(
      "local_twitch_chat_message", Messages.getString("Twitch.local_state_chat_message"), "$local{TwitchMessage}"
   );
   /**
    * Yes/no option lists give 1 first and 0 second. Each variable builds its own new list rather
    * than sharing one.
    */
   public static final StateVariable CHAT_IS_FIRST_MESSAGE = new StateVariable(
      "local_twitch_chat_isfirstmsg",
      Messages.getString("Twitch.local_state_is_first_message"),
      "$local{TwitchMessageIsFirstMessage}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   /**
    * Plain variables like this pass only three arguments and carry no option list. No variable
    * except the two chat modes in the static block gets a defaultValue, so this one keeps whatever
    * StateVariable starts with.
    */
   public static final StateVariable CHAT_SENDER = new StateVariable(
      "local_twitch_chat_sender", Messages.getString("Twitch.local_state_chat_message_sender"), "$local{TwitchMessageSender}"
   );
   /**
    * The second plain sender value beside CHAT_SENDER; every sender variable after this one is
    * yes/no.
    */
   public static final StateVariable CHAT_SENDER_SUB_COUNT = new StateVariable(
      "local_twitch_chat_sender_sub_count",
      Messages.getString("Twitch.local_state_chat_message_sender_sub_count"),
      "$local{TwitchMessageSenderSubCount}"
   );
   /**
    * This and the seven sender role variables that follow, through CHAT_SENDER_IS_AMBASSADOR,
    * repeat the same yes/no pair and differ only in key, label key and token.
    */
   public static final StateVariable CHAT_SENDER_IS_MOD = new StateVariable(
      "local_twitch_chat_sender_ismod",
      Messages.getString("Twitch.local_state_chat_message_sender_is_mod"),
      "$local{TwitchMessageSenderIsMod}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_VIP = new StateVariable(
      "local_twitch_chat_sender_isvip",
      Messages.getString("Twitch.local_state_chat_message_sender_is_vip"),
      "$local{TwitchMessageSenderIsVip}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_ADMIN = new StateVariable(
      "local_twitch_chat_sender_isadmin",
      Messages.getString("Twitch.local_state_chat_message_sender_is_admin"),
      "$local{TwitchMessageSenderIsAdmin}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_BROADCASTER = new StateVariable(
      "local_twitch_chat_sender_isbroadcaster",
      Messages.getString("Twitch.local_state_chat_message_sender_is_broadcaster"),
      "$local{TwitchMessageSenderIsBroadcaster}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_SUB = new StateVariable(
      "local_twitch_chat_sender_issub",
      Messages.getString("Twitch.local_state_chat_message_sender_is_sub"),
      "$local{TwitchMessageSenderIsSub}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_TURBO = new StateVariable(
      "local_twitch_chat_sender_isturbo",
      Messages.getString("Twitch.local_state_chat_message_sender_is_turbo"),
      "$local{TwitchMessageSenderIsTurbo}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_STAFF = new StateVariable(
      "local_twitch_chat_sender_isstaff",
      Messages.getString("Twitch.local_state_chat_message_sender_is_staff"),
      "$local{TwitchMessageSenderIsStaff}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   public static final StateVariable CHAT_SENDER_IS_AMBASSADOR = new StateVariable(
      "local_twitch_chat_sender_isambassador",
      Messages.getString("Twitch.local_state_chat_message_sender_is_ambassador"),
      "$local{TwitchMessageSenderIsAmbassador}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   /**
    * The six redemption variables share the local_twitch_cpr_ key prefix and the
    * channelpoints_redemption_ label prefix, and all hold plain values without options.
    */
   public static final StateVariable CPR_USER_LOGIN = new StateVariable(
      "local_twitch_cpr_user_login", Messages.getString("Twitch.local_state_channelpoints_redemption_user_login"), "$local{TwitchCPRUserLogin}"
   );
   public static final StateVariable CPR_USER_DISPLAY_NAME = new StateVariable(
      "local_twitch_cpr_user_display_name",
      Messages.getString("Twitch.local_state_channelpoints_redemption_user_display_name"),
      "$local{TwitchCPRUserDisplayname}"
   );
   public static final StateVariable CPR_REWARD_TITLE = new StateVariable(
      "local_twitch_cpr_reward_title", Messages.getString("Twitch.local_state_channelpoints_redemption_reward_title"), "$local{TwitchCPRRewardTitle}"
   );
   public static final StateVariable CPR_REWARD_COST = new StateVariable(
      "local_twitch_cpr_reward_cost", Messages.getString("Twitch.local_state_channelpoints_redemption_reward_cost"), "$local{TwitchCPRRewardCost}"
   );
   public static final StateVariable CPR_USER_MESSAGE = new StateVariable(
      "local_twitch_cpr_user_message",
      Messages.getString("Twitch.local_state_channelpoints_redemption_user_message"),
      "$local{TwitchCPRUserMessage}"
   );
   public static final StateVariable CPR_ID = new StateVariable("local_twitch_cpr_id", Messages.getString("Twitch.local_state_channelpoints_redemption_id"), "$local{TwitchCprId}");
   /**
    * Gifter and recipient each get a login and a display name variable, four in all, each with its
    * own key and token.
    */
   public static final StateVariable SUB_GIFTER_USER_LOGIN = new StateVariable(
      "local_twitch_subscription_gifter_user_login",
      Messages.getString("Twitch.local_state_subscription_gifter_user_login"),
      "$local{TwitchSubGifterLogin}"
   );
   public static final StateVariable SUB_GIFTER_DISPLAY_NAME = new StateVariable(
      "local_twitch_subscription_gifter_display_name",
      Messages.getString("Twitch.local_state_subscription_gifter_display_name"),
      "$local{TwitchSubGifterName}"
   );
   public static final StateVariable SUB_RECIPIENT_USER_LOGIN = new StateVariable(
      "local_twitch_subscription_recipient_user_login",
      Messages.getString("Twitch.local_state_subscription_recipient_user_login"),
      "$local{TwitchSubRecipientLogin}"
   );
   public static final StateVariable SUB_RECIPIENT_DISPLAY_NAME = new StateVariable(
      "local_twitch_subscription_recipient_display_name",
      Messages.getString("Twitch.local_state_subscription_recipient_display_name"),
      "$local{TwitchSubRecipientName}"
   );
   public static final StateVariable SUB_MESSAGE = new StateVariable(
      "local_twitch_subscription_message", Messages.getString("Twitch.local_state_subscription_message"), "$local{TwitchSubMessage}"
   );
   /**
    * Options are listed as 1, 2, 3, 5, 4, 6, so list position does not match the code: the fourth
    * entry carries 5 and the fifth carries 4. Use the int, not the position.
    */
   public static final StateVariable SUB_TYPE = new StateVariable(
      "local_twitch_subscription_type",
      Messages.getString("Twitch.local_state_subscription_type"),
      "$local{TwitchSubType}",
      new ArrayList<>(
         java.util.Arrays.asList(
            new OptionItem(1, Messages.getString("Twitch.sub_type_normal")),
            new OptionItem(2, Messages.getString("Twitch.sub_type_resub")),
            new OptionItem(3, Messages.getString("Twitch.sub_type_gift_sub")),
            new OptionItem(5, Messages.getString("Twitch.sub_type_regift_sub")),
            new OptionItem(4, Messages.getString("Twitch.sub_type_anon_gift_sub")),
            new OptionItem(6, Messages.getString("Twitch.sub_type_anon_regift_sub"))
         )
      )
   );
   /**
    * Three separate month variables start here. Each has its own key, label and token and none has
    * options, so each can hold a different number.
    */
   public static final StateVariable SUB_MONTHS = new StateVariable(
      "local_twitch_subscription_months", Messages.getString("Twitch.local_state_subscription_months_field"), "$local{TwitchSubMonthsField}"
   );
   public static final StateVariable SUB_MULTI_MONTHS = new StateVariable(
      "local_twitch_subscription_multimonths",
      Messages.getString("Twitch.local_state_subscription_multimonths_field"),
      "$local{TwitchSubMultiMonthsField}"
   );
   public static final StateVariable SUB_CUMULATIVE_MONTHS = new StateVariable(
      "local_twitch_subscription_cumulmonths",
      Messages.getString("Twitch.local_state_subscription_cumulative_months_field"),
      "$local{TwitchSubCumulativeMonthsField}"
   );
   public static final StateVariable SUB_IS_GIFT = new StateVariable(
      "local_twitch_subscription_is_gift",
      Messages.getString("Twitch.local_state_subscription_is_gift"),
      "$local{TwitchSubIsGift}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   /**
    * Labels here are literal strings, not Messages lookups, so they are the same in every
    * language. Code 1 is labelled Prime and each other code shows its own number.
    */
   public static final StateVariable SUB_PLAN_CODE = new StateVariable(
      "local_twitch_subscription_plan_code",
      Messages.getString("Twitch.local_state_subscription_plan_code"),
      "$local{TwitchSubPlanCode}",
      new ArrayList<>(
         java.util.Arrays.asList(
            new OptionItem(1, "Prime"), new OptionItem(1000, "1000"), new OptionItem(2000, "2000"), new OptionItem(3000, "3000")
         )
      )
   );
   public static final StateVariable SUB_PLAN_NAME = new StateVariable(
      "local_twitch_subscription_subplan_name", Messages.getString("Twitch.local_state_subscription_subplan_name_field"), "$local{TwitchSubPlanNameField}"
   );
   /**
    * Bits variables start here. Only BITS_IS_ANON carries an option list; the other five are plain
    * values.
    */
   public static final StateVariable BITS_USERNAME = new StateVariable("local_twitch_bits_username", Messages.getString("Twitch.local_state_bits_username"), "$local{TwitchBitsUsername}");
   public static final StateVariable BITS_USED = new StateVariable("local_twitch_bits_used", Messages.getString("Twitch.local_state_bits_used"), "$local{TwitchBitsUsed}");
   public static final StateVariable BITS_TOTAL_USED = new StateVariable(
      "local_twitch_bits_total_used", Messages.getString("Twitch.local_state_bits_total_used"), "$local{TwitchBitsTotalUsed}"
   );
   public static final StateVariable BITS_USER_MESSAGE = new StateVariable("local_twitch_bits_usermsg", Messages.getString("Twitch.local_state_bits_user_message"), "$local{TwitchBitsUserMsg}");
   public static final StateVariable BITS_CONTEXT = new StateVariable("local_twitch_bits_context", Messages.getString("Twitch.local_state_bits_context"), "$local{TwitchBitsContext}");
   public static final StateVariable BITS_IS_ANON = new StateVariable(
      "local_twitch_bits_is_anon",
      Messages.getString("Twitch.local_state_bits_is_anonymous"),
      "$local{TwitchBitsIsAnon}",
      new ArrayList<>(java.util.Arrays.asList(new OptionItem(1, Messages.getString("Global.yes")), new OptionItem(0, Messages.getString("Global.no"))))
   );
   /**
    * Follow, whisper, raid and host variables are all plain values with no options.
    */
   public static final StateVariable FOLLOW_USER_LOGIN = new StateVariable(
      "local_twitch_follow_user_login", Messages.getString("Twitch.local_state_follow_user_login"), "$local{TwitchFollowUserLogin}"
   );
   public static final StateVariable FOLLOW_USER_DISPLAY_NAME = new StateVariable(
      "local_twitch_follow_user_display_name",
      Messages.getString("Twitch.local_state_follow_user_display_name"),
      "$local{TwitchFollowUserDisplayname}"
   );
   public static final StateVariable WHISPER_SENDER_LOGIN = new StateVariable(
      "local_twitch_whisper_sender_login", Messages.getString("Twitch.local_state_whisper_sender_login"), "$local{TwitchWhisperSenderLogin}"
   );
   public static final StateVariable WHISPER_SENDER_DISPLAY_NAME = new StateVariable(
      "local_twitch_whisper_sender_display_name",
      Messages.getString("Twitch.local_state_whisper_sender_display_name"),
      "$local{TwitchWhisperSenderDisplayname}"
   );
   public static final StateVariable WHISPER_MESSAGE = new StateVariable(
      "local_twitch_whisper_message", Messages.getString("Twitch.local_state_whisper_message"), "$local{TwitchWhisperMessage}"
   );
   /**
    * Raid keeps display name, login name and amount as three variables, the same split of display
    * and login name used for follow and whisper senders.
    */
   public static final StateVariable RAID_DISPLAY_NAME = new StateVariable(
      "local_twitch_raid_display_name", Messages.getString("Twitch.local_state_raid_display_name"), "$local{TwitchRaidDisplayname}"
   );
   public static final StateVariable RAID_LOGIN_NAME = new StateVariable(
      "local_twitch_raid_login_name", Messages.getString("Twitch.local_state_raid_login_name"), "$local{TwitchRaidLoginname}"
   );
   public static final StateVariable RAID_AMOUNT = new StateVariable("local_twitch_raid_amount", Messages.getString("Twitch.local_state_raid_amount"), "$local{TwitchRaidAmount}");
   /**
    * Host has only a display name and no login variable.
    */
   public static final StateVariable HOST_DISPLAY_NAME = new StateVariable(
      "local_twitch_host_display_name", Messages.getString("Twitch.local_state_host_display_name"), "$local{TwitchHostDisplayname}"
   );
   public static final StateVariable GIFT_BOMB_GIFTER = new StateVariable(
      "local_twitch_giftbomb_gifter", Messages.getString("Twitch.local_state_giftbomb_gifter_display_name"), "$local{TwitchGiftBombGifterName}"
   );
   /**
    * Gift bomb keys and tokens are worded differently: the key amount_now pairs with token
    * TwitchGiftBombAmount and amount_alltime with TwitchGiftBombAmountAllTime. Look up each pair
    * here rather than deriving one from the other.
    */
   public static final StateVariable GIFT_BOMB_AMOUNT = new StateVariable(
      "local_twitch_giftbomb_amount_now", Messages.getString("Twitch.local_state_giftbomb_amount_this_time"), "$local{TwitchGiftBombAmount}"
   );
   public static final StateVariable GIFT_BOMB_TOTAL_AMOUNT = new StateVariable(
      "local_twitch_giftbomb_amount_alltime", Messages.getString("Twitch.local_state_giftbomb_amount_all_time"), "$local{TwitchGiftBombAmountAllTime}"
   );
   /**
    * The tier is a plain value with no code list, unlike SUB_PLAN_CODE.
    */
   public static final StateVariable GIFT_BOMB_TIER = new StateVariable(
      "local_twitch_giftbomb_tier", Messages.getString("Twitch.local_state_giftbomb_tier"), "$local{TwitchGiftBombTier}"
   );
   /**
    * The chat mode variables from here on break the local pattern. Their ids are upper case and
    * start with STATE_, their label keys sit under TwitchStates., and their tokens have no
    * $local{} wrapper.
    */
   public static final StateVariable FOLLOWERS_ONLY_STATE = new StateVariable(
      "STATE_CHAT_FOLLOWERS_ONLY", Messages.getString("TwitchStates.followers_only_state"), "$twitch_followers_only_state"
   );
   /**
    * Same form as the followers only state; neither gets a default or On/Off labels here.
    */
   public static final StateVariable EMOTES_ONLY_STATE = new StateVariable(
      "STATE_CHAT_EMOTES_ONLY", Messages.getString("TwitchStates.emotes_only_state"), "$twitch_emotes_only_state"
   );
   /**
    * Blank finals assigned in the static block below, because each needs a statement after
    * construction to set its default.
    */
   public static final StateVariable SLOW_CHAT_STATE;
   public static final StateVariable UNIQUE_CHAT_STATE;

   static {
      // The On and Off labels are literal English strings rather than Messages lookups.
      StateVariable slowChatState = new StateVariable(
            "STATE_SLOW_CHAT_STATE", Messages.getString("TwitchStates.slow_chat_state"), "$TwitchSlowChatState"
         )
         .withOnOffLabels("On", "Off");
      // Set on the object the chain returned, before it is published through the final field.
      slowChatState.defaultValue = 0;
      SLOW_CHAT_STATE = slowChatState;
      // Built the same way as the slow chat state, with the same labels and its own default of 0.
      StateVariable uniqueChatState = new StateVariable(
            "STATE_UNIQUE_CHAT_STATE", Messages.getString("TwitchStates.unique_chat_state"), "$TwitchUniqueChatState"
         )
         .withOnOffLabels("On", "Off");
      uniqueChatState.defaultValue = 0;
      UNIQUE_CHAT_STATE = uniqueChatState;
   }
}
