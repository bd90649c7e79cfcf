/*
 * Keeps one WebSocket connection to the Twitch PubSub endpoint, subscribes it to moderation,
 * subscription, channel-point, bits, follow, whisper and predictions topics, and turns incoming
 * frames into state values and EventBus2 events. The constructor connects and starts a ping timer;
 * the container then calls onOpen, which builds the topic strings, sends one LISTEN request and
 * posts a KillGhostEvent so other registered listeners close themselves. Each frame goes from
 * onMessage to handleRawMessage, which branches on the top-level type and hands MESSAGE payloads
 * to dispatchTopic, which picks a static handler by comparing the topic with the strings built in
 * onOpen. The killed flag is shared by the receive and send paths, and once it is set by close,
 * error, bad auth or a ghost kill it stops both. Cancelled timers cannot be restarted, so a fresh
 * connection needs a new object.
 */
package app.twitch;

import app.core.log.Logger;
import app.core.model3.StringStore;
import app.core.state.Channels;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.Settings;
import app.events2.TextItem;
import app.integration.twitch.event.BitsEvent;
import app.integration.twitch.event.ChannelPointData;
import app.integrations.twitch.events.DebugSimulateEvent;
import app.integration.twitch.event.EmoteOnlyEvent;
import app.integration.twitch.event.FollowEvent;
import app.integration.twitch.event.FollowersModeEvent;
import app.integrations.twitch.events.KillGhostEvent;
import app.integration.twitch.event.NewSubscriberData;
import app.integrations.twitch.events.PubSubClosedEvent;
import app.integration.twitch.event.R9kModeEvent;
import app.integration.twitch.event.ReconnectEvent;
import app.integration.twitch.event.SlowModeChatEvent;
import app.integration.twitch.event.WhisperEvent;
import app.twitch.event.OnNewTwitchFollowingEvent;

import com.google.common.eventbus.Subscribe;

import java.io.IOException;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to Twitch PubSub topics and posts the received events.
 */
@ClientEndpoint
public final class TwitchPubSub {

    /** Twitch PubSub session instance. */
    private Session session;

    /** True once this connection has been shut down or replaced by a new listener. */
    private boolean killed;

    /**
     * Sends a PING through sendMessage, first 1000 ms after construction and then every
     * TWITCH_PING_DELAY ms. It is cancelled on close, error, shutdown and ghost kill, and a
     * cancelled Timer cannot be scheduled again.
     */
    private Timer timerPing = new Timer();
    private Timer timerRetry = new Timer();

    /** Identifier for ghost killing. */
    private String clientId;
    /**
     * Ping period in milliseconds, read once when the class initializes. The default of 30 * 2000
     * is 60000 ms, one PING a minute, well inside the five-minute idle timeout set in the
     * constructor.
     */
    private static final int TWITCH_PING_DELAY = Settings.getInstance().getInt("twitch_ping_interval", (30 * 2000));

    /** Topics that we should listen to. */
    private String topicModeration;
    /**
     * Each topic string stays empty until onOpen appends the current ids, so dispatchTopic can
     * only match real topics after the connection has opened.
     */
    private String topicSub;
    private String topicPoints;
    private String topicBits;
    private String topicFollow;
    private String topicWhispers;
    private String topicPredictions;

    /** This PubSub instance got cancelled because of bad authentication. */
    private boolean invalidAuthCancelled;

