/*
 * Wraps the Twitch Helix REST API and the app's Twitch integration behind static methods that read
 * the access token and user id from Pref on every call. Private request helpers send authenticated
 * GET, POST, PUT, PATCH and DELETE calls and return the raw response body. Public methods use them
 * to edit the channel, moderate chat, change chat settings, create clips and markers, and look up
 * users, mostly returning that body text. A nested bus listener forwards Twitch events to the
 * trigger dispatcher and restarts PubSub after a close or a reconnect request, while
 * startIntegration starts PubSub, the counter poller and the chat client once credentials exist.
 * registerMenus builds the dynamic-text and event-state categories, whose chat placeholders read a
 * five-entry list of recent chat messages.
 */
package app.twitch;

import app.core.actions.ActionCategory;
import app.core.actions.ActionFactory;
import app.core.actions.ActionManager;
import app.core.actions.DynamicTextBuilder;
import app.core.actions.StateTextFormatter;
import app.core.dialogs.AlertDialogs;
import app.core.log.Logger;
import app.core.notification.NotificationCenter;
import app.core.notification.PluginHub;
import app.core.state.Channels;
import app.core.state.LocalStateRegistry;
import app.core.state.StateManager;
import app.core.text.AppPaths;
import app.core.text.TriggerDispatcher;
import app.core.utilities.Pref;
import app.events2.EventBus2;
import app.events2.Notification;
import app.frames.Messages;
import app.integration.twitch.event.ReconnectEvent;
import app.integration.twitch.event.TwitchEventOption;
import app.integrations.twitch.events.DebugSimulateEvent;
import app.integrations.twitch.events.PubSubClosedEvent;

import com.google.common.eventbus.Subscribe;
import com.google.common.net.UrlEscapers;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import java.net.HttpURLConnection;
import javax.websocket.DeploymentException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one token, one recent-message list and one poller
 * flag for the whole process.
 */
public final class TwitchApi {

  /**
   * Holds the recent chat messages, newest at index 0. addChatMessage caps it at five entries, and
   * the chat placeholder formatters built in registerMenus read it through getChatMessage.
   */
  private static ArrayList<ChatMessage> recentChatMessages = new ArrayList<ChatMessage>();
  /**
   * Seeded from the persisted Pref flag when the class loads. markInitialized sets it to true and
   * writes the flag back to Pref once; nothing in this class sets it back to false.
   */
  private static AtomicBoolean initialized = new AtomicBoolean(Pref.getInstance().isTwitchInitialized());

  static {
    // Runs once, when the class is first initialized, so the listener is subscribed on the first
    // use of TwitchApi, for example a call to startIntegration. Events posted before that point
    // never reach it.
    EventBus2.getInstance().register(new TwitchBusListener());
  }

  /**
   * Hands every Twitch trigger message (chat, raid, host, gift bomb, PubSub events) to the event
   * blocks, and starts a new PubSub listener after a closed one (PubSubClosedEvent, not sent after
   * a bad-auth answer) or a server RECONNECT request. One close often brings both events, so the
   * restarts of one 5 s window are merged into one.
   */
  private static final class TwitchBusListener {
    /**
     * True from the first restart request until the delayed task starts running. While it is true,
     * further close or reconnect events are ignored, which merges a burst of them into one
     * restart.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * Passing true makes the timer thread a daemon, so a pending restart does not keep the JVM
     * alive at exit. Its single thread runs the restart tasks one after another.
     */
    private final Timer timer = new Timer("twitch-pubsub-restart", true);

    @Subscribe
    public void onTwitchEvent(TwitchEventOption event) {
      // Every TwitchEventOption is handed on unchanged; deciding which trigger blocks react is
      // left entirely to TriggerDispatcher.
      TriggerDispatcher.dispatch(event);
    }

    @Subscribe
    public void onPubSubClosed(PubSubClosedEvent event) {
      // A closed PubSub socket and a server RECONNECT request both go through the same debounced
      // schedule, so they cannot start two listeners.
      schedule();
    }

    @Subscribe
    public void onReconnect(ReconnectEvent event) {
      schedule();
    }

