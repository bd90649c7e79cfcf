#!/usr/bin/env python3
"""Stand-in for a Philips Hue bridge (REST API v1, plain HTTP) on loopback.

Own small state: lights, rooms/zones (groups) and scenes; a link button that must be "pressed"
before POST /api hands out a username; PUT .../lights/<id>/state and .../groups/<id>/action
change that state (on, bri, bri_inc, hue, sat, ct, ct_inc, alert, effect, scene).

Start:  python3 stubs/hue/hue_stub.py [port=8090]
Point the program at it: hueBridgeOverride=127.0.0.1:<port> in <data folder>/config.properties.
Control: POST /_link (press the link button), GET /_state (whole state), GET /_requests (recorded calls),
         GET /discovery (the discovery answer, [{"id":..,"internalipaddress":"127.0.0.1:<port>"}]).
"""
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.Lock()
STATE = {
    "link_pressed": False,
    "users": [],
    "lights": {
        "1": {"name": "Desk", "type": "Extended color light",
              "state": {"on": False, "bri": 127, "hue": 0, "sat": 0, "ct": 300, "alert": "none", "effect": "none"}},
        "2": {"name": "Ceiling", "type": "Color temperature light",
              "state": {"on": True, "bri": 254, "ct": 250, "alert": "none"}},
        "3": {"name": "Strip", "type": "Extended color light",
              "state": {"on": False, "bri": 50, "hue": 46920, "sat": 254, "ct": 153, "alert": "none", "effect": "none"}},
    },
    "groups": {
        "1": {"name": "Office", "type": "Room", "lights": ["1", "2"], "action": {"on": False, "bri": 127}},
        "2": {"name": "Desk zone", "type": "Zone", "lights": ["1", "3"], "action": {"on": False, "bri": 127}},
        "3": {"name": "Entertainment", "type": "Entertainment", "lights": ["3"], "action": {"on": False}},
    },
    "scenes": {
        "AbC123": {"name": "Relax", "group": "1", "type": "GroupScene", "lightstates": {"1": {"on": True, "bri": 144, "ct": 447}, "2": {"on": True, "bri": 144, "ct": 447}}},
        "DeF456": {"name": "Concentrate", "group": "1", "type": "GroupScene", "lightstates": {"1": {"on": True, "bri": 254, "ct": 233}, "2": {"on": True, "bri": 254, "ct": 233}}},
        "GhI789": {"name": "Sunset", "group": "2", "type": "GroupScene", "lightstates": {"1": {"on": True, "bri": 200, "hue": 5000, "sat": 200}, "3": {"on": True, "bri": 200, "hue": 6000, "sat": 220}}},
    },
    "requests": [],
}
LIMITS = {"bri": (1, 254), "hue": (0, 65535), "sat": (0, 254), "ct": (153, 500)}


def apply(light_state, body, prefix):
    """Applies a state/action body to one light's state; returns the success entries."""
    done = []
    for key, value in body.items():
        if key == "scene":
            continue
        target = key[:-4] if key.endswith("_inc") else key
        if key.endswith("_inc"):
            value = light_state.get(target, 0) + value
        if target in LIMITS:
            low, high = LIMITS[target]
            value = max(low, min(high, value))
        light_state[target] = value
        done.append({"success": {prefix + "/" + key: value}})
    return done


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def reply(self, obj, status=200):
        data = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode() if n else ""
        return raw

    def parts(self):
        return [p for p in self.path.split("?")[0].split("/") if p]

    def record(self, raw):
        STATE["requests"].append({"method": self.command, "path": self.path, "body": raw})

    def authorized(self, user):
        if user in STATE["users"]:
            return True
        self.reply([{"error": {"type": 1, "address": "/", "description": "unauthorized user"}}])
        return False

    def do_GET(self):
        p = self.parts()
        with LOCK:
            if p == ["_state"]:
                return self.reply({k: v for k, v in STATE.items() if k != "requests"})
            if p == ["_requests"]:
                return self.reply(STATE["requests"])
            if p == ["discovery"]:
                host = self.server.server_address
                return self.reply([{"id": "001788fffe000001", "internalipaddress": "%s:%d" % host}])
            self.record("")
            if len(p) >= 3 and p[0] == "api":
                if not self.authorized(p[1]):
                    return
                kind = p[2]
                if kind in ("lights", "groups", "scenes"):
                    items = STATE[kind]
                    if len(p) == 3:
                        return self.reply(items)
                    if p[3] in items:
                        return self.reply(items[p[3]])
                    return self.reply([{"error": {"type": 3, "address": "/%s/%s" % (kind, p[3]), "description": "resource not available"}}])
            self.reply([{"error": {"type": 4, "address": self.path, "description": "method not available"}}])

    def do_POST(self):
        p = self.parts()
        raw = self.body()
        with LOCK:
            if p == ["_link"]:
                STATE["link_pressed"] = True
                return self.reply({"link_pressed": True})
            self.record(raw)
            if p == ["api"]:
                try:
                    devicetype = json.loads(raw or "{}").get("devicetype", "")
                except ValueError:
                    return self.reply([{"error": {"type": 2, "address": "", "description": "body contains invalid json"}}])
                if not devicetype:
                    return self.reply([{"error": {"type": 5, "address": "/", "description": "invalid/missing parameters in body"}}])
                if not STATE["link_pressed"]:
                    return self.reply([{"error": {"type": 101, "address": "", "description": "link button not pressed"}}])
                user = "stubuser%d" % (len(STATE["users"]) + 1)
                STATE["users"].append(user)
                STATE["link_pressed"] = False
                return self.reply([{"success": {"username": user}}])
            self.reply([{"error": {"type": 4, "address": self.path, "description": "method not available"}}])

    def do_PUT(self):
        p = self.parts()
        raw = self.body()
        with LOCK:
            self.record(raw)
            if len(p) != 5 or p[0] != "api" or not self.authorized(p[1]):
                if len(p) != 5 or p[0] != "api":
                    self.reply([{"error": {"type": 4, "address": self.path, "description": "method not available"}}])
                return
            try:
                body = json.loads(raw)
            except ValueError:
                return self.reply([{"error": {"type": 2, "address": "", "description": "body contains invalid json"}}])
            kind, rid, what = p[2], p[3], p[4]
            if kind == "lights" and what == "state" and rid in STATE["lights"]:
                return self.reply(apply(STATE["lights"][rid]["state"], body, "/lights/%s/state" % rid))
            if kind == "groups" and what == "action" and rid in STATE["groups"]:
                group = STATE["groups"][rid]
                done = []
                if "scene" in body:
                    scene = STATE["scenes"].get(body["scene"])
                    if scene is None:
                        return self.reply([{"error": {"type": 7, "address": "/groups/%s/action/scene" % rid, "description": "invalid value for parameter, scene"}}])
                    for lid, ls in scene["lightstates"].items():
                        apply(STATE["lights"][lid]["state"], ls, "")
                    done.append({"success": {"/groups/%s/action/scene" % rid: body["scene"]}})
                for lid in group["lights"]:
                    apply(STATE["lights"][lid]["state"], body, "")
                done += apply(group["action"], body, "/groups/%s/action" % rid)
                return self.reply(done)
            self.reply([{"error": {"type": 3, "address": "/%s/%s" % (kind, rid), "description": "resource not available"}}])


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Hue bridge stand-in on http://127.0.0.1:%d  (hueBridgeOverride=127.0.0.1:%d)" % (port, port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