    /**
     * Canned frames in the exact outer shape handleRawMessage expects; the payload under
     * data.message is itself a JSON string, which is why it is escaped twice. The topic embeds
     * TwitchApi.getModeratorId() as read when the class initializes, so it matches topicSub only
     * if that id is unchanged when onOpen builds the topics.
     */
    public static final String EXAMPLE_PUBSUB_SUB_GIFT_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter01\\\",\\\"display_name\\\":\\\"Morgan\\\",\\\"channel_name\\\":\\\"samplechannel\\\",\\\"user_id\\\":\\\"41819692\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"29160791\\\",\\\"recipient_user_name\\\":\\\"recipient01\\\",\\\"recipient_display_name\\\":\\\"recipient01\\\",\\\"time\\\":\\\"2021-01-27T06:39:27.001579043Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (samplechannel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
    /**
     * A plain new subscription with context sub, which handleSubscription turns into subType 1,
     * SUB_IS_GIFT 0, SUB_MONTHS 0 and SUB_CUMULATIVE_MONTHS 1.
     */
    public static final String EXAMPLE_PUBSUB_SUB_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"benefit_end_month\\\":3,\\\"user_name\\\":\\\"subscriber01\\\",\\\"display_name\\\":\\\"Sam\\\",\\\"channel_name\\\":\\\"samplechannel\\\",\\\"user_id\\\":\\\"157223031\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"time\\\":\\\"2021-01-27T08:27:25.176741378Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (samplechannel)\\\",\\\"months\\\":0,\\\"cumulative_months\\\":1,\\\"context\\\":\\\"sub\\\",\\\"is_gift\\\":false,\\\"multi_month_duration\\\":0}\"}}";
    /**
     * An anonymous gift with context anonsubgift, giving subType 4; handleSubscription replaces
     * the display name with Anonymous even though the payload carries one, and the plan string
     * 2000 goes to TwitchApi.parseBitsTier.
     */
    public static final String EXAMPLE_PUBSUB_ANON_SUB_GIFT_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter02\\\",\\\"display_name\\\":\\\"Alex\\\",\\\"channel_name\\\":\\\"samplechannel\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"recipient02\\\",\\\"recipient_display_name\\\":\\\"Recipient02\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"2000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (samplechannel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"anonsubgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
    /**
     * A resub whose is_gift field is true. handleSubscription derives SUB_IS_GIFT from the context
     * text and not from that field, so this sample yields 0 with subType 2.
     */
    public static final String EXAMPLE_PUBSUB_RESUB_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter02\\\",\\\"display_name\\\":\\\"Jordan\\\",\\\"channel_name\\\":\\\"samplechannel\\\",\\\"user_id\\\":\\\"280468270\\\",\\\"channel_id\\\":\\\"603504122\\\",\\\"recipient_id\\\":\\\"535760157\\\",\\\"recipient_user_name\\\":\\\"recipient02\\\",\\\"recipient_display_name\\\":\\\"Recipient02\\\",\\\"time\\\":\\\"2021-01-27T08:44:02.898516576Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"3000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (samplechannel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"resub\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";
    /**
     * The same gift shape with a different channel_id inside the payload. The topic still uses the
     * local moderator id, so dispatchTopic routes it to handleSubscription no matter which channel
     * the payload names.
     */
    public static final String EXAMPLE2_PUBSUB_SUB_GIFT_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-subscribe-events-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"benefit_end_month\\\":0,\\\"user_name\\\":\\\"gifter03\\\",\\\"display_name\\\":\\\"gifter03\\\",\\\"channel_name\\\":\\\"otherchannel\\\",\\\"user_id\\\":\\\"508711451\\\",\\\"channel_id\\\":\\\"164328627\\\",\\\"recipient_id\\\":\\\"103367197\\\",\\\"recipient_user_name\\\":\\\"recipient03\\\",\\\"recipient_display_name\\\":\\\"recipient03\\\",\\\"time\\\":\\\"2021-04-22T03:09:44.485434982Z\\\",\\\"sub_message\\\":{\\\"message\\\":\\\"\\\",\\\"emotes\\\":null},\\\"sub_plan\\\":\\\"1000\\\",\\\"sub_plan_name\\\":\\\"Channel Subscription (otherchannel)\\\",\\\"months\\\":1,\\\"context\\\":\\\"subgift\\\",\\\"is_gift\\\":true,\\\"multi_month_duration\\\":1}\"}}";

    /**
     * A whisper frame whose inner message holds both a data field as a string and an already
     * parsed data_object. handleWhisper reads only data_object, so the string form never needs a
     * second parse.
     */
    public static final String EXAMPLE_PUBSUB_WHISPER_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"whispers."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"type\\\":\\\"whisper_received\\\",\\\"data\\\":\\\"{\\\\\\\"message_id\\\\\\\":\\\\\\\"8908bcbc-a833-42ff-b003-c98ea49b7f5e\\\\\\\",\\\\\\\"id\\\\\\\":10,\\\\\\\"thread_id\\\\\\\":\\\\\\\"108665100_426343701\\\\\\\",\\\\\\\"body\\\\\\\":\\\\\\\"hey\\\\\\\",\\\\\\\"sent_ts\\\\\\\":1628273296,\\\\\\\"from_id\\\\\\\":426343701,\\\\\\\"tags\\\\\\\":{\\\\\\\"login\\\\\\\":\\\\\\\"relay_deck\\\\\\\",\\\\\\\"display_name\\\\\\\":\\\\\\\"Relay_Deck\\\\\\\",\\\\\\\"color\\\\\\\":\\\\\\\"\\\\\\\",\\\\\\\"emotes\\\\\\\":[],\\\\\\\"badges\\\\\\\":[]},\\\\\\\"recipient\\\\\\\":{\\\\\\\"id\\\\\\\":108665100,\\\\\\\"username\\\\\\\":\\\\\\\"morganrelaydeckdev\\\\\\\",\\\\\\\"display_name\\\\\\\":\\\\\\\"MorganRelayDeckDev\\\\\\\",\\\\\\\"color\\\\\\\":\\\\\\\"\\\\\\\"},\\\\\\\"nonce\\\\\\\":\\\\\\\"6c3597652adc02a26779f84f9d72340e\\\\\\\"}\\\",\\\"data_object\\\":{\\\"message_id\\\":\\\"8908bcbc-a833-42ff-b003-c98ea49b7f5e\\\",\\\"id\\\":10,\\\"thread_id\\\":\\\"108665100_426343701\\\",\\\"body\\\":\\\"hey\\\",\\\"sent_ts\\\":1628273296,\\\"from_id\\\":426343701,\\\"tags\\\":{\\\"login\\\":\\\"relay_deck\\\",\\\"display_name\\\":\\\"Relay_Deck\\\",\\\"color\\\":\\\"\\\",\\\"emotes\\\":[],\\\"badges\\\":[]},\\\"recipient\\\":{\\\"id\\\":108665100,\\\"username\\\":\\\"morganrelaydeckdev\\\",\\\"display_name\\\":\\\"MorganRelayDeckDev\\\",\\\"color\\\":\\\"\\\"},\\\"nonce\\\":\\\"6c3597652adc02a26779f84f9d72340e\\\"}}\"}}";
    /**
     * An anonymous cheer with a null user_name: handleBits falls back to Anonymous and sets
     * BITS_USED 5, BITS_TOTAL 214 and BITS_ANONYMOUS 1.
     */
    public static final String EXAMPLE_PUBSUB_BITS_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-bits-events-v2."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"data\\\":{\\\"user_name\\\":null,\\\"channel_name\\\":\\\"otherchannel\\\",\\\"user_id\\\":null,\\\"channel_id\\\":\\\"164328627\\\",\\\"time\\\":\\\"2021-10-28T13:43:10.804096212Z\\\",\\\"chat_message\\\":\\\"Anon5\\\",\\\"bits_used\\\":5,\\\"total_bits_used\\\":214,\\\"is_anonymous\\\":true,\\\"context\\\":\\\"cheer\\\",\\\"badge_entitlement\\\":null},\\\"version\\\":\\\"1.0\\\",\\\"message_type\\\":\\\"bits_event\\\",\\\"message_id\\\":\\\"f3d40d58-60ef-55c6-b217-0c0bd98b2cdc\\\"}\"}}";

    /**
     * A channel-point redemption without user_input, so handleChannelPoints stores an empty
     * POINTS_USER_INPUT and sets REWARD_COST to 100.
     */
    public static final String EXAMPLE_PUBSUB_REWARD_HEADPATS_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-points-channel-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"type\\\":\\\"reward-redeemed\\\",\\\"data\\\":{\\\"timestamp\\\":\\\"2022-01-04T20:09:30.757386945Z\\\",\\\"redemption\\\":{\\\"id\\\":\\\"6c2f330d-42d4-4133-9976-3c928c5dee0a\\\",\\\"user\\\":{\\\"id\\\":\\\"29341446\\\",\\\"login\\\":\\\"redeemer01\\\",\\\"display_name\\\":\\\"Redeemer01\\\"},\\\"channel_id\\\":\\\"29341446\\\",\\\"redeemed_at\\\":\\\"2022-01-04T20:09:30.757386945Z\\\",\\\"reward\\\":{\\\"id\\\":\\\"fc3a7903-94c4-44c9-bbb7-c51e5b92080d\\\",\\\"channel_id\\\":\\\"29341446\\\",\\\"title\\\":\\\"Headpats\\\",\\\"prompt\\\":\\\"Gib me head pats plz!\\\",\\\"cost\\\":100,\\\"is_user_input_required\\\":false,\\\"is_sub_only\\\":false,\\\"image\\\":null,\\\"default_image\\\":{\\\"url_1x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-1.png\\\",\\\"url_2x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-2.png\\\",\\\"url_4x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-4.png\\\"},\\\"background_color\\\":\\\"#1F69FF\\\",\\\"is_enabled\\\":true,\\\"is_paused\\\":false,\\\"is_in_stock\\\":false,\\\"max_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_stream\\\":0},\\\"should_redemptions_skip_request_queue\\\":false,\\\"template_id\\\":null,\\\"updated_for_indicator_at\\\":\\\"2021-12-21T20:15:07.818481896Z\\\",\\\"max_per_user_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_user_per_stream\\\":0},\\\"global_cooldown\\\":{\\\"is_enabled\\\":true,\\\"global_cooldown_seconds\\\":60},\\\"redemptions_redeemed_current_stream\\\":null,\\\"cooldown_expires_at\\\":\\\"2022-01-04T20:10:30Z\\\"},\\\"status\\\":\\\"UNFULFILLED\\\"}}}\"}}";
    /**
     * A second redemption whose title ends in punctuation. handleChannelPoints trims only
     * whitespace, so REWARD_NAME keeps the title as it is, and REWARD_COST becomes 500.
     */
    public static final String EXAMPLE_PUBSUB_REWARD_CHOCOBO_MESSAGE = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"channel-points-channel-v1."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"type\\\":\\\"reward-redeemed\\\",\\\"data\\\":{\\\"timestamp\\\":\\\"2022-05-01T10:00:12.989196044Z\\\",\\\"redemption\\\":{\\\"id\\\":\\\"45c44387-e281-47c3-b334-15ebc7c1d619\\\",\\\"user\\\":{\\\"id\\\":\\\"93159740\\\",\\\"login\\\":\\\"redeemer02\\\",\\\"display_name\\\":\\\"Redeemer02\\\"},\\\"channel_id\\\":\\\"93159740\\\",\\\"redeemed_at\\\":\\\"2022-05-01T10:00:12.989196044Z\\\",\\\"reward\\\":{\\\"id\\\":\\\"ffb8001b-505f-4aec-ab62-08f1b7874717\\\",\\\"channel_id\\\":\\\"93159740\\\",\\\"title\\\":\\\"Chocobo Rush!\\\",\\\"prompt\\\":\\\"\\\",\\\"cost\\\":500,\\\"is_user_input_required\\\":false,\\\"is_sub_only\\\":false,\\\"image\\\":null,\\\"default_image\\\":{\\\"url_1x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-1.png\\\",\\\"url_2x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-2.png\\\",\\\"url_4x\\\":\\\"https://static-cdn.jtvnw.net/custom-reward-images/default-4.png\\\"},\\\"background_color\\\":\\\"#0013A3\\\",\\\"is_enabled\\\":true,\\\"is_paused\\\":false,\\\"is_in_stock\\\":false,\\\"max_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_stream\\\":0},\\\"should_redemptions_skip_request_queue\\\":false,\\\"template_id\\\":null,\\\"updated_for_indicator_at\\\":\\\"2021-08-10T15:39:07.882032249Z\\\",\\\"max_per_user_per_stream\\\":{\\\"is_enabled\\\":false,\\\"max_per_user_per_stream\\\":0},\\\"global_cooldown\\\":{\\\"is_enabled\\\":true,\\\"global_cooldown_seconds\\\":180},\\\"redemptions_redeemed_current_stream\\\":null,\\\"cooldown_expires_at\\\":\\\"2022-05-01T10:03:12Z\\\"},\\\"status\\\":\\\"UNFULFILLED\\\"}}}\"}}";

    /**
     * Opens the WebSocket with connectToServer, after which the container drives onOpen,
     * onMessage, onError and onClose on this object. Only DeploymentException is rethrown; any
     * other Exception or Error is logged and construction goes on, so the ping timer still starts
     * and the object is still registered on the bus even without a session.
     */
    public TwitchPubSub(String clientId) throws DeploymentException {
        // Sample messages, not used further.
        String exampleWhisperThreadMessage = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"whispers."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"type\\\":\\\"thread\\\",\\\"data\\\":\\\"{\\\\\\\"id\\\\\\\":\\\\\\\"42559744_210604653\\\\\\\",\\\\\\\"last_read\\\\\\\":29600,\\\\\\\"archived\\\\\\\":false,\\\\\\\"muted\\\\\\\":false,\\\\\\\"spam_info\\\\\\\":{\\\\\\\"likelihood\\\\\\\":\\\\\\\"low\\\\\\\",\\\\\\\"last_marked_not_spam\\\\\\\":0},\\\\\\\"whitelisted_until\\\\\\\":\\\\\\\"2022-04-09T14:38:04Z\\\\\\\"}\\\",\\\"data_object\\\":{\\\"id\\\":\\\"42559744_210604653\\\",\\\"last_read\\\":29600,\\\"archived\\\":false,\\\"muted\\\":false,\\\"spam_info\\\":{\\\"likelihood\\\":\\\"low\\\",\\\"last_marked_not_spam\\\":0},\\\"whitelisted_until\\\":\\\"2022-04-09T14:38:04Z\\\"}}\"}}";
        String exampleFollowMessage = "{\"type\":\"MESSAGE\",\"data\":{\"topic\":\"following."+TwitchApi.getModeratorId()+"\",\"message\":\"{\\\"display_name\\\":\\\"Follower01\\\",\\\"username\\\":\\\"follower01\\\",\\\"user_id\\\":\\\"120472046\\\"}\"}}";
        // Each instance gets its own generated id. onOpen broadcasts it in KillGhostEvent, and
        // onTwitchKillGhostClients compares against it to tell this listener from the others.
        this.clientId = AppPaths.generateId();
        
        // Topics start empty and are filled in onOpen once the ids are current. The auth flag
        // starts false, so a later shutdown posts PubSubClosedEvent unless an ERR_BADAUTH response
        // arrives first.
        topicModeration = "";
        topicSub = "";
        topicPoints = "";
        topicBits = "";
        topicFollow = "";
        topicWhispers = "";
        topicPredictions = "";
        invalidAuthCancelled = false;
        
        Logger.getInstance().logInfo("Twitch", "Start Twitch PubSub with: "+clientId);
        try {
            // The idle timeout of 5 * 60 * 1000 = 300000 ms, five minutes, is the default for
            // sessions this container opens from now on, and the ping period keeps traffic flowing
            // well within it.
            WebSocketContainer container = ContainerProvider.getWebSocketContainer();
            container.setDefaultMaxSessionIdleTimeout(5 * 60 * 1000);
            // TwitchEndpoints.pubSub() must give a valid URI; a URISyntaxException lands in the
            // generic catch below and is only logged.
            container.connectToServer(this, new URI(TwitchEndpoints.pubSub()));
        } catch (DeploymentException e) {
            Logger.getInstance().logError("Twitch", "Connecting Twitch PubSub WebSocket: " + e.getMessage());
            throw e;
        } catch (Exception e1) {
            Logger.getInstance().logError("Twitch", "Twitch PubSub WebSocket execption error: " + e1.getMessage());
        } catch (Error e2) {
            Logger.getInstance().logError("Twitch", "Twitch PubSub WebSocket error: " + e2.getMessage());
        }
        // The first PING fires 1000 ms after construction. If the session is not open yet,
        // sendMessage drops it without error because session is still null.
        this.timerPing.schedule(new TimerTask() {
            public void run() {
                TwitchPubSub.this.sendMessage(TwitchApi.buildPingMessage());
            }
        }, 1000, TWITCH_PING_DELAY);
        
        // Registration switches on the @Subscribe handlers below for ghost kill and debug
        // simulation; shutdown removes it again.
        EventBus2.getInstance().register(this);
    }

    /**
     * Subscribes this PubSub connection to all Twitch topics.
     * @param session Opened session.
     */
    @OnOpen
    public final void onOpen(Session session) {
        Logger.getInstance().logInfo("Twitch", "Twitch PubSub connection opened...");
        
        // Topics are built here so they use the current broadcaster and moderator ids.
        topicModeration = "chat_moderator_actions." + TwitchApi.getBroadcasterId();
        // Moderation uses the broadcaster id, and every other topic uses the moderator id.
        // dispatchTopic compares against these same strings, so changing a prefix here also
        // changes routing.
        topicSub = "channel-subscribe-events-v1." + TwitchApi.getModeratorId();
        topicPoints = "channel-points-channel-v1." + TwitchApi.getModeratorId();
        topicBits = "channel-bits-events-v2." + TwitchApi.getModeratorId();
        topicFollow = "following." + TwitchApi.getModeratorId();
        topicWhispers = "whispers." + TwitchApi.getModeratorId();
        topicPredictions = "predictions-channel-v1." + TwitchApi.getModeratorId();
                
        // Session and killed must be set before the sendMessage below, or the killed or
        // null-session check there would drop the LISTEN request.
        this.session = session;
        killed = false;
        
        // One LISTEN request covers all seven topics. The RESPONSE frame handled in
        // handleRawMessage then tells a bad-auth failure from a valid connection.
        JSONObject message = TwitchApi.buildListenMessage(new String[]{topicModeration, topicPoints, topicSub, topicBits, topicFollow, topicWhispers, topicPredictions});
        sendMessage(message.toString());

        // Kill other ghost connections.
        EventBus2.getInstance().post(new KillGhostEvent(this.clientId));
        
        TwitchApi.refreshChatSettings();
    }

    /**
     * Any transport error ends this listener through shutdown, which cancels the timers, closes
     * the session and posts PubSubClosedEvent unless bad auth caused the stop. Only the error
     * message is logged, at info level.
     */
    @OnError
    public final void onError(Session session, Throwable t) {
        Logger.getInstance().logInfo("Twitch", "Twitch PubSub error: " + t.getMessage());
        shutdown();
    }
    /**
     * Cancels the timers, clears the session and sets killed itself before calling shutdown, so
     * shutdown finds no session left to close. shutdown then posts PubSubClosedEvent (unless auth
     * failed) and unregisters from the bus.
     */
    @OnClose
    public final void onClose(Session session, CloseReason closeReason) {
        Logger.getInstance().logInfo("Twitch", "Twitch PubSub closing: " + closeReason.getCloseCode());
        Logger.getInstance().logInfo("Twitch", "Twitch PubSub closing: " + closeReason.getReasonPhrase());
        
        // Any failure from cancel is swallowed so the rest of the cleanup still runs.
        try {
            this.timerPing.cancel();
        } catch (Exception e) {
            // Ignore cause we are shutting down.
        }
        try {
            this.timerRetry.cancel();
        } catch (Exception e) {
            // Ignore cause we are shutting down.
        }
        this.session = null;
        killed = true;
        
        shutdown();
    }
    
    @OnMessage
    public final void onMessage(String msg) {
        // The PONG check only chooses the log wording, and it matches only this exact spacing.
        // handleRawMessage still parses the frame and ignores type PONG.
        if (msg.contains("{ \"type\": \"PONG\" }")) {
            Logger.getInstance().logInfo("Twitch", "Twitch PubSub PING PONG");
        } else {
            // Other frames are logged in full, with lines indented through TextItem.indentLines
            // using 74.
            Logger.getInstance().logInfo("Twitch", "Twitch PubSub return message: " + TextItem.indentLines(msg, 74));
        }
        
        // Only process if connection has not been killed yet.
        if(!this.killed){
            // Once killed is set, frames that still arrive are logged but not dispatched, so a
            // closed listener cannot emit duplicate events next to a newer connection.
            handleRawMessage(msg);
        }
    }
    
    /**
     * Parses one raw frame and branches on its top-level type; it is called from onMessage and
     * from the debug simulate handler. Text that is not a JSON object makes the JSONObject
     * constructor throw a JSONException, which is not caught here and reaches the caller. A JSON
     * object without a type key is ignored.
     */
    private void handleRawMessage(String messageText) {

        // Parse top level message data.
        JSONObject object = new JSONObject(messageText);
        
        if (!object.has("type")) {
            return; // No valid message.
        }

        switch(object.getString("type")) {
        
            case "PONG":
                // No more valid message content.
                break;
                
            // RECONNECT posts the id -999, so every registered listener whose own id differs
            // closes itself, and ReconnectEvent asks for a replacement. The ghost-kill path does
            // not call shutdown, so it posts no PubSubClosedEvent.
            case "RECONNECT":
                Logger.getInstance().logError("Twitch", "Twitch API requested to break connection and reconnect. Starting reconnection protocols...");
                
                // Kill all current listeners and request a new one.
                EventBus2.getInstance().post(new KillGhostEvent("-999"));
                EventBus2.getInstance().post(new ReconnectEvent("-999"));
                break;
    
            // RESPONSE answers the LISTEN request. A missing error key is ignored, an empty error
            // string marks the API initialized, ERR_BADAUTH shows a notification and stops this
            // listener, and any other text is only logged.
            case "RESPONSE":
                if (!object.has("error")) {
                    break;
                }
                String errorText = object.getString("error");
                if(!errorText.isEmpty()) {
                    if(errorText.equalsIgnoreCase("ERR_BADAUTH")) {
                        TwitchApi.showAuthFailedNotification();
                        // The flag must be set before shutdown, because shutdown checks it to skip
                        // PubSubClosedEvent for a bad-auth stop.
                        invalidAuthCancelled = true;
                        shutdown();
                    } else {
                        Logger.getInstance().logError("Twitch", "General Twitch error: " + errorText);
                    }
                } else {
                    // Valid pubsub connection.
                    TwitchApi.markInitialized();
                }
                break;
        
            case "MESSAGE":
                // The data object holds topic and message, where message is a further JSON string
                // that each handler parses itself.
                JSONObject innerData = object.getJSONObject("data");
                dispatchTopic(innerData);
                break;
            
            case "reward-redeemed":
                // A top-level reward-redeemed frame is passed on the same way. If its data has no
                // topic key, dispatchTopic falls back to handleChannelPoints.
                JSONObject preinnerData = object.getJSONObject("data");
                dispatchTopic(preinnerData);
                break;
    
            default:
                // No valid message.
        }
    }
    
    /**
     * Routes by case-insensitive comparison with the topic strings from onOpen; the first match
     * handles the data and returns. Data without a topic is treated as a channel-point redemption.
     * topicPredictions has no branch, so predictions messages, like any topic not listed, are
     * dropped without logging.
     */
    private void dispatchTopic(JSONObject innerData) {
        
        if (innerData == null) {
            Logger.getInstance().logError("Twitch", "Twitch pubsub data corrupt...");
            return;
        }
        
        if(!innerData.has("topic")) {
            handleChannelPoints(innerData);
            return;        
        }
        
        String topic = innerData.getString("topic");
        if(topic.equalsIgnoreCase(topicSub)) {
            handleSubscription(innerData);
            return;
        }

        if(topic.equalsIgnoreCase(topicModeration)) {
            handleModerationAction(innerData);
            return;
        }

        if(topic.equalsIgnoreCase(topicPoints)) {
            handleChannelPoints(innerData);
            return;
        }

        if(topic.equalsIgnoreCase(topicBits)) {
            handleBits(innerData);
            return;
        }

        if(topic.equalsIgnoreCase(topicFollow)) {
            handleFollow(innerData);
            return;
        }

        if(topic.equalsIgnoreCase(topicWhispers)) {
            handleWhisper(innerData);
            return;
        }
    }

    /**
     * Parses the whisper payload and acts only on type whisper_received; other types, such as
     * thread updates, are logged and skipped. Names and body come from data_object.tags and
     * data_object.body. A missing key throws a JSONException, which is caught and logged, so no
     * state or event is written for that message. State is written before the event is posted.
     */
    private static void handleWhisper(JSONObject innerData) {
        
        try {
            String messageJson = innerData.getString("message");
            JSONObject msgData = new JSONObject(messageJson);
            
            // The empty default means a missing type falls to the else branch instead of throwing.
            String type = msgData.optString("type", "");
            if(type.equalsIgnoreCase("whisper_received")) {
                String displayName = msgData.getJSONObject("data_object").getJSONObject("tags").getString("display_name");
                String loginName = msgData.getJSONObject("data_object").getJSONObject("tags").getString("login");
                String whisperMessage = msgData.getJSONObject("data_object").getString("body");
                
                StateManager.getInstance().setValue(Channels.WHISPER_FROM.id, displayName, false);
                StateManager.getInstance().setValue(Channels.WHISPER_MESSAGE.id, whisperMessage, false);
                
                StringStore params = new StringStore();
                params.setValue(EventParamKeys.WHISPER_LOGIN.paramKey, loginName);
                params.setValue(EventParamKeys.WHISPER_DISPLAY_NAME.paramKey, displayName);
                params.setValue(EventParamKeys.WHISPER_MESSAGE.paramKey, whisperMessage);
                
                WhisperEvent e = new WhisperEvent(displayName);
                e.setParams(params);
                EventBus2.getInstance().post(e);                        
                                
            } else {
                Logger.getInstance().logInfo("Twitch", "Whisper message received that does not follow documentation. Did not process the message.");
            }
        } catch (JSONException e1) {
            Logger.getInstance().logError("Twitch", "Received whisper message but could not parse the message.");
            Logger.getInstance().logError("Twitch", "Issue: " + e1.getMessage());
        }
    }

    /**
     * display_name is required, so a message without it aborts through the caught JSONException
     * before any state changes. username is read with optString, so a missing login becomes an
     * empty string. The event type comes from OnNewTwitchFollowingEvent.eventType.
     */
    private static void handleFollow(JSONObject innerData) {
 
        try {
            String messageJson = innerData.getString("message");
            JSONObject jsonObj = new JSONObject(messageJson);
            String displayName = jsonObj.getString("display_name");
            
            StateManager.getInstance().setValue(Channels.LAST_FOLLOWER.id, displayName, false);
            
            StringStore params = new StringStore();
            params.setValue(EventParamKeys.FOLLOW_USERNAME.paramKey, jsonObj.optString("username"));
            params.setValue(EventParamKeys.FOLLOW_DISPLAY_NAME.paramKey, jsonObj.optString("display_name"));
            
            FollowEvent e = new FollowEvent();
            e.setParams(params);
            e.setEventType(OnNewTwitchFollowingEvent.eventType);
            EventBus2.getInstance().post(e);                        
            
        } catch (JSONException e1) {
            Logger.getInstance().logError("Twitch", "Received following message but could not parse the message.");
            Logger.getInstance().logError("Twitch", "Issue: " + e1.getMessage());
        }
    }

    /**
     * Reads data.redemption from the inner message. user.display_name and reward.title are
     * required, so a redemption missing either throws before any state is written. The title is
     * trimmed for REWARD_NAME and the event, while REWARD_TITLE keeps the raw text: a title "
     * Headpats " gives REWARD_NAME "Headpats" but REWARD_TITLE " Headpats ". Any Exception or
     * Error is caught and logged here.
     */
    private static void handleChannelPoints(JSONObject innerData) {

        try {
            String messageJson = innerData.getString("message");
            JSONObject jsonObj = new JSONObject(messageJson);
            JSONObject redemption = jsonObj.getJSONObject("data").getJSONObject("redemption");
            String displayName = redemption.getJSONObject("user").getString("display_name");
            String pointName = redemption.getJSONObject("reward").getString("title").trim();
            
            StateManager.getInstance().setValue(Channels.POINTS_REDEEMER.id, displayName, false);
            
            // POINTS_USER_INPUT is reset to empty when the redemption has no input, so text from
            // an earlier redemption does not linger for rewards without input.
            if(redemption.has("user_input")){                
                StateManager.getInstance().setValue(Channels.POINTS_USER_INPUT.id, redemption.getString("user_input"), false);
            } else {
                StateManager.getInstance().setValue(Channels.POINTS_USER_INPUT.id, "", false);
            }
           
            StringStore params = new StringStore();
            if(redemption.has("user")){
                JSONObject userData = redemption.getJSONObject("user");
                params.setValue(EventParamKeys.POINTS_LOGIN.paramKey, userData.optString("login"));
                params.setValue(EventParamKeys.POINTS_DISPLAY_NAME.paramKey, userData.optString("display_name"));
            }
            if(redemption.has("reward")){
                JSONObject rewardData = redemption.getJSONObject("reward");
                params.setValue(EventParamKeys.REWARD_TITLE.paramKey, rewardData.optString("title"));
                // A missing cost becomes -1, giving REWARD_COST "-1", which differs from a real
                // cost of 0.
                params.setValue(EventParamKeys.REWARD_COST.paramKey, Integer.valueOf(rewardData.optInt("cost", -1)).toString());
            }
            // optString gives an empty string when user_input is absent.
            params.setValue(EventParamKeys.REWARD_USER_INPUT.paramKey, redemption.optString("user_input"));
            params.setValue(EventParamKeys.REWARD_NAME.paramKey, pointName);
            
            ChannelPointData e = new ChannelPointData(pointName);
            e.setEventType("ON_TWITCH_CHANNEL_POINT_REDEEM_EVENT");
            e.setParams(params);
            EventBus2.getInstance().post(e);                         
            
        } catch (JSONException e1) {
            Logger.getInstance().logError("Twitch", "Received channel points redemption but could not parse the message.");
            Logger.getInstance().logError("Twitch", "Issue: " + e1.getMessage());
        } catch (Exception e1) {
            Logger.getInstance().logError("Twitch", "Received channel points redemption crash (exception).");
            Logger.getInstance().logError("Twitch", "Issue: " + e1.getMessage());
        } catch (Error er) {
            Logger.getInstance().logError("Twitch", "Received channel points redemption crash (error).");
            Logger.getInstance().logError("Twitch", "Issue: " + er.getMessage());
        }
    }

    /**
     * Reads data from the inner message. bits_used is required, and a message without it aborts
     * through the caught JSONException. user_name falls back to Anonymous when it is missing or
     * null, as in an anonymous cheer. chat_message and context update state only when present and
     * non-blank, so the last non-empty values stay in state across cheers without them, while the
     * event params always carry the current values, possibly empty.
     */
    private static void handleBits(JSONObject innerData) {

        try {
            String messageJson = innerData.getString("message");
            JSONObject jsonObj = new JSONObject(messageJson);
            JSONObject bits_data = jsonObj.getJSONObject("data");
              
            String displayName = bits_data.optString("user_name", "Anonymous");
            int bits_used = bits_data.getInt("bits_used");

            if(!bits_data.isNull("chat_message")) {
                String chatMessage = bits_data.optString("chat_message", "");
                if(!chatMessage.isBlank()) {
                    StateManager.getInstance().setValue(Channels.BITS_MESSAGE.id, chatMessage, false);
                }
            }
            
            if(!bits_data.isNull("context")) {
                String bitContext = bits_data.optString("context", "");
                if(!bitContext.isBlank()) {
                    StateManager.getInstance().setValue(Channels.BITS_CONTEXT.id, bitContext, false);
                }
            }
            
            StringStore params = new StringStore();
            params.setValue(EventParamKeys.BITS_USER.paramKey, displayName);
            params.setValue(EventParamKeys.BITS_USED.paramKey, Integer.valueOf(bits_used).toString());
            // total_bits_used defaults to the current bits_used: a cheer of 5 without a total
            // gives BITS_TOTAL "5".
            params.setValue(EventParamKeys.BITS_TOTAL.paramKey, Integer.valueOf(bits_data.optInt("total_bits_used", bits_used)).toString());
            params.setValue(EventParamKeys.BITS_MESSAGE.paramKey, bits_data.optString("chat_message", ""));
            params.setValue(EventParamKeys.BITS_CONTEXT.paramKey, bits_data.optString("context", ""));
            // is_anonymous is encoded as "1" or "0"; a missing value gives "0".
            params.setValue(EventParamKeys.BITS_ANONYMOUS.paramKey, bits_data.optBoolean("is_anonymous", false) ? "1" : "0");

  
            // State is written after params are built and before the event is posted, so the
            // amount is stored as the same decimal text as BITS_USED.
            StateManager.getInstance().setValue(Channels.BITS_USER.id, displayName, false);
            StateManager.getInstance().setValue(Channels.BITS_AMOUNT.id, Integer.valueOf(bits_used).toString(), false);
                        
            BitsEvent e = new BitsEvent(bits_used);
            e.setParams(params);
            e.setEventType("ON_TWITCH_BITS_EVENT");
            EventBus2.getInstance().post(e);
            
        } catch (JSONException e1) {
            Logger.getInstance().logError("Twitch", "Received channel points redemption but could not parse the message.");
            Logger.getInstance().logError("Twitch", "Issue: " + e1.getMessage());
        }
    }

    /**
     * Maps the moderation_action of a chat_moderator_actions message onto four chat-mode states
     * and their events. Each on action stores "On" and posts its event with true; each off action
     * stores "Off" and posts with false. clear and any other action change nothing. JSONException
     * is not caught here, so an unparsable message string propagates through dispatchTopic and
     * handleRawMessage. Every message that has a message key is also printed to standard error.
     */
    private static void handleModerationAction(JSONObject innerData) {
        
        if(innerData.has("message")) {
            String msgRaw = innerData.getString("message");
            JSONObject msg = new JSONObject(msgRaw);
            
            JSONObject data = msg.optJSONObject("data");
            if(data!=null) {
                switch(data.optString("moderation_action")) {
                    case "clear":
                        break;
                    case "slow":
                        StateManager.getInstance().setValue(EventParamKeys.SLOW_MODE.stateId, "On", false);
                        EventBus2.getInstance().post(new SlowModeChatEvent(true));
                        break;
                    case "slowoff":
                        StateManager.getInstance().setValue(EventParamKeys.SLOW_MODE.stateId, "Off", false);
                        EventBus2.getInstance().post(new SlowModeChatEvent(false));
                        break;
                    case "followers":
                        if(data.has("args")) {
                            JSONArray args = data.getJSONArray("args");
                            if(args!=null) {
                                if(args.length()>0) {
                                    String format = args.getString(0);
                                }
                            }
                        }
                        StateManager.getInstance().setValue(EventParamKeys.FOLLOWERS_MODE.stateId, "On", false);
                        EventBus2.getInstance().post(new FollowersModeEvent(true));
                        break;
                    case "followersoff":
                        StateManager.getInstance().setValue(EventParamKeys.FOLLOWERS_MODE.stateId, "Off", false);
                        EventBus2.getInstance().post(new FollowersModeEvent(false));
                        break;
                    case "r9kbeta":
                        StateManager.getInstance().setValue(EventParamKeys.R9K_MODE.stateId, "On", false);
                        EventBus2.getInstance().post(new R9kModeEvent(true));
                        break;
                    case "r9kbetaoff":
                        StateManager.getInstance().setValue(EventParamKeys.R9K_MODE.stateId, "Off", false);
                        EventBus2.getInstance().post(new R9kModeEvent(false));
                        break;
                    case "emoteonly":
                        StateManager.getInstance().setValue(EventParamKeys.EMOTE_ONLY_MODE.stateId, "On", false);
                        EventBus2.getInstance().post(new EmoteOnlyEvent(true));
                        break;
                    case "emoteonlyoff":
                        StateManager.getInstance().setValue(EventParamKeys.EMOTE_ONLY_MODE.stateId, "Off", false);
                        EventBus2.getInstance().post(new EmoteOnlyEvent(false));
                        break;
                }
            }
            System.err.println("MESSAGE: "+msg.toString());
        }    
    }
    
    /**
     * Turns a channel subscription payload into one NewSubscriberData event. The context picks the
     * subType code: sub 1, resub 2, subgift 3, anonsubgift 4, resubgift 5, anonresubgift 6. Any
     * other context gives -1 and leaves state unchanged, but the event is still posted. For sub
     * and resub the subscriber is also reported as the recipient. For anonymous gifts the gifter
     * display name is replaced by Anonymous in both state and params, while SUB_USER_NAME keeps
     * the login from the payload.
     */
    private static void handleSubscription(JSONObject innerData) {
        if(innerData.has("message")) {
            String msgRaw = innerData.getString("message");
            JSONObject msg = new JSONObject(msgRaw);
            
            // Determine all name variables depending on announcement or gift type.
            String display_name = msg.optString("display_name");
            String user_name = msg.optString("user_name");
            String recipient_display_name = msg.optString("recipient_display_name");
            String recipient_user_name = msg.optString("recipient_user_name");
            
            // Announcement or gifted? Gift contexts are subgift, resubgift, anonsubgift and anonresubgift.
            String context = msg.optString("context");
            // Sub plan
            String subPlanID = msg.optString("sub_plan");
            // The tier level stays 0 when sub_plan is missing or empty. Otherwise
            // TwitchApi.parseBitsTier converts the plan string, such as "1000" in the samples, and
            // the raw string is also passed on as SUB_PLAN.
            int subPlanLevel = 0;
            if(subPlanID!=null){
                if(!subPlanID.isEmpty()){
                    subPlanLevel = TwitchApi.parseBitsTier(subPlanID);
                }
            }
            
            // Sub type setting, -1 when the context is unknown.
            int subType = -1;
            // optString returns an empty string for a missing context, so the switch reaches
            // default instead of throwing.
            switch(context) {
                case "sub":
                        // announcement of a new sub.
                        subType = 1;
                        
                        // Update user input.
                        StateManager.getInstance().setValue(Channels.SUB_NAME.id, display_name, false);
                        StateManager.getInstance().setValue(Channels.SUB_FROM.id, display_name, false);
                        
                        // Self-subscriptions carry no recipient fields, so the subscriber is
                        // copied in and every non-gift sub has a recipient in the params.
                        recipient_display_name = display_name;
                        recipient_user_name = user_name;
                    break;
                case "resub":
                        // A renew sub announcement.
                        subType = 2;
                            
                        // Update user input.          
                        StateManager.getInstance().setValue(Channels.SUB_NAME.id, display_name, false);
                        StateManager.getInstance().setValue(Channels.SUB_FROM.id, display_name, false);
                        StateManager.getInstance().setValue(Channels.SUB_RENEW_NAME.id, display_name, false);
                    
                        recipient_display_name = display_name;
                        recipient_user_name = user_name;
                    break;
                case "subgift":
                    // Gifting a sub announcement.
                    subType = 3;
                    
                    // Update user input.   
                    StateManager.getInstance().setValue(Channels.SUB_NAME.id, recipient_display_name, false);
                    StateManager.getInstance().setValue(Channels.SUB_FROM.id, display_name, false);
                    break;
                case "resubgift":
                    // Returned/renewed gift of a sub announcement.
                    subType = 5;
                    
                    // Update user input.   
                    StateManager.getInstance().setValue(Channels.SUB_NAME.id, recipient_display_name, false);
                    StateManager.getInstance().setValue(Channels.SUB_FROM.id, display_name, false);
                    StateManager.getInstance().setValue(Channels.SUB_RENEW_NAME.id, recipient_display_name, false);
                    break;
                case "anonsubgift":
                    // Anonymous gifting a sub announcement.
                    subType = 4;
                    
                    // Update user input.
                    StateManager.getInstance().setValue(Channels.SUB_NAME.id, recipient_display_name, false);
                    StateManager.getInstance().setValue(Channels.SUB_FROM.id, "Anonymous", false);
                    display_name = "Anonymous";
                    break;
                case "anonresubgift":
                    // Anonymous returned/renewed gift of a sub announcement.
                    subType = 6;
                    
                    // Update user input.
                    StateManager.getInstance().setValue(Channels.SUB_NAME.id, recipient_display_name, false);
                    StateManager.getInstance().setValue(Channels.SUB_FROM.id, "Anonymous", false);
                    StateManager.getInstance().setValue(Channels.SUB_RENEW_NAME.id, recipient_display_name, false);
                    display_name = "Anonymous";
                    break;
                default:
                    // Unknown context.
            }
            
            //announcement or gift
            String custom_sub_message = "";
            // When sub_message is present it must be an object; its message may be empty, as in
            // the samples.
            if(msg.has("sub_message")) {
                JSONObject sub_message = msg.getJSONObject("sub_message");
                custom_sub_message = sub_message.optString("message");
            }
                     
            StringStore params = new StringStore();
            params.setValue(EventParamKeys.SUB_TYPE.paramKey, "" + subType);
            
            // display vs login name.
            params.setValue(EventParamKeys.SUB_DISPLAY_NAME.paramKey, display_name);
            params.setValue(EventParamKeys.SUB_USER_NAME.paramKey, user_name);
            params.setValue(EventParamKeys.SUB_RECIPIENT_DISPLAY_NAME.paramKey, recipient_display_name);
            params.setValue(EventParamKeys.SUB_RECIPIENT_USER_NAME.paramKey, recipient_user_name);
            
            // Missing month counters become -1. A subgift without cumulative_months yields
            // SUB_CUMULATIVE_MONTHS "-1", while a plain sub with months 0 yields SUB_MONTHS "0".
            params.setValue(EventParamKeys.SUB_MONTHS.paramKey, Integer.valueOf(msg.optInt("months", -1)).toString());
            params.setValue(EventParamKeys.SUB_MULTI_MONTH_DURATION.paramKey, Integer.valueOf(msg.optInt("multi_month_duration", -1)).toString());
            params.setValue(EventParamKeys.SUB_CUMULATIVE_MONTHS.paramKey, Integer.valueOf(msg.optInt("cumulative_months", -1)).toString());
            
            // Custom sub message
            params.setValue(EventParamKeys.SUB_MESSAGE.paramKey, custom_sub_message);
            
            // Is gifted? Yes or no.
            params.setValue(EventParamKeys.SUB_IS_GIFT.paramKey, context.contains("gift") ? "1" : "0");
            params.setValue(EventParamKeys.SUB_PLAN_NAME.paramKey, msg.optString("sub_plan_name"));
            params.setValue(EventParamKeys.SUB_PLAN.paramKey, subPlanID); // Sub tier type as string. 

            // The event carries the numeric subType and tier level directly, and every string
            // detail in params.
            NewSubscriberData e = new NewSubscriberData(subType, subPlanLevel);
            e.setEventType("ON_TWITCH_NEW_SUB_EVENT");
            e.setParams(params);
            EventBus2.getInstance().post(e);     
        }       
    }

    /**
     * Sends a message to the server.
     * @param message Message to be send.
     */
    public final void sendMessage(String message) {
        
        // A killed connection refuses every send, including timer pings that still fire, and logs
        // the refused text with this instance's id.
        if(this.killed){
            Logger.getInstance().logError("Twitch", "Cannot send PubSub message on this connection because it is killed (" + this.clientId + "): " + message);
            return;
        }
        
        // PING frames are kept out of the log so the periodic ping does not flood it.
        if(!message.contains("PING")) {
            Logger.getInstance().logInfo("Twitch", "Twitch PubSub sendMessage: " + message);
        }
        // Before onOpen or after shutdown the session is null, and the message is dropped without
        // error. sendText is asynchronous and its result is not checked, so this returns before
        // the frame is written and send failures are not reported here.
        if (this.session != null) {
            this.session.getAsyncRemote().sendText(message);
        }
    }

    /**
     * Stops this listener for good. It cancels the timers, closes and clears the session and sets
     * killed. It then posts PubSubClosedEvent unless the stop came from ERR_BADAUTH, and finally
     * leaves the bus so it no longer reacts to ghost-kill or debug events. It runs from onError,
     * onClose and the bad-auth branch. An IOException from close is ignored so the remaining steps
     * still run.
     */
    private void shutdown() {
        Logger.getInstance().logInfo("Twitch", "Relay Deck is shutting down PubSub listener...");

        this.timerPing.cancel();
        this.timerRetry.cancel();

        try {
            if (this.session != null) {
                this.session.close();
            }
        } catch (IOException e) {
        }

        this.session = null;
        this.killed = true;
        
        if(!this.invalidAuthCancelled) {
            EventBus2.getInstance().post(new PubSubClosedEvent());
        }
        
        try {
            EventBus2.getInstance().unregister(this);
        } catch(Exception e) {
            // Ignore if we failed to unregister.
        }
    }
    
    /**
     * Kill connection if other connection has been opened.
     * @param evt Message that triggers this call.
     */
    @Subscribe
    public final void onTwitchKillGhostClients(KillGhostEvent evt) {
        // Compares ids case-insensitively. Only a different id, such as a newer listener's id from
        // onOpen or -999 from RECONNECT, closes this connection. Unlike shutdown, this path
        // neither posts PubSubClosedEvent nor unregisters, so this instance stays on the bus.
        if(!evt.getClientId().equalsIgnoreCase(this.clientId)){
            Logger.getInstance().logInfo("Twitch", "Kill PubSub Ghost with id: "+this.clientId+", triggered from id: " + evt.getClientId());
            this.timerPing.cancel();
            this.timerRetry.cancel();
            try {
                if (this.session != null) {
                    this.session.close();
                }
            } catch (IOException e) {
            }
            this.session = null;
            this.killed = true; 
        } else {
            Logger.getInstance().logInfo("Twitch", "Not a PubSub Ghost with id: "+this.clientId+", triggered from id: " + evt.getClientId());
        }
    }
    
    /**
     * Processes a simulated incoming message when debug mode is on.
     * @param evt Message that triggers this call.
     */
    @Subscribe
    public final void onTwitchDebugSimulateEvent(DebugSimulateEvent evt) {
        // Simulated frames are handled only in debug mode, and they go straight to
        // handleRawMessage, bypassing the killed check in onMessage.
        if(Pref.getInstance().isDebugMode()){
            Logger.getInstance().logInfo("Twitch", "DEBUG Simulate incoming message: " + evt.getMessage());
            handleRawMessage(evt.getMessage());
        }
    }
}
