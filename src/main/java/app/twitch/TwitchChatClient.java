/*
 * Performs one chat action over a WebSocket. The constructor connects, onOpen logs in with the
 * stored token and channel name, and when the server's welcome reply arrives onMessage sends the
 * constructor's string verbatim as one raw line and closes. The closed flag gates everything: once
 * close, onClose or a rejected login sets it, send does nothing and onMessage stops after logging.
 */
package app.twitch;

import app.core.log.Logger;

import java.io.IOException;
import java.net.URI;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;

@ClientEndpoint
public final class TwitchChatClient {
   private Session session = null;
   private boolean closed = false;
   private String channel;
   /**
    * Once true, any further incoming message also triggers close.
    */
   private boolean joined = false;

   public TwitchChatClient(String channel) throws DeploymentException {
      this.channel = channel;

      try {
         ContainerProvider.getWebSocketContainer().connectToServer(this, new URI(TwitchEndpoints.chat()));
      } catch (DeploymentException e) {
         Logger.getInstance().logError("Twitch", "Connecting Twitch WebSocket: " + e.getMessage());
         throw e;
      } catch (Exception e) {
         Logger.getInstance().logError("Twitch", "Twitch WebSocket error: " + e.getMessage());
      }
   }

   @OnOpen
   public final void onOpen(Session session) {
      Logger.getInstance().logInfo("Twitch", "Twitch connected for action");
      this.session = session;
      this.closed = false;
      // PASS has to come before NICK for the IRC login; send keeps the token out of the log.
      this.send("PASS oauth:" + TwitchApi.getOAuthToken());
      this.send("NICK " + TwitchApi.getChannelName());
   }

   @OnClose
   public final void onClose(Session session, CloseReason closeReason) {
      Logger.getInstance().logInfo("Twitch", "Twitch closing after action");
      this.session = null;
      this.closed = true;
      this.close();
   }

   @OnMessage
   public final void onMessage(String message) {
      if (!message.contains("PING :")) {
         Logger.getInstance().logInfo("Twitch", "Twitch Chat message received: " + message);
      }

      // Closing here sets closed, so the check below returns before the welcome step can send
      // anything.
      if (message.contains("NOTICE * :Login authentication failed")) {
         TwitchApi.logError("Chat Authentication failed. Are you sure the credentials you filled in are correct? Please re-auth your Twitch account.");
         this.close();
      }

      if (this.joined) {
         System.out.println("Command send and feedback, ending socket...");
         this.close();
      }

      if (this.closed) {
         return;
      }

      // 376 ends the server's welcome, so the login is complete
      if (message.contains("tmi.twitch.tv 376")) {
         this.send(this.channel);
         this.joined = true;
         this.close();
      }
   }

   private void send(String msg) {
      if (this.closed) {
         return;
      }

      // Only the log line is masked; the full PASS line with the token is still sent below.
      if (msg.contains("PASS oauth")) {
         Logger.getInstance().logInfo("Twitch", "Twitch sendMessage: PASS oauth: --REMOVED_IN_LOGGING--");
      } else {
         if (msg.contains("PONG :")) {
            Logger.getInstance().logInfo("Twitch", "Twitch Chat PING PONG");
         } else {
            Logger.getInstance().logInfo("Twitch", "Twitch Chat send message: " + msg);
         }
      }

      if (this.session != null) {
         // Sent synchronously: close() follows right after the command line.
         try {
            this.session.getBasicRemote().sendText(msg);
         } catch (IOException e) {
            Logger.getInstance().logError("Twitch", "Twitch Chat send failed: " + e.getMessage());
         }
      }
   }

   /**
    * Can run repeatedly, also from onClose after the session is cleared. A null session is skipped
    * and an IOException on close is ignored, and either way the client ends closed.
    */
   private void close() {
      try {
         if (this.session != null) {
            this.session.close();
         }
      } catch (IOException ignored) {
      }

      this.session = null;
      this.closed = true;
   }
}
