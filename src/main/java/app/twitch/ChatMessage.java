/*
 * Turns one raw tagged IRC chat line into a read-only value: message text, sender login, role
 * flags taken from the badges tag and a subscription month count. Only the static parse method
 * assigns the fields, so each getter returns either a parsed value or its empty, false or zero
 * default. parse reports any failure by returning null.
 */
package app.twitch;

public final class ChatMessage {
   private String message = "";
   private String username = "";
   private boolean isMod = false;
   private boolean isSubscriber = false;
   private boolean isStaff = false;
   private boolean isTurbo = false;
   private boolean isBroadcaster = false;
   private boolean isAdmin = false;
   private boolean isVip = false;
   private boolean isAmbassador = false;
   private boolean isFirstMessage = false;
   private int subMonths = 0;

   public final String getMessage() {
      return this.message;
   }

   public final String getUsername() {
      return this.username;
   }

   public final boolean isMod() {
      return this.isMod;
   }

   public final boolean isSubscriber() {
      return this.isSubscriber;
   }

   public final boolean isStaff() {
      return this.isStaff;
   }

   public final boolean isTurbo() {
      return this.isTurbo;
   }

   public final boolean isBroadcaster() {
      return this.isBroadcaster;
   }

   public final boolean isAdmin() {
      return this.isAdmin;
   }

   public final boolean isVip() {
      return this.isVip;
   }

   public final boolean isFirstMessage() {
      return this.isFirstMessage;
   }

   public final int getSubMonths() {
      return this.subMonths;
   }

   public final boolean isAmbassador() {
      return this.isAmbassador;
   }

   // Parses a tagged IRC PRIVMSG line; returns null when the line cannot be parsed.
   public static ChatMessage parse(String raw) {
      ChatMessage msg = new ChatMessage();

      try {
         int privmsgIndex = raw.indexOf("PRIVMSG");
         boolean contains;
         // Plain substring tests over the tag section only, which ends at the first space.
         int tagsEnd = raw.indexOf(" ");
         String tagSection = tagsEnd < 0 ? raw : raw.substring(0, tagsEnd);
         // The match includes the trailing semicolon, so mod=1 is seen only when another tag
         // follows it in the section.
         msg.isMod = (contains = tagSection.contains("mod=1;"));
         msg.isFirstMessage = contains = tagSection.contains("first-msg=1;");
         int badgesIndex = raw.indexOf(";badges=");
         String[] tags;
         // Cuts the text between ';badges=' (8 characters) and the next semicolon and splits it on
         // commas: ';badges=vip/1,subscriber/12;' yields 'vip/1' and 'subscriber/12'. An empty
         // value yields one empty entry that sets no flag.
         int i = (tags = raw.substring(badgesIndex + 8, raw.indexOf(";", badgesIndex + 6)).split(",")).length;
         for (int tagIndex = 0; tagIndex < i; tagIndex++) {
            String tag;
            // Every flag uses a substring test, so any badge whose text contains the word sets it;
            // founder also counts as subscriber.
            if ((tag = tags[tagIndex]).trim().contains("subscriber") || tag.trim().contains("founder")) {
               msg.isSubscriber = true;
            }

            if (tag.trim().contains("staff")) {
               msg.isStaff = true;
            }

            if (tag.trim().contains("turbo")) {
               msg.isTurbo = true;
            }

            if (tag.trim().contains("broadcaster")) {
               msg.isBroadcaster = true;
            }

            if (tag.trim().contains("admin")) {
               msg.isAdmin = true;
            }

            if (tag.trim().contains("vip")) {
               msg.isVip = true;
            }

            if (tag.trim().contains("ambassador")) {
               msg.isAmbassador = true;
            }
         }

         int months = 0;
         if (tagSection.contains("badge-info=subscriber")) {
            int infoIndex = raw.indexOf("badge-info=subscriber");
            // skip "badge-info=subscriber/" to reach the month count
            infoIndex += 22;
            // For 'badge-info=subscriber/14;' this reads '14'. With no semicolon after it,
            // substring throws outside the inner try and parse returns null.
            String monthsText = raw.substring(infoIndex, raw.indexOf(";", infoIndex));

            try {
               months = Integer.parseInt(monthsText);
            } catch (Exception e) {
               months = 0;
            }
         }

         msg.subMonths = months;
         String rest;
         int msgIndex = (rest = raw.substring(privmsgIndex)).indexOf(" :") + 2;
         String text = rest.substring(msgIndex).replaceAll("(\\r|\\n)", "");
         int userIndex = raw.indexOf(" :");
         // In the part ':name!name@host PRIVMSG #chan :hi' that follows the tags, the first ' :'
         // precedes the sender, so the login is 'name' and the text after the later ' :' is 'hi'.
         String user = raw.substring(userIndex + 2, raw.indexOf("!", userIndex));
         msg.message = text;
         msg.username = user;
         return msg;
      } catch (Exception e) {
         return null;
      }
   }
}
