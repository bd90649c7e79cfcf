#!/bin/bash
# Pushes one of each Twitch event through the Twitch stand-in (stubs/twitch/TwitchStub.java) to the connected program.
# Usage: stubs/twitch/push_examples.sh [base=https://127.0.0.1:8443]
B=${1:-https://127.0.0.1:8443}
ps() { curl -sk -XPOST "$B/_push/pubsub" --data-raw "$1"; echo " pubsub $2"; }
chat() { curl -sk -XPOST "$B/_push/chat" --data-raw "$1"; echo " chat $2"; }
chat '{"user":"Viewer01","text":"hello there","mod":true,"sub":true}' "PRIVMSG"
ps '{"topic":"channel-subscribe-events-v1","message":{"user_name":"subscriber01","display_name":"Sam","sub_plan":"1000","sub_plan_name":"Channel Subscription","months":0,"cumulative_months":1,"context":"sub","is_gift":false,"multi_month_duration":0,"sub_message":{"message":"hi"}}}' "sub"
ps '{"topic":"channel-subscribe-events-v1","message":{"user_name":"gifter01","display_name":"Morgan","recipient_user_name":"recipient01","recipient_display_name":"Recipient01","sub_plan":"2000","sub_plan_name":"Channel Subscription","months":1,"context":"subgift","is_gift":true,"multi_month_duration":1,"sub_message":{"message":""}}}' "gift sub"
ps '{"topic":"channel-bits-events-v2","message":{"data":{"user_name":"cheerer01","chat_message":"Cheer100 go","bits_used":100,"total_bits_used":250,"is_anonymous":false,"context":"cheer"},"message_type":"bits_event"}}' "bits"
ps '{"topic":"channel-points-channel-v1","message":{"type":"reward-redeemed","data":{"redemption":{"user":{"login":"redeemer01","display_name":"Redeemer01"},"reward":{"title":"Headpats","cost":100},"user_input":"please"}}}}' "channel-point redeem"
ps '{"topic":"following","message":{"display_name":"Follower01","username":"follower01","user_id":"120472046"}}' "follow"
ps '{"topic":"whispers","message":{"type":"whisper_received","data_object":{"body":"psst","tags":{"login":"whisperer01","display_name":"Whisperer01"}}}}' "whisper"
for m in slow followers r9kbeta emoteonly slowoff followersoff r9kbetaoff emoteonlyoff; do
  ps '{"topic":"chat_moderator_actions","message":{"data":{"moderation_action":"'$m'"}}}' "chat mode $m"
done
chat '@badge-info=;badges=;display-name=Raider01;login=raider01;msg-id=raid;msg-param-displayName=Raider01;msg-param-login=raider01;msg-param-viewerCount=42;room-id=1001;user-id=4001 :tmi.twitch.tv USERNOTICE #stubchannel' "raid"
chat '@badge-info=;badges=;display-name=Gifter02;login=gifter02;msg-id=submysterygift;msg-param-mass-gift-count=5;msg-param-sub-plan=1000;msg-param-sender-count=20;room-id=1001;user-id=4002 :tmi.twitch.tv USERNOTICE #stubchannel' "gift bomb"
chat ':hoster01!hoster01@hoster01.tmi.twitch.tv HOSTTARGET #stubchannel :hoster01 12' "host"
