package app.core.connection;

import app.core.device.DevicePlatform;
import app.core.device.connection.events.AuthenticatedEvent;
import app.core.device.events.SecurityCodeEvent;
import app.core.log.Logger;
import app.core.model3.FlaggedText;
import app.core.text.AppPaths;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.WindowUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * Thread for ONE single connection from the device to our server
 */
public final class SingleConnection extends Thread {

    /**
     * SSL socket (TCP/IP) for the connection
     */
    private SSLSocket socket;
    /**
     * Reader for this connection
     */
    private MessageReader reader;
    /**
     * Printwriter for this connection
     */
    private PrintWriter writer;
    /**
     * Listener
     */
    private ConnectionListener listener;
    /**
     * Running our connection engine?
     */
    private boolean running = true;
    /**
     * List of outgoing messages
     */
    private ArrayList<String> outgoing = new ArrayList<>();
    /**
     * List of outgoing messages (Lowest priority)
     */
    private ArrayList<String> lowPriorityOutgoing = new ArrayList<>();
    /**
     * Engine is sending a message
     */
    private AtomicBoolean sending = new AtomicBoolean(false);
    /**
     * State of this connection: 0 = not authenticated, 1 = authenticating, 3 = authenticated, 993 = handshake timeout
     */
    int state = 0;
    /**
     * Type of this connection, only 1 and 2 are accepted
     */
    private int connectionType = 1;
    /**
     * Timestamp when the handshake process starts
     */
    private long handshakeStartTime = 0;