    private void schedule() {
      // Only the caller that flips the flag from false to true schedules a task. For example, a
      // close at 0 s and a reconnect at 1 s: the first schedules a run at 5 s, the second sees
      // true and returns, and one listener starts at 5 s.
      if (!pending.compareAndSet(false, true)) {
        return;
      }
      // The 5000 ms delay is both the merge window and a pause before reconnecting to the server.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // The flag is cleared before the checks and the start, so a close that arrives while
          // startPubSub is running schedules a fresh restart instead of being swallowed.
          pending.set(false);
          // hasValidCredentials already returns true once the account is marked initialized, so
          // the user id check here is what stops a restart when no Twitch user is stored.
          if (hasValidCredentials() && !Pref.getInstance().getTwitchUserId().trim().isEmpty()) {
            startPubSub();
            // After a first link the counters start here, as startIntegration did not run them.
            startViewerCountPoller();
          }
        }
      }, 5000);
    }
  }

  /**
   * Builds the authorization page address for the implicit flow (response_type=token), which
   * returns the access token directly instead of a code. The scopes are space-separated and are
   * not escaped here. The calls below can only succeed when the token was granted the scopes they
   * use, so removing one from this list breaks the methods that depend on it.
   */
  public static String getAuthUrl() {
    return TwitchEndpoints.authPage() + "?client_id=YOUR_TWITCH_CLIENT_ID&redirect_uri=https://www.callback-host.example/twitchcallback/index.php&response_type=token&scope=chat:edit chat:read clips:edit user:edit:broadcast channel:moderate channel:edit:commercial channel:manage:broadcast channel:manage:videos channel:manage:vips channel:manage:raids channel:manage:moderators channel:read:subscriptions moderator:manage:announcements moderator:manage:shoutouts moderator:manage:shield_mode channel:read:redemptions moderator:manage:chat_messages moderator:manage:chat_settings moderator:manage:announcements moderator:manage:banned_users moderator:manage:shoutouts moderator:manage:shield_mode moderator:read:chatters moderation:read user:manage:whispers whispers:read bits:read";
  }

  /**
   * Posts an unread notification telling the user that Twitch authentication failed. It carries a
   * single action that offers a way to the settings.
   */
  public static void showAuthFailedNotification() {
    Date now = new Date();
    Notification n = new Notification();
    // Date.getDay returns the weekday from 0 (Sunday) to 6, so the id only changes between
    // weekdays. For example, failures on any Wednesday all get the suffix 3, and a failure a week
    // later reuses that id.
    n.setId("TWITCH_AUTH_FAILED_" + now.getDay());
    n.setTitle(Messages.getString("Twitch.authentication_failed_title"));
    n.setMessage(Messages.getString("Twitch.authentication_failed_body"));
    n.setDateCreated(now);
    n.setLevel(2);
    n.setRead(false);
    n.setPinnedToTop(false);

    // The notification's only action. It is built with id "1", while the scope-missing
    // notification uses id "2" with the same label and type.
    var openPreferences = new PluginHub()
        .withId("1")
        .withLabel(Messages.getString("Twitch.notification_option_go_to_settings"))
        .withType(21)
        .build();
    n.addAction(openPreferences);
    NotificationCenter.getInstance().post(n);
  }

  /**
   * Same structure as showAuthFailedNotification, with a different id prefix, different texts and
   * action id "2". Its id is also keyed on the weekday, so it repeats at most once per weekday
   * value.
   */
  public static void showScopeMissingNotification() {
    Date now = new Date();
    Notification n = new Notification();
    n.setId("TWITCH_SCOPE_MISSING_" + now.getDay());
    n.setTitle(Messages.getString("Twitch.scope_missing_title"));
    n.setMessage(Messages.getString("Twitch.scope_missing_body"));
    n.setDateCreated(now);
    n.setLevel(2);
    n.setRead(false);
    n.setPinnedToTop(false);

    var openPreferences = new PluginHub()
        .withId("2")
        .withLabel(Messages.getString("Twitch.notification_option_go_to_settings"))
        .withType(21)
        .build();
    n.addAction(openPreferences);
    NotificationCenter.getInstance().post(n);
  }

  /**
   * Sends an authenticated GET and returns the body, or "" when the request fails. With escapeUrl
   * true, Guava's fragment escaper encodes spaces and other unsafe characters but keeps ?, & and
   * =, so "name=Just Chatting" becomes "name=Just%20Chatting". Callers whose URL is already
   * encoded pass false, because the escaper would also encode the % signs and turn "%26" into
   * "%2526".
   */
  private static String httpGet(String url, boolean escapeUrl) {
    String escaped = escapeUrl ? UrlEscapers.urlFragmentEscaper().escape(url) : url;
    try {

      // A new client is created for every call. Neither the client nor the request sets a timeout,
      // so send waits until the server answers or the connection fails.
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(new URI(escaped))
          .GET()
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      // The status code is not examined. A 401 or 404 reply's JSON error body is returned exactly
      // like a success body, so callers must inspect the JSON to tell them apart.
      HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
      return response.body();
    } catch (java.io.IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (io): " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (ie): " + ex.getMessage());
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (use): " + ex.getMessage());
      ex.printStackTrace();
    }
    // Reached only after one of the three caught failures; callers treat a blank result as no
    // data.
    return "";
  }

  /**
   * Sends an authenticated POST and returns the body, or "" on failure. The URL is always
   * fragment-escaped, so callers must pass it unencoded. Status handling and the missing timeouts
   * are the same as in httpGet.
   */
  private static String httpPost(String url, String body) {
    String escaped = UrlEscapers.urlFragmentEscaper().escape(url);
    try {
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(new URI(escaped))
          .POST(body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
      return response.body();
    } catch (java.io.IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (io): " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (ie): " + ex.getMessage());
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API GET failed (use): " + ex.getMessage());
      ex.printStackTrace();
    }
    return "";
  }

  /**
   * Sends an authenticated PUT with a JSON body; setShieldMode is its only caller. The body must
   * not be null, because BodyPublishers.ofString rejects null with a NullPointerException that
   * none of the catches handle.
   */
  private static String httpPut(String url, String body) {
    String escaped = UrlEscapers.urlFragmentEscaper().escape(url);
    try {
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(new URI(escaped))
          .PUT(BodyPublishers.ofString(body))
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
      return response.body();
    } catch (java.io.IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PUT failed (io): " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PUT failed (ie): " + ex.getMessage());
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PUT failed (use): " + ex.getMessage());
      ex.printStackTrace();
    }
    return "";
  }

  /**
   * Sends an authenticated PATCH, used for the chat-settings changes. The JDK request builder has
   * no PATCH shortcut, so the verb is set by name through method. As in httpPut, the body must not
   * be null.
   */
  private static String httpPatch(String url, String body) {
    String escaped = UrlEscapers.urlFragmentEscaper().escape(url);
    try {
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(new URI(escaped))
          .method("PATCH", (BodyPublishers.ofString(body)))
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
      return response.body();
    } catch (java.io.IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PATCH failed (io): " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PATCH failed (ie): " + ex.getMessage());
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API PATCH failed (use): " + ex.getMessage());
      ex.printStackTrace();
    }
    return "";
  }

  /**
   * Sends an authenticated DELETE. A null body becomes no body, which every caller here uses,
   * since the targets are named in the query string.
   */
  private static String httpDelete(String url, String body) {
    String escaped = UrlEscapers.urlFragmentEscaper().escape(url);
    try {
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(new URI(escaped))
          .method("DELETE", (body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)))
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
      return response.body();
    } catch (java.io.IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API DELETE failed (io): " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API DELETE failed (ie): " + ex.getMessage());
      ex.printStackTrace();
    } catch (URISyntaxException ex) {
      Logger.getInstance().logError("Twitch", "Twitch API DELETE failed (use): " + ex.getMessage());
      ex.printStackTrace();
    }
    return "";
  }


  /**
   * Uses HttpURLConnection with one-second connect and read timeouts, unlike the HttpClient
   * helpers. With no query, /users describes the user who owns the token, and
   * fetchAndStoreUserInfo relies on that to learn its own id. Each body line is re-joined with a
   * trailing newline.
   */
  private static String fetchUsers() {
      try {
          String url = TwitchEndpoints.helix() + "/users";
          HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
          con.setRequestMethod("GET");
          con.setRequestProperty("Content-length", "0");
          con.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
          con.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
          con.setUseCaches(false);
          con.setAllowUserInteraction(false);
          con.setConnectTimeout(1000);
          con.setReadTimeout(1000);

          con.connect();
          // Only 200 and 201 return a body. Any other status leaves the switch and ends in the ""
          // below.
          switch(con.getResponseCode()) {
              case 200:
              case 201:
                  BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                  StringBuilder sb = new StringBuilder();
                  String line;
                  while((line = br.readLine()) != null) {
                      sb.append(line + "\n");
                  }

                  br.close();
                  return sb.toString();
          } 
      } 
      catch (Exception ex) {}
      return "";
  } 

  /**
   * Returns the raw JSON of the follows query aimed at the stored user id, or "" on any non-2xx
   * status or exception. Request setup and reading work as in fetchUsers.
   */
  public static String fetchFollowers(){
    try {
      String url = TwitchEndpoints.helix() + "/users/follows?to_id=" + Pref.getInstance().getTwitchUserId();
      HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
      con.setRequestMethod("GET");
      con.setRequestProperty("Content-length", "0");
      con.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
      con.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
      con.setUseCaches(false);
      con.setAllowUserInteraction(false);
      con.setConnectTimeout(1000);
      con.setReadTimeout(1000);

      con.connect();
      switch(con.getResponseCode()) {
        case 200:
        case 201:
          BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
          StringBuilder sb = new StringBuilder();
          String line;
          while((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }

          br.close();
          return sb.toString();
      } 
    } 
    catch (Exception ex) {}
    return "";
  }

  /**
   * Returns the raw subscriptions JSON for the stored broadcaster id, or "" on any non-2xx status
   * or exception, using the same one-second timeouts as fetchUsers.
   */
  public static String fetchSubscriptions(){
    try {
        String url = TwitchEndpoints.helix() + "/subscriptions?broadcaster_id=" + Pref.getInstance().getTwitchUserId();
        HttpURLConnection con = (HttpURLConnection)(new URL(url)).openConnection();
        con.setRequestMethod("GET");
        con.setRequestProperty("Content-length", "0");
        con.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
        con.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
        con.setUseCaches(false);
        con.setAllowUserInteraction(false);
        con.setConnectTimeout(1000);
        con.setReadTimeout(1000);

        con.connect();
        switch(con.getResponseCode()) {
            case 200:
            case 201:
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }

                br.close();
                return sb.toString();
        } 
    } 
    catch (Exception ex) {}
    return "";
  }

  /**
   * getBroadcasterId and getModeratorId both return the stored user id, so every moderation call
   * below acts as the broadcaster moderating their own channel.
   */
  public static String getBroadcasterId(){
    return Pref.getInstance().getTwitchUserId(); 
  }

  public static String getModeratorId(){
    return Pref.getInstance().getTwitchUserId();
  }

  public static String getAccessToken(){
    return Pref.getInstance().getTwitchAccessToken(); 
  }

  public static String getOAuthToken(){
    // replace removes every occurrence of the text, not only a leading one, so "oauth:abc" becomes
    // "abc".
    return Pref.getInstance().getTwitchOAuthToken().replace("oauth:", ""); // strips the "oauth:" prefix
  }

  public static String getChannelName(){
    return Pref.getInstance().getTwitchChannelName();
  }

  /**
   * Creates a stream marker with the given description on the stored user's stream and only logs
   * the result. A null name is sent as the text "null" because of String.valueOf.
   */
  public static void createStreamMarker(String name) {
    try {
      URL url = new URL(TwitchEndpoints.helix() + "/streams/markers");

      HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();

      // add request header
      httpClient.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
      httpClient.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");

      // Send post request 
      httpClient.setDoOutput(true);
      httpClient.setRequestMethod("POST");
      httpClient.setRequestProperty("Content-Type", "application/json");
      // JSONObject builds the body, so quotes or backslashes in the description are escaped
      // properly.
      String data = new JSONObject()
          .put("user_id", String.valueOf(Pref.getInstance().getTwitchUserId()))
          .put("description", String.valueOf(name))
          .toString();

      // getOutputStream already opens the connection, and closing the stream here finishes sending
      // the body. The connect call that follows therefore does nothing more.
      try (DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream())) {
        wr.write(data.getBytes(StandardCharsets.UTF_8));
      }


      httpClient.connect();

      // Only 200/201 and 400/401/404 are handled. Any other status ends the method with nothing
      // logged.
      switch (httpClient.getResponseCode()) {
        case 200:
        case 201:
          BufferedReader br = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          System.out.println(sb.toString());
          try {
            // The marker fields are logged from the first element of data. If the body cannot be
            // parsed, the request still counts as a success, because the status was already 2xx.
            JSONArray jobj = (new JSONObject(sb.toString())).getJSONArray("data");
            if (jobj!=null) {
              JSONObject o = jobj.optJSONObject(0);
              if (o!=null) {
                String markerId = o.optString("id");
                String createdAt = o.optString("created_at");
                String positionSeconds = o.optString("position_seconds");
                String descr = o.optString("description");
                Logger.getInstance().logInfo("Twitch", "Set Marker success at "+positionSeconds+" seconds with description '"+descr+"' (id="+markerId+")");
              } else {
                Logger.getInstance().logInfo("Twitch", "Set Marker success (1)! " + sb.toString());
              }
            } else {
              Logger.getInstance().logInfo("Twitch", "Set Marker success (2)! " + sb.toString());
            }
          } catch (Exception ex) {
            Logger.getInstance().logInfo("Twitch", "Set Marker success! ");
          }
          break;
        case 400:
        case 401:
        case 404:
          br = new BufferedReader(new InputStreamReader(httpClient.getErrorStream()));
          sb = new StringBuilder();
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          System.out.println(sb.toString());
          Logger.getInstance().logError("Twitch", "Set Marker failed! " + sb.toString());
          // getResponseCode returns the cached status here. Only a 401 opens a dialog, which shows
          // Twitch's own message field.
          if (httpClient.getResponseCode()==401) {
            try {
              JSONObject jobj = new JSONObject(sb.toString());
              AlertDialogs.show("Twitch Error", "Could not set a Stream Marker. No access: " + jobj.getString("message"));
            } catch (Exception ex) {
            }
          }
          break;
      }

    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the raw streams JSON for the stored user id. The 400/401/404 error bodies are returned
   * the same way as a success body, and every other status or failure returns the text "no
   * value...", so callers need to recognise all three cases.
   */
  public static String getStreamInfo() {
    try {
      URL url = new URL(TwitchEndpoints.helix() + "/streams?user_id=" + Pref.getInstance().getTwitchUserId());
      HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
      httpClient.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
      httpClient.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");

      httpClient.setDoOutput(true);
      httpClient.setRequestMethod("GET");

      httpClient.connect();
      switch (httpClient.getResponseCode()) {
        case 200:
        case 201:
          BufferedReader br = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          return sb.toString();

        case 400:
        case 401:
        case 404:
          br = new BufferedReader(new InputStreamReader(httpClient.getErrorStream()));
          sb = new StringBuilder();
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          return sb.toString();
      }

    } catch (UnknownHostException ex) {
      Logger.getInstance().logError("Twitch", "Retrieving the viewer counts failed (Host issue): " + ex.getMessage());
      return "no value...";
    } catch (MalformedURLException ex) {
      Logger.getInstance().logError("Twitch", "Retrieving the viewer counts failed (malformed url): " + ex.getMessage());
      ex.printStackTrace();
      return "no value...";
    } catch (IOException ex) {
      Logger.getInstance().logError("Twitch", "Retrieving the viewer counts failed (io issue): " + ex.getMessage());
      ex.printStackTrace();
      return "no value...";
    }
    return "no value...";
  }

  /**
   * Looks up a category id by name, then patches the channel with it. When no game matches, gameId
   * stays "" and the PATCH is still sent with an empty game_id.
   */
  public static void setGameCategory(String gameCategoryName){
    String gameId = "";
    String url = TwitchEndpoints.helix() + "/games?name=" + gameCategoryName;
    // The name is encoded here, and any & is then turned into %26 so it stays part of the name
    // value. For example, "Tom & Jerry" becomes "Tom%20&%20Jerry" and then "Tom%20%26%20Jerry".
    // false is passed so httpGet does not encode the % signs a second time.
    String apiResult = httpGet(UrlEscapers.urlFragmentEscaper().escape(url).replace("&", "%26"), false);
    // If httpGet returned "" because the request failed, the org.json constructor throws a
    // JSONException. That exception is not caught here, so it reaches the caller.
    JSONObject gameObj = new JSONObject(apiResult);
    if(gameObj.has("data")){
      JSONArray data = gameObj.getJSONArray("data");
      if(data.length()>0){
        JSONObject game = data.getJSONObject(0);
        if(game.has("id")){
          gameId = game.getString("id");
        }
      }else{
        Logger.getInstance().logError("Twitch", "The name of the category (or game) you provided is not known within Twitch. No results were found.");
      }
    }
    // The id is joined into the body by plain concatenation, without JSON escaping, exactly as
    // Twitch returned it.
    String s = "{\"game_id\":\""+gameId+"\"}";
    patchChannel(s);
  }

  public static void setChannelTitle(String title){
    // JSONObject escapes the title, so quotes in it are allowed; a null title is sent as the text
    // "null".
    String s = new JSONObject().put("title", String.valueOf(title)).toString();
    patchChannel(s);
  }

  /**
   * Sends a PATCH to /channels for the stored broadcaster with the given JSON body, and only logs
   * the result. URI.create throws an unchecked IllegalArgumentException on an invalid URI, which
   * none of these catches handle.
   */
  private static void patchChannel(String s){
    try {
      String url = TwitchEndpoints.helix() + "/channels?broadcaster_id=" + Pref.getInstance().getTwitchUserId();
      HttpClient client = HttpClient.newHttpClient();
      HttpRequest request = HttpRequest.newBuilder()
          .uri(URI.create(url))
          .method("PATCH", (BodyPublishers.ofString(s)))
          .header("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken())
          .header("Client-ID", "YOUR_TWITCH_CLIENT_ID")
          .header("Content-Type", "application/json")
          .build();
      HttpResponse<String> response;
      response = client.send(request, HttpResponse.BodyHandlers.ofString());
      // 204 No Content counts as success together with 200 and 201. The listed 4xx codes log
      // FAILED and anything else logs UNSUCCESSFULL; the caller is never told which happened.
      switch (response.statusCode()) {
        case 200:
        case 201:
        case 204:
          Logger.getInstance().logInfo("Twitch", "Twitch changing channel info result ("+response.statusCode()+"):  " + "SUCCESS");
          break;
        case 400:
        case 401:
        case 404:
        case 410:
        case 422:
          Logger.getInstance().logInfo("Twitch", "Twitch changing channel info result ("+response.statusCode()+"):  " + "FAILED");
          break;
        default:
          Logger.getInstance().logInfo("Twitch", "Twitch changing channel info result ("+response.statusCode()+"):  " + "UNSUCCESSFULL");
      }
    } catch (MalformedURLException ex) {
      Logger.getInstance().logError("Twitch", "Twitch changing channel info Malformed URL: " + ex.getMessage());
    } catch (IOException ex) {
      Logger.getInstance().logError("Twitch", "Twitch changing channel info Exception: " + ex.getMessage());
    } catch (InterruptedException ex) {
      Logger.getInstance().logError("Twitch", "Twitch changing channel interrupt Exception: " + ex.getMessage());
      ex.printStackTrace();
    }

  }

  /**
   * Queries the same endpoint as getStreamInfo but through httpGet, so a failure yields "" instead
   * of "no value..." and an error body comes back like any other body.
   */
  public static String getStreamStatus(){
    return httpGet(TwitchEndpoints.helix() + "/streams?user_id="+Pref.getInstance().getTwitchUserId(), true);
  }

  public static String getChannelInfo(){
    return httpGet(TwitchEndpoints.helix() + "/channels?broadcaster_id="+Pref.getInstance().getTwitchUserId(), true);
  }

  /**
   * Starts an ad break for the stored broadcaster. length goes into the JSON as a number, and the
   * reply is only printed to standard error.
   */
  public static void startCommercial(int length) {
    JSONObject obj = new JSONObject();
    obj.put("broadcaster_id", Pref.getInstance().getTwitchUserId());
    obj.put("length", length);
    String result = httpPost(TwitchEndpoints.helix() + "/channels/commercial", obj.toString());
    System.err.println("Starting ad response: " + result);
  }

  /**
   * Asks Twitch to create a clip of the stored broadcaster's stream. On a 202 reply it stores the
   * clip link in the LAST_CLIP_URL state, which the hidden $twitch_last_clip_url item reads.
   */
  public static void createClip() {
    try {
      URL url = new URL(TwitchEndpoints.helix() + "/clips");
      HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();
      httpClient.setRequestProperty("Authorization", "Bearer " + Pref.getInstance().getTwitchAccessToken());
      httpClient.setRequestProperty("Client-ID", "YOUR_TWITCH_CLIENT_ID");
      httpClient.setDoOutput(true);
      httpClient.setRequestMethod("POST");
      httpClient.setRequestProperty("Content-Type", "application/json");
      String data = "{\"broadcaster_id\":\"" + Pref.getInstance().getTwitchUserId() + "\"}";
      try (DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream())) {
        wr.write(data.getBytes(StandardCharsets.UTF_8));
      }
      httpClient.connect();
      switch (httpClient.getResponseCode()) {
        case 200:
        case 201:
          BufferedReader br = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          Logger.getInstance().logInfo("Twitch", "Twitch Create Clip: Success - "+sb.toString());
          break;

        // 202 Accepted is the reply handled as a created clip. The first element of data supplies
        // id and edit_url, and "/edit" is removed before the link is stored, so
        // ".../SomeClip/edit" becomes ".../SomeClip".
        case 202:
          br = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));
          sb = new StringBuilder();
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          Logger.getInstance().logInfo("Twitch", "Twitch Create Clip: 202 - "+sb.toString());
          // A body that is not valid JSON, or a clip without id or edit_url, throws a
          // JSONException here. The IOException catches below do not handle it, so it reaches the
          // caller.
          JSONObject result = new JSONObject(sb.toString());
          JSONArray clips;
          if (result.has("data") && (clips = result.getJSONArray("data")).length() > 0) {
            JSONObject clip = clips.getJSONObject(0);
            Logger.getInstance().logInfo("Twitch", "Twitch Clip ID: " + clip.getString("id"));
            Logger.getInstance().logInfo("Twitch", "Twitch Clip edit url: " + clip.getString("edit_url"));
            StateManager.getInstance().setState(Channels.LAST_CLIP_URL.id, clip.getString("edit_url").replace("/edit", ""), false);
          }
          break;

        case 400:
        case 401:
        case 404:
          br = new BufferedReader(new InputStreamReader(httpClient.getErrorStream()));
          sb = new StringBuilder();
          while ((line = br.readLine()) != null) {
            sb.append(line + "\n");
          }
          br.close();
          System.out.println(sb.toString());
          // As in createStreamMarker, only a 401 shows a dialog; all three error codes are logged
          // with their body.
          if (httpClient.getResponseCode()==401) {
            try {
              JSONObject jobj = new JSONObject(sb.toString());
              AlertDialogs.show("Twitch Error", "Could not create a Twitch Clip. No access: " + jobj.getString("message"));
            } catch (Exception ex) {
            }
          }
          Logger.getInstance().logError("Twitch", "Twitch Create Clip error code: " + httpClient.getResponseCode() + " - "+sb.toString());
          break;
      }

    } catch (MalformedURLException ex) {
      ex.printStackTrace();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds a PubSub LISTEN frame with a fresh nonce and the access token. It reads exactly indexes
   * 0 to 6: an array with more entries has the extra entries ignored, and one with fewer than
   * seven throws ArrayIndexOutOfBoundsException.
   */
  public static JSONObject buildListenMessage(final String[] topics) {
    JSONObject command = new JSONObject();
    command.put("type", "LISTEN");
    command.put("nonce", AppPaths.createNonce());
    JSONObject data = new JSONObject();
    JSONArray topicsArray = new JSONArray();
    for (int i = 0; i < 7; i++) {
      topicsArray.put(topics[i]);
    }
    data.put("topics", topicsArray);
    data.put("auth_token", Pref.getInstance().getTwitchAccessToken());
    command.put("data", data);
    return command;
  }

  /** The PubSub keep-alive frame; Twitch answers it with a PONG. */
  public static String buildPingMessage() {
    // Built with JSONObject, so the frame is exactly {"type":"PING"}.
    return new JSONObject().put("type", "PING").toString();
  }

  /**
   * Starts the integration only when both the access token and the user id are non-blank after
   * trimming. Otherwise it just logs. The ChatClient returned by startChatListener is not kept
   * here.
   */
  public static void startIntegration() {
    if(!(Pref.getInstance().getTwitchAccessToken().trim().isEmpty()) && !(Pref.getInstance().getTwitchUserId().trim().isEmpty())) {
      startPubSub();
      startViewerCountPoller();
      startChatListener();
    }else{
      Logger.getInstance().logInfo("Twitch", "Cannot start Twitch integration as Twitch is not setup in Panelhost.");
    }
  }

  public static ChatMessage getChatMessage(int idx) {
    // Index 0 is the newest message. An index of five or more, or one past the number stored so
    // far, returns null. Only the upper bound is checked, so a negative index reaches get and
    // throws.
    if (idx < recentChatMessages.size()) {
      return recentChatMessages.get(idx);
    }
    return null;
  }

  public static void addChatMessage(ChatMessage message) {
    // Inserting at index 0 shifts the older entries up by one. With five stored, a sixth arrival
    // makes the size six, and the loop removes index 5, which is the oldest entry.
    recentChatMessages.add(0, message);
    // keep only the five most recent messages
    while (recentChatMessages.size() > 5) {
      recentChatMessages.remove(5);
    }
  }

  /**
   * Logs, then creates a ChatClient. A DeploymentException is logged and turns into a null result,
   * so callers must handle null.
   */
  public static ChatClient startChatListener() {
    Logger.getInstance().logInfo("Twitch", "Starting Chat listener...");
    try {
      return (new ChatClient());
    } catch (DeploymentException ex) {
      Logger.getInstance().logError("Twitch", "Cannot connect to chat :-(");
    }
    return null;
  }

  /**
   * Set once by startViewerCountPoller and never reset, so at most one ViewerCountPoller is
   * started per process.
   */
  private static final AtomicBoolean pollerStarted = new AtomicBoolean(false);

  /** The counters poller runs forever, so it is started once per run. */
  static void startViewerCountPoller() {
    // Both startIntegration and the PubSub restart task call this method. Only the first call
    // starts a poller, and every later one, for example after a reconnect, does nothing.
    if (pollerStarted.compareAndSet(false, true)) {
      (new ViewerCountPoller()).start();
    }
  }

  /**
   * Each call constructs a new TwitchPubSub, and no reference to it is kept. A DeploymentException
   * is logged, and the next chance to retry comes from the bus listener.
   */
  public static void startPubSub() {
    try
    {
      new TwitchPubSub("nothing");
    } catch (DeploymentException ex) {
      Logger.getInstance().logError("Twitch", "Cannot connect socket for PubSub");
    }
  }

  /**
   * Despite its name, this only shows the message in a "Twitch Error" alert dialog; nothing is
   * written to the Logger.
   */
  public static void logError(String message) {
    AlertDialogs.show("Twitch Error", message);
  }

  public static int parseBitsTier(String s) {
    // The match ignores case, so "Prime" gives 1 and "1000", "2000" and "3000" give the same
    // numbers, while any other text, such as "4000", gives 0. A null argument throws a
    // NullPointerException at toLowerCase.
    switch (s.toLowerCase()) {
      case "prime":
        return 1;
      case "1000":
        return 1000;
      case "2000":
        return 2000;
      case "3000":
        return 3000;
      default:
        return 0;
    }
  }

  /**
   * Builds two separate trees. root holds the dynamic-text items, each pairing a placeholder with
   * a formatter that reads a Channels state, and goes to ActionManager.addCategory. twitchEvents
   * holds the per-event local states and goes to ActionManager.register.
   */
  public static void registerMenus() {

    ActionCategory root = new ActionCategory(Messages.getString("Settings.option.twitch"));
    ActionCategory bitsPersonCategory = new ActionCategory(Messages.getString("Twitch.cat_bits"));
    // StateTextFormatter is given the placeholder text and the id of the state that supplies the
    // replacement value. The same pattern repeats for most items below.
    var twitch_bit_name_last = new DynamicTextBuilder()
    .setId("twitch_bits_person")
    .setLabel(Messages.getString("DynamicText.twitch_last_bits_person"))
    .setPlaceholder("$twitch_last_bits_person")
    .setFormatter(new StateTextFormatter("$twitch_last_bits_person", Channels.LAST_BITS_PERSON.id))
    .withDefaults()
    .build();
    bitsPersonCategory.add(twitch_bit_name_last);
    var twitch_bit_count_last = new DynamicTextBuilder()
    .setId("twitch_bits_amount")
    .setLabel(Messages.getString("DynamicText.twitch_last_bits_amount"))
    .setPlaceholder("$twitch_last_bits_amount")
    .setFormatter(new StateTextFormatter("$twitch_last_bits_amount", Channels.LAST_BITS_AMOUNT.id))
    .withDefaults()
    .build();
    bitsPersonCategory.add(twitch_bit_count_last);
    var twitch_bit_msg_last = new DynamicTextBuilder()
    .setId("twitch_bits_message")
    .setLabel(Messages.getString("DynamicText.twitch_last_bits_message"))
    .setPlaceholder(Channels.LAST_BITS_MESSAGE.placeholder)
    .setFormatter(new StateTextFormatter(Channels.LAST_BITS_MESSAGE.placeholder, Channels.LAST_BITS_MESSAGE.id))
    .withDefaults()
    .build();
    bitsPersonCategory.add(twitch_bit_msg_last);
    var twitch_bit_context_last = new DynamicTextBuilder()
    .setId("twitch_bits_context")
    .setLabel(Messages.getString("DynamicText.twitch_last_bits_context"))
    .setPlaceholder(Channels.LAST_BITS_CONTEXT.placeholder)
    .setFormatter(new StateTextFormatter(Channels.LAST_BITS_CONTEXT.placeholder, Channels.LAST_BITS_CONTEXT.id))
    .withDefaults()
    .build();
    bitsPersonCategory.add(twitch_bit_context_last);
    root.add(bitsPersonCategory);

    ActionCategory channelPointPersonsCategory = new ActionCategory(Messages.getString("Twitch.cat_channel_points"));
    var twitch_last_chp_redeemer = new DynamicTextBuilder()
    .setId("twitch_channel_point_redeemer")  
    .setLabel(Messages.getString("DynamicText.twitch_last_channel_redeemer"))
    .setPlaceholder("$twitch_last_channel_point_redeemer") 
    .setFormatter(new StateTextFormatter("$twitch_last_channel_point_redeemer", Channels.LAST_CHANNEL_POINT_REDEEMER.id)) 
    .withDefaults()
    .build();
    channelPointPersonsCategory.add(twitch_last_chp_redeemer);
    var twitch_last_chp_message = new DynamicTextBuilder()     
    .setId("twitch_channel_point_message")  
    .setLabel(Messages.getString("DynamicText.twitch_last_channel_message")) 
    .setPlaceholder("$twitch_last_channel_point_message") 
    .setFormatter(new StateTextFormatter("$twitch_last_channel_point_message", Channels.LAST_CHANNEL_POINT_MESSAGE.id)) 
    .withDefaults()
    .build();
    channelPointPersonsCategory.add(twitch_last_chp_message);  
    root.add(channelPointPersonsCategory);

    ActionCategory chatMessagesCategory = new ActionCategory(Messages.getString("Twitch.cat_messages"));
    // Five indexes, 0 to 4, matching the five-message cap kept by addChatMessage. They produce the
    // placeholders ${twitch-chat0} to ${twitch-chat4} and ${twitch-sender0} to ${twitch-sender4}.
    for (int i = 0; i < 5; i++) {
      // Copied into a final local so the lambdas can capture it, because the loop variable i
      // changes on each pass.
      final int idx = i;
      final String curPlaceholder = "${twitch-chat" + i + "}";
      var chatMessageText = new DynamicTextBuilder()     
      .setId("twitch_chat_message_"+String.valueOf(i))  
      .setLabel(Messages.getString("DynamicText.twitch_chat_message_prefix") + String.valueOf(i))
      .setPlaceholder(curPlaceholder) 
      .setFormatter((input, message) -> {
        try {
          ChatMessage cm = getChatMessage(idx);
          if (cm == null) { 
            return message;
          }
          return message.replace(curPlaceholder, cm.getMessage());
        } catch (Exception ex) {
          return message;
        }
      })  
      .withDefaults()
      .build();
      chatMessagesCategory.add(chatMessageText);
      final String curPlaceholderSender = "${twitch-sender" + i + "}";
      var chatSenderText = new DynamicTextBuilder()     
      .setId("twitch_chat_sender_"+String.valueOf(i))  
      .setLabel(Messages.getString("DynamicText.twitch_chat_sender_prefix") + String.valueOf(i))
      .setPlaceholder(curPlaceholderSender) 
      .setFormatter((input, message) -> {
        try {
          ChatMessage cm = getChatMessage(idx);
          if (cm == null) {
            return message;
          }
          return message.replace(curPlaceholderSender, cm.getUsername());
        } catch (Exception ex) {
          return message;
        }
      })  
      .withDefaults()
      .build();
      chatMessagesCategory.add(chatSenderText);
    }
    root.add(chatMessagesCategory);

    // The chat-mode states are attached under the chat-messages category. applyChatSettings
    // updates only the slow-mode and unique-chat states among them.
    LocalStateRegistry.register(chatMessagesCategory, TwitchLocalState.SLOW_CHAT_STATE);
    LocalStateRegistry.register(chatMessagesCategory, TwitchLocalState.UNIQUE_CHAT_STATE);
    LocalStateRegistry.register(chatMessagesCategory, TwitchLocalState.FOLLOWERS_ONLY_STATE);
    LocalStateRegistry.register(chatMessagesCategory, TwitchLocalState.EMOTES_ONLY_STATE);

    ActionCategory lastAllPersonCategory1 = new ActionCategory(Messages.getString("Twitch.cat_last_message_of"));
        
    var twitch_last_bc_message = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_BC_MESSAGE")  
    .setLabel(Messages.getString("TwitchStates.last_broadcaster_message"))
    .setPlaceholder(Channels.LAST_BROADCASTER_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_BROADCASTER_MESSAGE.placeholder, Channels.LAST_BROADCASTER_MESSAGE.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory1.add(twitch_last_bc_message);  

    var twitch_last_mod_message = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_MOD_MESSAGE")  
    .setLabel(Messages.getString("TwitchStates.last_mod_message"))
    .setPlaceholder(Channels.LAST_MOD_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_MOD_MESSAGE.placeholder, Channels.LAST_MOD_MESSAGE.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory1.add(twitch_last_mod_message); 

    var twitch_last_staff_message = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_STAFF_MESSAGE")  
    .setLabel(Messages.getString("TwitchStates.last_staff_message"))
    .setPlaceholder(Channels.LAST_STAFF_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_STAFF_MESSAGE.placeholder, Channels.LAST_STAFF_MESSAGE.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory1.add(twitch_last_staff_message);

    var twitch_last_sub_message = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_SUB_MESSAGE")  
    .setLabel(Messages.getString("TwitchStates.last_sub_message"))
    .setPlaceholder(Channels.LAST_SUB_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_SUB_MESSAGE.placeholder, Channels.LAST_SUB_MESSAGE.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory1.add(twitch_last_sub_message);

    var twitch_last_vip_message = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_VIP_MESSAGE")  
    .setLabel(Messages.getString("TwitchStates.last_vip_message"))
    .setPlaceholder(Channels.LAST_VIP_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_VIP_MESSAGE.placeholder, Channels.LAST_VIP_MESSAGE.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory1.add(twitch_last_vip_message);
    // The last-message-by-role group is nested inside the chat-messages category rather than under
    // root. The last-sender group below is placed the same way.
    chatMessagesCategory.add(lastAllPersonCategory1);
  
    ActionCategory lastAllPersonCategory2 = new ActionCategory(Messages.getString("Twitch.cat_last_person_of"));
    var twitch_last_bc_sender = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_BC_NAME")  
    .setLabel(Messages.getString("TwitchStates.last_broadcaster_sender"))
    .setPlaceholder(Channels.LAST_BROADCASTER_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_BROADCASTER_NAME.placeholder, Channels.LAST_BROADCASTER_NAME.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory2.add(twitch_last_bc_sender);

    var twitch_last_mod_sender = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_MOD_NAME")  
    .setLabel(Messages.getString("TwitchStates.last_mod_sender"))
    .setPlaceholder(Channels.LAST_MOD_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_MOD_NAME.placeholder, Channels.LAST_MOD_NAME.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory2.add(twitch_last_mod_sender);

    var twitch_last_staff_sender = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_STAFF_NAME")  
    .setLabel(Messages.getString("TwitchStates.last_staff_sender"))
    .setPlaceholder(Channels.LAST_STAFF_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_STAFF_NAME.placeholder, Channels.LAST_STAFF_NAME.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory2.add(twitch_last_staff_sender);
    
    var twitch_last_sub_sender = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_SUB_NAME")  
    .setLabel(Messages.getString("TwitchStates.last_sub_sender"))
    .setPlaceholder(Channels.LAST_SUB_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_SUB_NAME.placeholder, Channels.LAST_SUB_NAME.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory2.add(twitch_last_sub_sender);

    var twitch_last_vip_sender = new DynamicTextBuilder()     
    .setId("TWITCH_LAST_VIP_NAME")  
    .setLabel(Messages.getString("TwitchStates.last_vip_sender"))
    .setPlaceholder(Channels.LAST_VIP_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_VIP_NAME.placeholder, Channels.LAST_VIP_NAME.id)) 
    .withDefaults()
    .build();
    lastAllPersonCategory2.add(twitch_last_vip_sender);
    chatMessagesCategory.add(lastAllPersonCategory2);

    ActionCategory whispersCategory = new ActionCategory(Messages.getString("Twitch.cat_whispers"));
    // fromState takes the id, label and placeholder straight from the Channels entry, instead of
    // the explicit setters used elsewhere.
    whispersCategory.add((new DynamicTextBuilder()).fromState(Channels.LAST_WHISPER_SENDER).withDefaults().build());
    whispersCategory.add((new DynamicTextBuilder()).fromState(Channels.LAST_WHISPER_MESSAGE).withDefaults().build());
    root.add(whispersCategory);

    ActionCategory subscribersCatg = new ActionCategory(Messages.getString("Twitch.cat_subscribers"));

    ActionCategory subsCatgGB = new ActionCategory(Messages.getString("Twitch.cat_giftsub_bomb"));
    // The gift-bomb entries are created by ActionFactory directly from their Channels entries.
    subsCatgGB.add(ActionFactory.create(Channels.GIFT_BOMB_USERNAME));
    subsCatgGB.add(ActionFactory.create(Channels.GIFT_BOMB_AMOUNT));
    subsCatgGB.add(ActionFactory.create(Channels.GIFT_BOMB_TOTAL_AMOUNT));
    subsCatgGB.add(ActionFactory.create(Channels.GIFT_BOMB_TIER));
    subscribersCatg.add(subsCatgGB);


    var twitch_last_sub = (new DynamicTextBuilder())
      .setId("twitch_last_sub_count")
      .setLabel(Messages.getString("TwitchStates.last_subscriber"))
      .setPlaceholder("$twitch_last_sub")
      .setFormatter(new StateTextFormatter("$twitch_last_sub", Channels.LAST_SUB.id))
      .withDefaults()
      .build();
    subscribersCatg.add(twitch_last_sub);

    var twitch_last_resub = (new DynamicTextBuilder())
      .setId("twitch_last_resub_count")  
      .setLabel(Messages.getString("TwitchStates.last_resubscriber"))
      .setPlaceholder("$twitch_last_resub")
      .setFormatter(new StateTextFormatter("$twitch_last_resub", Channels.LAST_RESUB.id))
      .withDefaults()
      .build();
    subscribersCatg.add(twitch_last_resub);

    var twitch_last_recipient_sub = (new DynamicTextBuilder())
      .setId("TWITCH_LAST_SUB_GIFTER")  
      .setLabel(Messages.getString("TwitchStates.last_sub_recipient"))
      .setPlaceholder("$twitch_last_recipient_sub")
      .setFormatter(new StateTextFormatter("$twitch_last_recipient_sub", Channels.LAST_SUB_RECIPIENT.id))
      .withDefaults()
      .build();
    subscribersCatg.add(twitch_last_recipient_sub);


    var twitch_sub_sender_last = new DynamicTextBuilder()     
    .setId(Channels.SUBSCRIPTION_MESSAGE.id)  
    .setLabel(Channels.SUBSCRIPTION_MESSAGE.label)
    .setPlaceholder(Channels.SUBSCRIPTION_MESSAGE.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.SUBSCRIPTION_MESSAGE.placeholder, Channels.SUBSCRIPTION_MESSAGE.id)) 
    .withDefaults()
    .build();
    subscribersCatg.add(twitch_sub_sender_last);  
    root.add(subscribersCatg);

    ActionCategory followersCatg = new ActionCategory(Messages.getString("Twitch.cat_followers"));
    var twitch_followers_count = (new DynamicTextBuilder())
      .setId("twitch_follow_count")
      .setLabel(Messages.getString("DynamicText.twitch_followers_count"))
      .setPlaceholder("$twitch_follow_count")
      .setFormatter(new StateTextFormatter("$twitch_follow_count", Channels.FOLLOW_COUNT.id))
      .withDefaults()
      .build();
    followersCatg.add(twitch_followers_count);
    
    var twitch_last_follower = new DynamicTextBuilder()     
    .setId("twitch_last_follower")  
    .setLabel(Messages.getString("TwitchStates.follower"))
    .setPlaceholder(Channels.LAST_FOLLOWER.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.LAST_FOLLOWER.placeholder, Channels.LAST_FOLLOWER.id)) 
    .withDefaults()
    .build();
    followersCatg.add(twitch_last_follower);
    root.add(followersCatg);

    ActionCategory raidCatg = new ActionCategory(Messages.getString("Twitch.cat_raid"));
    var twitch_raid_name = new DynamicTextBuilder()     
    .setId("twitch_raid_name")  
    .setLabel(Messages.getString("DynamicText.twitch_raid_name"))
    .setPlaceholder(Channels.RAID_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.RAID_NAME.placeholder, Channels.RAID_NAME.id)) 
    .withDefaults()
    .build();
    raidCatg.add(twitch_raid_name);
    var twitch_raid_amount = new DynamicTextBuilder()     
    .setId("twitch_raid_amount")  
    .setLabel(Messages.getString("DynamicText.twitch_raid_amount"))
    .setPlaceholder(Channels.RAID_AMOUNT.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.RAID_AMOUNT.placeholder, Channels.RAID_AMOUNT.id)) 
    .withDefaults()
    .build();
    raidCatg.add(twitch_raid_amount);
    root.add(raidCatg);
        
    // This item is built with hidden(); it shows the clip link stored by createClip.
    var twitch_clip_url_last = new DynamicTextBuilder()     
    .setId("twitch_last_clip_url")  
    .setLabel(Messages.getString("DynamicText.twitch_last_clip_url"))
    .setPlaceholder("$twitch_last_clip_url") 
    .setFormatter(new StateTextFormatter("$twitch_last_clip_url", Channels.LAST_CLIP_URL.id))
    .withDefaults()
    .hidden()
    .build();
    root.add(twitch_clip_url_last);

    var twitch_hoster_last = new DynamicTextBuilder()     
    .setId("twitch_host_name")  
    .setLabel(Messages.getString("DynamicText.twitch_host_name"))
    .setPlaceholder(Channels.HOST_NAME.placeholder) 
    .setFormatter(new StateTextFormatter(Channels.HOST_NAME.placeholder, Channels.HOST_NAME.id)) 
    .withDefaults()
    .build();
    root.add(twitch_hoster_last);

    var twitch_viewerCountTotal = new DynamicTextBuilder()     
    .setId("twitch_view_count")  
    .setLabel(Messages.getString("DynamicText.twitch_view_count"))
    .setPlaceholder("$twitch_view_count") 
    .setFormatter(new StateTextFormatter("$twitch_view_count", Channels.VIEW_COUNT.id))
    .withDefaults()
    .build();
    root.add(twitch_viewerCountTotal);

    var twitch_chatterCount = new DynamicTextBuilder()     
    .setId("twitch_chatter_count")
    .setLabel(Messages.getString("DynamicText.twitch_chatters_count")) 
    .setPlaceholder("$twitch_chatter_count") 
    .setFormatter(new StateTextFormatter("$twitch_chatter_count", Channels.CHATTER_COUNT.id))
    .withDefaults()
    .build();
    root.add(twitch_chatterCount);

    // add it to the ActionManager
    ActionManager.getInstance().addCategory(root);

    // Now the events...
    ActionCategory twitchEvents = new ActionCategory(Messages.getString("Settings.option.twitch"));
    // The value choices "1" and "0" offered for every yes/no sender flag registered below.
    final List<String> trueOct = Arrays.asList("1", "0");
 
    // The chat-message event carries the sender, the text, the sender's sub count and yes/no flags
    // for each role. Every flag is registered with the "1"/"0" choices.
    ActionCategory chatMessageEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_chat_message"));
    twitchEvents.add(chatMessageEvents);
    LocalStateRegistry.register(chatMessageEvents, TwitchLocalState.CHAT_SENDER);
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_BROADCASTER,trueOct);
    LocalStateRegistry.register(chatMessageEvents, TwitchLocalState.CHAT_MESSAGE);
    LocalStateRegistry.register(chatMessageEvents, TwitchLocalState.CHAT_SENDER_SUB_COUNT);
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_MOD, trueOct); 
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_STAFF, trueOct); 
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_SUB, trueOct); 
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_VIP, trueOct);
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_TURBO, trueOct);
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_IS_FIRST_MESSAGE, trueOct); 
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_ADMIN, trueOct);
    LocalStateRegistry.registerWithValues(chatMessageEvents, TwitchLocalState.CHAT_SENDER_IS_AMBASSADOR, trueOct);
   
    ActionCategory channelPointEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_channel_point_redeem"));
    twitchEvents.add(channelPointEvents);
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_REWARD_TITLE); 
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_USER_LOGIN);
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_USER_DISPLAY_NAME);
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_ID);
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_REWARD_COST);
    LocalStateRegistry.register(channelPointEvents, TwitchLocalState.CPR_USER_MESSAGE);
    
    ActionCategory subscriptionEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_subscription"));
    twitchEvents.add(subscriptionEvents);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_GIFTER_USER_LOGIN);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_GIFTER_DISPLAY_NAME);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_MONTHS);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_CUMULATIVE_MONTHS);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_IS_GIFT);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_MULTI_MONTHS);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_PLAN_CODE);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_RECIPIENT_USER_LOGIN);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_RECIPIENT_DISPLAY_NAME);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_MESSAGE);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_TYPE);
    LocalStateRegistry.register(subscriptionEvents, TwitchLocalState.SUB_PLAN_NAME);

    ActionCategory bitsEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_bits"));
    twitchEvents.add(bitsEvents);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_USERNAME);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_USED);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_TOTAL_USED);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_IS_ANON);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_USER_MESSAGE);
    LocalStateRegistry.register(bitsEvents, TwitchLocalState.BITS_CONTEXT);

    ActionCategory followEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_following")); // follow event
    twitchEvents.add(followEvents);
    LocalStateRegistry.register(followEvents, TwitchLocalState.FOLLOW_USER_LOGIN);
    LocalStateRegistry.register(followEvents, TwitchLocalState.FOLLOW_USER_DISPLAY_NAME);

    ActionCategory whisperEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_new_whisper")); // whisper event
    twitchEvents.add(whisperEvents);
    LocalStateRegistry.register(whisperEvents, TwitchLocalState.WHISPER_SENDER_LOGIN);
    LocalStateRegistry.register(whisperEvents, TwitchLocalState.WHISPER_SENDER_DISPLAY_NAME);
    LocalStateRegistry.register(whisperEvents, TwitchLocalState.WHISPER_MESSAGE);

    ActionCategory raidEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_raid")); // raid event
    twitchEvents.add(raidEvents);
    LocalStateRegistry.register(raidEvents, TwitchLocalState.RAID_LOGIN_NAME);
    LocalStateRegistry.register(raidEvents, TwitchLocalState.RAID_DISPLAY_NAME);
    LocalStateRegistry.register(raidEvents, TwitchLocalState.RAID_AMOUNT);
    
    ActionCategory hostEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_host")); // host event
    twitchEvents.add(hostEvents);
    LocalStateRegistry.register(hostEvents, TwitchLocalState.HOST_DISPLAY_NAME);

    // The gift-bomb event states use the same four fields as the gift-bomb dynamic texts in the
    // subscribers category.
    ActionCategory giftSubBombEvents = new ActionCategory(Messages.getString("TouchObjectFrame.MenuItem_twitch_on_gift_sub_bomb"));  // gift sub bomb
    twitchEvents.add(giftSubBombEvents);
    LocalStateRegistry.register(giftSubBombEvents, TwitchLocalState.GIFT_BOMB_GIFTER);
    LocalStateRegistry.register(giftSubBombEvents, TwitchLocalState.GIFT_BOMB_AMOUNT);
    LocalStateRegistry.register(giftSubBombEvents, TwitchLocalState.GIFT_BOMB_TOTAL_AMOUNT);
    LocalStateRegistry.register(giftSubBombEvents, TwitchLocalState.GIFT_BOMB_TIER);
    
    ActionManager.getInstance().register(twitchEvents);

  }

  public static boolean isConnectionEnabled(){
    // Reads the persisted Pref flag directly, not the cached initialized field.
    return Pref.getInstance().isTwitchInitialized();
  }

  /**
   * The cached flag limits the write to Pref to the first call in this process. Later calls change
   * nothing.
   */
  public static void markInitialized() {
    if(!initialized.get()){
      initialized.set(true);
      Pref.getInstance().setTwitchInitialized();
    }
    
  }

  /**
   * Returns true at once when the account is marked initialized, without checking any token.
   * Otherwise both tokens must be non-blank. Because getOAuthToken removes "oauth:", a stored
   * OAuth value of just "oauth:" becomes "" and the result is false.
   */
  public static boolean hasValidCredentials(){
    if(Pref.getInstance().isTwitchInitialized()){
      return true;
    }
    if(Pref.getInstance().getTwitchAccessToken() == null || Pref.getInstance().getTwitchAccessToken().isBlank()){
      return false;
    }else if(getOAuthToken() == null || getOAuthToken().isBlank()){
      return false;
    }
    return true;
  }

  /**
   * Fetches the token owner's account and stores its id, display name and login in Pref. It
   * returns the id, or "" when there is no token, the request fails, or the id is missing.
   */
  public static String fetchAndStoreUserInfo(){
    String userId = "";
    if(Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()){
      String apiResult = fetchUsers();
      if(!apiResult.trim().isEmpty()) {
        JSONObject userObj = new JSONObject(apiResult);
        if(userObj.has("data")){
          // Only the first element is used. An empty data array makes getJSONObject(0) throw a
          // JSONException, which is not caught here.
          JSONObject twitchUser = userObj.getJSONArray("data").getJSONObject(0);
          if(twitchUser.has("id")){
            Pref.getInstance().setTwitchUserId(twitchUser.getString("id"));
            userId = twitchUser.getString("id");
          }else{
            Logger.getInstance().logError("Twitch", "Could not get all user information. User object returned but is missing id token.");
          }
          if(twitchUser.has("display_name")){                  
            Pref.getInstance().setTwitchDisplayName(twitchUser.getString("display_name"));                    
          }
          if(twitchUser.has("login")){
            Pref.getInstance().setTwitchLogin(twitchUser.getString("login"));
          }else{
            Logger.getInstance().logError("Twitch", "Could not get all user information. User object returned but is missing id name.");
          }
        }
      }else{
        Logger.getInstance().logError("Twitch", "Could not get user information. Cannot create proper connection. Maybe accesstoken is invalid.");
      } 
    }
    return userId;     
  }

  /**
   * Posts a chat announcement with the given message and color, naming the stored user as both
   * broadcaster and moderator. Without a token it returns "Error 01" instead of a response body.
   */
  public static String sendAnnouncement(String message, String color){
    if(Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()){
      JSONObject data = new JSONObject();
      data.put("message", message);
      data.put("color", color);
      return httpPost(TwitchEndpoints.helix() + "/chat/announcements?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString());
    }else{
      return "Error 01";
    }
  }

  /**
   * which selects the image: 0 for profile_image_url, 1 for offline_image_url. Any other value, an
   * unknown login or a missing token all give "". The login is placed into the URL without
   * escaping, because false is passed to httpGet.
   */
  public static String getUserProfileImage(int which, String login){
    if(Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()){
      String s = httpGet(TwitchEndpoints.helix() + "/users?login=" + login, false);
      try{
        JSONObject object = new JSONObject(s);
        if(object.has("data")){
          if(object.getJSONArray("data").length()>0){
            JSONObject user = object.getJSONArray("data").getJSONObject(0);
            if(which == 0 && user.has("profile_image_url")){
              return user.getString("profile_image_url");
            }else if (which == 1 && user.has("offline_image_url")){
              return user.getString("offline_image_url");
            }
          }else{
            Logger.getInstance().logError("Twitch", "The call for this user returned no results. User does not seem to exist.");
          }
        }
      }catch(Exception ex){
        Logger.getInstance().logError("Twitch", "Could not parse the user information to get the image url: " + ex.getMessage());
      }
    }
    return "";

  }

  public static void simulateDebugEvent(String message) {
    // Posts a DebugSimulateEvent carrying the message to the app-wide event bus; whatever
    // subscribes to that event decides how it is handled.
    EventBus2.getInstance().post(new DebugSimulateEvent(message));
  }

  /**
   * Resolves a login name to a user id. The URL is escaped, so spaces in the name are encoded.
   * Logins are compared without regard to case, so "SomeUser" matches a returned login of
   * "someuser". Every failure path logs and returns "".
   */
  public static String getUserIdFromLogin(final String victimLogin) {
    String rv = httpGet(TwitchEndpoints.helix() + "/users?login=" + victimLogin, true);
    if (rv != null && !rv.isBlank()) {
      try {
        JSONObject jo = new JSONObject(rv);
        if (jo.has("data")) {
          JSONArray ja = jo.getJSONArray("data");
          if (ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
              JSONObject userData = ja.getJSONObject(i);
              if (userData != null) {
                if (userData.optString("login").equalsIgnoreCase(victimLogin)) {
                  return userData.optString("id");
                }
              }
            }
            Logger.getInstance().logError("Twitch", "Failed to get userid from loginname. User not found in data: " + victimLogin);
          } else {
            Logger.getInstance().logError("Twitch", "Failed to get userid from loginname. List is empty for " + victimLogin);
          }
        } else {
          Logger.getInstance().logError("Twitch", "Failed to get userid from loginname. Result empty for " + victimLogin);
        }
      } catch (Exception ex) {
        Logger.getInstance().logError("Twitch", "Failed to get userid from loginname. " + ex.getMessage());
      }
    }
    return "";
  }

  /**
   * Despite the get in its name, this sends a DELETE to /moderation/chat for the stored
   * broadcaster, with no message id and no body. Without a token it returns "{}".
   */
  public static String getChatModeration() {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      return httpDelete(TwitchEndpoints.helix() + "/moderation/chat?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), null);
    } else {
      return "{}";
    }
  }

  /**
   * Fetches the chat settings and copies them into local states. It returns false when there is no
   * token or the body is blank, and true otherwise.
   */
  public static boolean refreshChatSettings() {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      String configData = TwitchApi.httpGet(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId(), true);
      return applyChatSettings(configData);
    }
    return false;
  }

  /**
   * Only slow_mode and unique_chat_mode are mapped, to "On" or "Off". Parse errors are swallowed
   * and still give true, so a true result means only that a non-blank body arrived.
   */
  private static boolean applyChatSettings(String configData) {
    if (configData == null) {
      return false;
    }
    if (configData.isBlank()) {
      return false;
    }
    try {
      JSONObject jo = new JSONObject(configData);
      if (jo.has("data")) {
        JSONArray ja = jo.getJSONArray("data");
        if (ja.length() > 0) {
          JSONObject config = ja.getJSONObject(0);

          if (config.has("slow_mode")) {
            StateManager.getInstance().setState(TwitchLocalState.SLOW_CHAT_STATE.id, (config.optBoolean("slow_mode", false) ? "On" : "Off"), false);
          }
          if (config.has("unique_chat_mode")) {
            StateManager.getInstance().setState(TwitchLocalState.UNIQUE_CHAT_STATE.id, (config.optBoolean("unique_chat_mode", false) ? "On" : "Off"), false);
          }
        }
      }
    } catch (Exception ex) {
    }
    return true;
  }

  /**
   * -1 turns slow mode off and omits the wait time. Any other value turns it on, so 30 sends
   * slow_mode true with slow_mode_wait_time 30, and 0 also sends true with a wait time of 0.
   */
  public static String setSlowMode(int duration) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("slow_mode", (duration != -1));
      if (duration != -1) {
        data.put("slow_mode_wait_time", duration);
      }
      return (httpPatch(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Sends a single emote_mode field through the shared chat-settings PATCH. Without a token it
   * returns "{}", not "Error 01".
   */
  public static String setEmoteMode(final boolean isActive) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("emote_mode", isActive);
      return (httpPatch(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Sends only subscriber_mode. Twitch changes only the fields present in the PATCH, so the other
   * chat settings stay as they are.
   */
  public static String setSubscriberMode(final boolean isActive) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("subscriber_mode", isActive);
      return (httpPatch(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Uses the same -1 convention as setSlowMode: -1 sends follower_mode false, and any other value
   * sends true with that value as follower_mode_duration.
   */
  public static String setFollowerMode(int duration) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("follower_mode", (duration != -1));
      if (duration != -1) {
        data.put("follower_mode_duration", duration);
      }
      return (httpPatch(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Sends a whisper from the stored user to toId. The id goes into the URL as given, and httpPost
   * escapes the whole URL.
   */
  public static String sendWhisper(String toId, String message) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("message", message);
      return (httpPost(TwitchEndpoints.helix() + "/whispers?to_user_id=" + toId + "&from_user_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Lists chatters for any channel id, with the stored user as moderator. first=1000 asks for up
   * to a thousand entries, and only that single page is returned.
   */
  public static String getChatters(String specificChannel) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      return (httpGet(TwitchEndpoints.helix() + "/chat/chatters?broadcaster_id=" + specificChannel + "&moderator_id=" + Pref.getInstance().getTwitchUserId() + "&first=1000", false));
    } else {
      return "{}";
    }
  }

  /**
   * isVip true adds the VIP with an empty POST; false removes it with a DELETE. Both name the user
   * in the query string.
   */
  public static String setVip(String toId, boolean isVip) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      if (isVip) {
        return (httpPost(TwitchEndpoints.helix() + "/channels/vips?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&user_id=" + toId, null));
      } else {
        return (httpDelete(TwitchEndpoints.helix() + "/channels/vips?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&user_id=" + toId, null));
      }
    } else {
      return "Error 01";
    }
  }

  public static String setUniqueChatMode(final boolean isActive) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("unique_chat_mode", isActive);
      return (httpPatch(TwitchEndpoints.helix() + "/chat/settings?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * A ban posts its user and optional reason wrapped in a "data" object, and a blank reason is
   * left out. An unban is a DELETE with the user id in the query.
   */
  public static String banUser(String toId, boolean ban, String reason) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      if (ban) {
        JSONObject inData = new JSONObject();
        inData.put("user_id", toId);
        if (reason != null && !reason.isBlank()) {
          inData.put("reason", reason);
        }
        JSONObject data = new JSONObject();
        data.put("data", inData);
        return (httpPost(TwitchEndpoints.helix() + "/moderation/bans?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
      } else {
        return (httpDelete(TwitchEndpoints.helix() + "/moderation/bans?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId() + "&user_id=" + toId, null));
      }
    } else {
      return "Error 01";
    }
  }

  /**
   * doRaid true starts a raid on toChannelId. false cancels the stored broadcaster's pending raid,
   * and toChannelId is then ignored.
   */
  public static String raidChannel(String toChannelId, boolean doRaid) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      if (doRaid) {
        return (httpPost(TwitchEndpoints.helix() + "/raids?from_broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&to_broadcaster_id=" + toChannelId, null));
      } else {
        return (httpDelete(TwitchEndpoints.helix() + "/raids?broadcaster_id=" + Pref.getInstance().getTwitchUserId(), null));
      }
    } else {
      return "Error 01";
    }
  }

  /**
   * Adds or removes a moderator in the same way setVip handles VIPs: an empty POST to add, a
   * DELETE to remove.
   */
  public static String setModerator(String toId, boolean isMod) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      if (isMod) {
        return (httpPost(TwitchEndpoints.helix() + "/moderation/moderators?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&user_id=" + toId, null));
      } else {
        return (httpDelete(TwitchEndpoints.helix() + "/moderation/moderators?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&user_id=" + toId, null));
      }
    } else {
      return "Error 01";
    }
  }

  public static String sendShoutout(String toId) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      JSONObject data = new JSONObject();
      // The body is an empty JSON object, "{}"; every parameter travels in the query string.
      return (httpPost(TwitchEndpoints.helix() + "/chat/shoutouts?from_broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId() + "&to_broadcaster_id=" + toId, data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Sets shield mode for the given channel with the stored user as moderator, through the only PUT
   * in this class.
   */
  public static String setShieldMode(boolean isActive, String specificChannelId) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      final JSONObject data = new JSONObject();
      data.put("is_active", isActive);
      return (httpPut(TwitchEndpoints.helix() + "/moderation/shield_mode?broadcaster_id=" + specificChannelId + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
    } else {
      return "{}";
    }
  }

  /**
   * Timeouts share the bans endpoint and differ from a ban only by the duration field. For
   * example, seconds 600 sends user_id and duration 600, plus a reason when one is given.
   */
  public static String timeoutUser(String toId, boolean isTimeout, int seconds, String reason) {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      if (isTimeout) {
        JSONObject inData = new JSONObject();
        inData.put("user_id", toId);
        inData.put("duration", seconds);
        if (reason != null && !reason.isBlank()) {
          inData.put("reason", reason);
        }
        JSONObject data = new JSONObject();
        data.put("data", inData);
        return (httpPost(TwitchEndpoints.helix() + "/moderation/bans?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
      } else {
        JSONObject inData = new JSONObject();
        inData.put("user_id", toId);
        inData.put("duration", 1);  // ending a timeout is done by replacing it with a one-second one
        JSONObject data = new JSONObject();
        data.put("data", inData);
        return (httpPost(TwitchEndpoints.helix() + "/moderation/bans?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId(), data.toString()));
      }
    } else {
      return "Error 01";
    }
  }

  /**
   * Asks for one chatter (first=1) but reads the response's "total" field, which counts every
   * chatter, and stores it in CHATTER_COUNT. A body without "total", such as an error reply,
   * leaves the state unchanged. A body that is not JSON throws a JSONException out of this method.
   */
  public static void updateViewerCount() {
    if (Pref.getInstance().getTwitchAccessToken() != null && !Pref.getInstance().getTwitchAccessToken().isEmpty()) {
      String theResult = httpGet(TwitchEndpoints.helix() + "/chat/chatters?broadcaster_id=" + Pref.getInstance().getTwitchUserId() + "&moderator_id=" + Pref.getInstance().getTwitchUserId() + "&first=1", false);
      if (theResult != null && !theResult.isBlank()) {
        JSONObject json = new JSONObject(theResult);
        if (json.has("total")) {
          int total = json.getInt("total");
          StateManager.getInstance().setState(Channels.CHATTER_COUNT.id, String.valueOf(total), false);
        }
      }
    }
  }
}
