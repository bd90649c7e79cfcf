#!/usr/bin/env python3
# Stand-in for a third-party plugin process: an example plugin that talks to the program's plugin
# server (app.plugin.PluginManager) over loopback TCP, one JSON object per line both ways.
# It pairs, creates a state, updates it, answers each "action" with a state change, sends a choice
# list and a notification, fires an event, and exits on "closePlugin" or when the socket closes.
# Usage: python3 plugin.py [port]   (else env PLUGIN_PORT, else 12136 = PluginManager.PORT)
import json
import os
import socket
import sys

PLUGIN_ID = "example.plugin"
PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("PLUGIN_PORT", "12136"))


class ExamplePlugin:
    def __init__(self, port):
        self.sock = socket.create_connection(("127.0.0.1", port))
        self.reader = self.sock.makefile("r", encoding="utf-8")
        self.said = 0          # how many actions were answered
        self.settings = {}     # settings as the program sent them

    def send(self, obj):
        self.sock.sendall((json.dumps(obj) + "\n").encode("utf-8"))

    def log(self, text):
        print("example-plugin: " + text, flush=True)

    def start(self):
        self.send({"type": "pair", "id": PLUGIN_ID})

    def on_paired(self, msg):
        for entry in msg.get("settings", []):
            self.settings.update(entry)
        self.log("paired, settings %s" % self.settings)
        # A state made at run time, then its first value.
        self.send({"type": "createState", "id": "example.state.count", "desc": "Times said",
                   "defaultValue": "0"})
        self.send({"type": "stateUpdate", "id": "example.state.count", "value": "0"})
        # The choice list of the action's "example.pick" field.
        self.send({"type": "choiceUpdate", "id": "example.pick",
                   "value": ["red", "green", "blue"]})
        self.send({"type": "showNotification", "notificationId": "example.hello",
                   "title": "Example plugin", "msg": "The example plugin is running.",
                   "options": [{"id": "ok", "title": "OK"}]})
        self.send({"type": "triggerEvent", "eventId": "example.event.said",
                   "states": {"greeting": self.settings.get("Greeting", "")}})

    def on_action(self, msg):
        values = {d.get("id"): d.get("value") for d in msg.get("data", [])}
        text = str(values.get("example.text", ""))
        self.said += 1
        self.log("action %s %s" % (msg.get("actionId"), values))
        self.send({"type": "stateUpdate", "id": "example.state.said", "value": text})
        self.send({"type": "stateUpdate", "id": "example.state.count", "value": str(self.said)})
        self.send({"type": "settingUpdate", "name": "Status", "value": "said " + text})
        self.send({"type": "triggerEvent", "eventId": "example.event.said",
                   "states": {"text": text}})

    def run(self):
        self.start()
        for line in self.reader:
            line = line.strip()
            if not line:
                continue
            try:
                msg = json.loads(line)
            except ValueError:
                self.log("not JSON: " + line)
                continue
            kind = msg.get("type")
            if kind == "info":
                self.on_paired(msg)
            elif kind == "action":
                self.on_action(msg)
            elif kind == "settings":
                for entry in msg.get("values", []):
                    self.settings.update(entry)
                self.log("settings %s" % self.settings)
            elif kind == "closePlugin":
                self.log("close asked")
                break
            else:
                self.log("got %s" % line)
        self.sock.close()


if __name__ == "__main__":
    try:
        ExamplePlugin(PORT).run()
    except OSError as e:
        print("example-plugin: no connection: %s" % e, file=sys.stderr)
        sys.exit(1)