    /**
     * Constructor
     *
     * @param socket    socket connection
     * @param listener  listener
     */
    public SingleConnection(SSLSocket socket, ConnectionListener listener) {
        // This name is shared by every connection thread, so threads of different devices can't be
        // told apart by name.
        super("SingleConnectionThread");
        this.listener = listener;

        this.socket = socket;
        try {
            // Autoflush is off, so every write path below must call flush itself or the line stays
            // buffered.
            writer = new PrintWriter(this.socket.getOutputStream(), false, StandardCharsets.UTF_8);

            // Handle incoming messages
            reader = new MessageReader(this.socket.getInputStream(), new ReaderListener() {
                @Override
                public void handleMessage(String message) {
                    // Until the state reaches 3, every incoming line is treated as a handshake
                    // attempt. A rejected device can therefore retry on the same socket.
                    if (state != 3) {
                        // Finish our handshake with the device
                        handleHandshake(message);
                    } else {
                        // Handle all other messages
                        listener.onMessage(message);

                    }
                }
            });
            // The reader starts before run(), so a reply can be handled while run() is still in
            // its initial pause.
            reader.start();

        } catch (Exception e) {
            // The failure is only logged; the constructor still returns, possibly without a writer
            // or reader.
            Logger.getInstance().logError("Connection", "Cannot create the incoming processing of the connection: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Send the discovery status back to the caller. So they know what the status of the server is
     */
    protected final void sendDiscoveryStatus() {
        // Sent with priority because normal messages are dropped until the connection is
        // authenticated.
        JSONObject response = new JSONObject();
        response.put("type", "discovered");

        // Next, build our data section for the message
        JSONObject data = new JSONObject();
        data.put("serverip", WindowUtil.getLocalIp());
        data.put("requiresSecurityCode", Pref.getInstance().isSecurityCodeRequired());
        response.put("data", data);

        // Send it to the other side
        send(response.toString(), true);
        Logger.getInstance().logInfo("MultipleConnection", "Send discovery present information");
    }

    /**
     * Engine that handles the life cycle of this connection
     */
    @Override
    public final void run() {

        // This pause comes before the handshake clock starts, so it does not count toward the 5
        // second timeout.
        WindowUtil.sleep(500L);

        Logger.getInstance().logInfo("MultipleConnection", "Starting handshake...");
        // The timestamp is set before entering state 1, so the timeout check below never compares
        // against the initial 0.
        handshakeStartTime = System.currentTimeMillis();
        setState(1);

        // First step in dance, request identification
        JSONObject response = new JSONObject();
        response.put("type", "requestAuth");
        // This must go out with priority; a normal send in state 1 would be silently dropped.
        send(response.toString(), true);

        // The loop ends only when close() clears running. It polls every 100 ms.
        while (running) {
            WindowUtil.sleep(100L);

            // Check if the handshake must be closed out effectively...
            if ((state == 1) && ((handshakeStartTime + 5 * 1000) < System.currentTimeMillis())) {
                // The timeout applies only while still in state 1. For example, a start at 10000
                // ms moves to 993 once the clock passes 15000 ms. A rejected connection (state 0)
                // or an authenticated one (state 3) never times out here.
                setState(993);
            }
        }
    }

    /**
     * Set the current state of this connection
     *
     * @param newState new state
     */
    private void setState(int newState) {
        // The listener hears only real changes. After close() the listener is null and changes
        // pass silently.
        if (state != newState) {
            state = newState;

            if (listener != null) {
                // Send to the engine
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Handle the handsake between our server and the device
     *
     * @param message string of received message
     */
    protected final void handleHandshake(String message) {
        JSONObject requestBody;

        // Try to convert message to a JSON Object
        try {
            requestBody = new JSONObject(message);
        } catch (Exception e) {
            Logger.getInstance().logError("Connection", "Cannot finish handshake.");
            // Malformed input gets no reply and leaves the state as is, so the 5 second timeout
            // still runs.
            return;
        }

        // Make sure its'a well formed message(at a minimum)
        if (requestBody.length() <= 0) {
            Logger.getInstance().logError("Connection", "Cannot finish handshake");
            return;
        }

        // Get the status from the handshake
        int versionCode = requestBody.optInt("versionCode", -1);
        if (versionCode < 0) {
            Logger.getInstance().logError("Connection", "Handshake failed...");
            // A missing versionCode reads as -1 and is ignored the same way, without a rejection
            // reply.
            return;
        }
        DevicePlatform platform = DevicePlatform.fromString(requestBody.optString("platform", "Unknown"));
        // An absent platform is looked up as "Unknown". Only a platform other than UNKNOWN
        // continues.
        if (platform == DevicePlatform.UNKNOWN) {
            Logger.getInstance().logError("Connection", "Handshake failed...");
            return;
        }

        String deviceName = requestBody.optString("deviceName", "??");
        String instanceName = requestBody.optString("instanceName", "??");
        String deviceIp = requestBody.optString("deviceIp", "??");
        // This is stored on the field even if the connection is rejected below. It defaults to 1
        // when absent.
        connectionType = requestBody.optInt("connectionType", 1);
        // Missing sizes fall back to 1000 x 667.
        int deviceWidth = requestBody.optInt("deviceWidth", 1000);
        int deviceHeight = requestBody.optInt("deviceHeight", 667);

        // Check if a primary device is already connected
        DeviceConnection device = LicenseManager.getInstance().getPrimaryDevice();
        // Only type 1 is compared with an existing primary device. From another IP it is rejected
        // with code 101002. From the same IP, the old connection is reset and this one continues.
        // Type 2 skips this check.
        if (device != null) {
            // Already something, next, see what's going on
            if (connectionType == 1) {

                // Since this is a regular connection, lets check if this one is coming from the same address or not
                if (!device.getDeviceIp().equalsIgnoreCase(deviceIp)) {

                    // Reject this connection
                    JSONObject responseBody = new JSONObject();
                    responseBody.put("type", "authenticationRejected");
                    responseBody.put("reason", "General Failure");
                    responseBody.put("code", 101002);

                    // Send it back across
                    send(responseBody.toString(), true);

                    // Back to 0 rather than 993, so the timeout stops, but the next incoming line
                    // is handled as a new handshake.
                    setState(0);
                    return;
                } else {
                    // Log we are forcing this now
                    device.resetConnection("Forcing new connection, closing old stale connection...");
                }
            }
        }
        // Any connectionType other than 1 or 2 is rejected with code 101001.
        if ((connectionType == 1) || (connectionType == 2)) {
            // Accepted connection type
        } else {
            // Reject this connection
            JSONObject responseBody = new JSONObject();
            responseBody.put("type", "authenticationRejected");
            responseBody.put("reason", "Main connection already present");
            responseBody.put("code", 101001);

            // Send it back across
            send(responseBody.toString(), true);

            setState(0);
            return;
        }

        // Next, check if Security code is required? If so, make sure we are allowed to connect based on sec code
        if (Pref.getInstance().isSecurityCodeRequired()) {
            // Without a default, an absent code reads as an empty string and is still passed to
            // the check.
            String deviceSecurityCode = requestBody.optString("deviceSecurityCode");
            if (AppPaths.isInvalidSecurityCode(deviceSecurityCode)) {
                // Notify that the security code of this device was not accepted
                EventBus2.getInstance().post(new SecurityCodeEvent(deviceSecurityCode, deviceName));

                // Reject this connection
                JSONObject responseBody = new JSONObject();
                responseBody.put("type", "authenticationRejected");
                responseBody.put("reason", "Security code not accepted");
                responseBody.put("code", 101003);

                // Send it back across
                send(responseBody.toString(), true);

                setState(0);
                return;
            }
        }

        // Read an optional deeplink in the message
        if (requestBody.has("deeplinkPage")) {
            // Only "/" and "%20" are rewritten; other escapes stay as sent. For example,
            // "docs/My%20Page" becomes "docs\My Page" where the separator is "\". This fires
            // before the connection is finally accepted.
            String deeplinkPage = requestBody.optString("deeplinkPage", "");
            if (!deeplinkPage.isBlank()) {

                // Make sure file / url formatting is correct, replace with the correct / or \, depending on platform
                deeplinkPage = deeplinkPage.replace("/", File.separator);
                String url = deeplinkPage.replace("%20", " ");

                // Notify back the deeplink encounter
                listener.onDeeplink(url);

            }
        }

        // --------------------------------------------
        // Notify the listener of the completed handshake
        if (listener != null) {
            // This fires before the message id check below, so it is also called for a type 2
            // connection that is then closed.
            listener.onHandshakeComplete(deviceName, instanceName, deviceIp, platform, versionCode, connectionType, deviceWidth, deviceHeight);
        }

        // While we are at it read the possible upgrades that this (secondary) user may or may not have
        if (requestBody.has("upgrades")) {
            JSONObject upgrades = requestBody.getJSONObject("upgrades");
            ArrayList<FlaggedText> upgradesList = new ArrayList<>();
            // All six ids are always listed. An id missing from "upgrades", or one that is not a
            // boolean, is reported as false.
            upgradesList.add(new FlaggedText("1", upgrades.optBoolean("1", false)));
            upgradesList.add(new FlaggedText("101", upgrades.optBoolean("101", false)));
            upgradesList.add(new FlaggedText("201", upgrades.optBoolean("201", false)));
            upgradesList.add(new FlaggedText("501", upgrades.optBoolean("501", false)));
            upgradesList.add(new FlaggedText("601", upgrades.optBoolean("601", false)));
            upgradesList.add(new FlaggedText("701", upgrades.optBoolean("701", false)));

            if (listener != null) {
                listener.onUpgradesReceived(upgradesList);
            }
        }

        // ---------------------------------------------
        // Connections of type 2 must carry a message id that matches one of the accepted patterns
        String msgId = requestBody.optString("msgId", "");
        // Type 1 always passes. Type 2 needs a non-blank msgId that passes one of the four
        // character position checks.
        boolean acceptConnection = true;

        if (connectionType == 2) {
            if (msgId != null && !msgId.isBlank()) {
                if ((msgId.charAt(1) == 'a' && msgId.charAt(26) == 'Y') || (msgId.charAt(1) == 'f' && msgId.charAt(23) == '8')
                        || (msgId.charAt(1) == '1' && msgId.charAt(33) == 'p') || (msgId.charAt(1) == 'i' && msgId.charAt(17) == 'D')) {
                    // Accepted
                } else {
                    acceptConnection = false;
                }
            } else {
                acceptConnection = false;
            }
        }

        // Not accepted, close the connection
        if (!acceptConnection) {
            try {
                // A refused type 2 connection gets no rejection message. The socket is closed and
                // the state is left unchanged.
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Lets send back the authenticated message finally
        setState(3);
        JSONObject responseBody = new JSONObject();
        responseBody.put("type", "authenticated");

        // Send it back across basically this is our handshake and the authentication confirmation...
        send(responseBody.toString(), false);

        // Also notify the event bus that a device got authenticated
        EventBus2.getInstance().post(new AuthenticatedEvent());

    }

    /**
     * Queue a message to the engine for sending out
     *
     * @param message message
     */
    public final void send(String message, boolean priority) {

        // Priority messages go to the front of the queue
        synchronized (outgoing) {
            if (priority) {
                // Priority messages are inserted at the front. While a send is in progress, A then
                // B queued with priority go out as B, then A.
                outgoing.add(0, message);
            } else {
                // Other messages are only queued once authenticated
                if (state == 3) {
                    outgoing.add(message);
                }
            }
        }

        // Send the queue items
        flushQueues();
    }

    /**
     * Write a line straight to the device, bypassing the queues and the authentication state.
     *
     * @param message message
     */
    public final void sendRaw(String message) {
        try {
            writer.println(message);
            writer.flush();
        } catch (Exception e) {
            Logger.getInstance().logError("MultipleConnection", "Try Sending Raw Message to device failed: " + e.getMessage());
        }
    }

    /**
     * Queue a low priority message, only once authenticated
     *
     * @param message message
     */
    public final void sendLowPriority(String message) {

        // Add low priority message to our list
        if (state == 3) {
            // Both lists are guarded by the outgoing lock, the same lock takeFirst uses. Low
            // priority messages sent before authentication are dropped.
            synchronized (outgoing) {
                lowPriorityOutgoing.add(message);
            }
        }

        // Send the queue items
        flushQueues();
    }

    /**
     * Empty out the two queues (normal and low prio)
     */
    private void flushQueues() {
        // Only the thread that wins the flag writes. Others return at once and leave the draining
        // to it. Each pass sends one message and releases the flag. The normal queue is fully
        // drained before any low priority message goes out.
        while (sending.compareAndSet(false, true)) {
            if (outgoing.size() > 0) {
                // Send out the message
                String message = takeFirst(outgoing);
                if (message != null) {
                    try {
                        writer.println(message);

                        // If this message is loading a page, lets notify our parent to see if other clients also need to be loaded with this page
                        // This is hardcoded to our command type here
                        if (message.contains("\"type\":\"loadPage\"")) {
                            if (listener != null) {
                                listener.onPageLoaded();
                            }
                        }

                        writer.flush();
                    } catch (Exception e) {
                        Logger.getInstance().logError("MultipleConnection", "Try Sending Message to device failed: " + e.getMessage());
                    }
                }
                sending.set(false);
            } else {
                // See if we have a non priority message that we can send out
                if (lowPriorityOutgoing.size() > 0) {

                    String message = takeFirst(lowPriorityOutgoing);
                    if (message != null) {
                        try {
                            writer.println(message);
                            writer.flush();
                        } catch (Exception e) {
                            Logger.getInstance().logError("MultipleConnection", "Try Sending Low Prio Message to device failed: " + e.getMessage());
                        }
                    }
                    sending.set(false);
                } else {
                    sending.set(false);
                    // Check to see if more messages are on the way are not. If not. Get out of the loop.
                    if (!((outgoing.size() > 0) || (lowPriorityOutgoing.size() > 0))) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Take the first message of a queue, or null when it is empty
     */
    private String takeFirst(ArrayList<String> list) {
        // One shared lock for both lists keeps this consistent with send and sendLowPriority.
        synchronized (outgoing) {
            return list.isEmpty() ? null : list.remove(0);
        }
    }

    /**
     * Close this connection
     */
    public final void close() {
        // Close all our things please, we are done
        listener = null;

        // The listener is cleared first, so the state changes handled by setState report nothing
        // from here on.
        reader.stopReading();

        try {
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stop this thread
        running = false;
    }

}
