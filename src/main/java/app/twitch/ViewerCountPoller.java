/*
 * Runs as a daemon thread that keeps refreshing three numbers in StateManager: viewer count,
 * follower total and subscriber total. Each pass first calls TwitchApi.updateViewerCount, then
 * parses the stream info, followers and subscriptions replies in turn and stores each value as a
 * decimal string. Each parse has its own try, so one bad reply skips only its own value. The
 * thread then sleeps five seconds, so one cycle lasts that pause plus the time the calls take.
 */
package app.twitch;

import app.core.log.Logger;
import app.core.state.Channels;
import app.core.state.StateManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ViewerCountPoller extends Thread {
   public ViewerCountPoller() {
      new ArrayList<>();
      // Endless loop: must not keep the program alive at exit.
      setDaemon(true);
   }

   @Override
   public final void run() {
      // Never ends. An interrupt during sleep is swallowed, so interrupting the thread only cuts
      // one pause short.
      while (true) {
         TwitchApi.updateViewerCount();
         String info = TwitchApi.getStreamInfo();
         try {
            // Malformed JSON or a non-integer value ends this step silently and leaves the
            // previous value in place.
            JSONObject jsonObject = new JSONObject(info);
            if (jsonObject.has("data")) {
               JSONArray dataArray = jsonObject.getJSONArray("data");
               // An empty data array leaves the stored viewer count unchanged and logs nothing;
               // only a first entry without viewer_count is logged.
               if (dataArray.length() > 0) {
                  JSONObject dataObj = dataArray.getJSONObject(0);
                  if (dataObj.has("viewer_count")) {
                     int viewerCount = dataObj.getInt("viewer_count");
                     StateManager.getInstance().setValue(Channels.VIEWER_COUNT.key, String.valueOf(viewerCount), false);
                  } else {
                     Logger.getInstance().logError("Twitch", "Cannot retrieve the viewer count. Information is not provided by Twitch context.");
                  }
               }
            }
         } catch (JSONException ignored) {
         }

         String followersResponse = TwitchApi.fetchFollowers();
         try {
            JSONObject jsonObject = new JSONObject(followersResponse);
            // For a reply like {"total": 42}, the follower channel is set to "42".
            if (jsonObject.has("total")) {
               int totalFollowers = jsonObject.getInt("total");
               StateManager.getInstance().setValue(Channels.FOLLOWER_COUNT.key, String.valueOf(totalFollowers), false);
            } else {
               Logger.getInstance().logError("Twitch", "Cannot retrieve the follower count. Information is not provided by Twitch context.");
            }
         } catch (JSONException ignored) {
         }

         String subscriptionsResponse = TwitchApi.fetchSubscriptions();
         try {
            JSONObject jsonObject = new JSONObject(subscriptionsResponse);
            if (jsonObject.has("total")) {
               int totalSubscriptions = jsonObject.getInt("total");
               StateManager.getInstance().setValue(Channels.SUBSCRIBER_COUNT.key, String.valueOf(totalSubscriptions), false);
            } else {
               Logger.getInstance().logError("Twitch", "Cannot retrieve the follower count. Information is not provided by Twitch context.");
            }
         } catch (JSONException ignored) {
         }

         try {
            sleep(5000L);
         } catch (InterruptedException ignored) {
         }
      }
   }
}
