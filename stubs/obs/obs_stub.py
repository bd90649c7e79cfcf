#!/usr/bin/env python3
# Stand-in for OBS Studio's websocket server (obs-websocket v5, rpcVersion 1, with a small
# v4 mode), for running the program against on loopback. Python 3 stdlib only.
#   python3 stubs/obs/obs_stub.py [--port 4455] [--password secret] [--v4]
# It holds a few scenes (one with a group), inputs, filters, profiles, scene collections and
# transitions, changes them as requests come in and reports each change back as an event.
# Typing a line on stdin pushes it: `event <EventType> <json eventData>` (v5) or raw JSON.
import argparse, base64, hashlib, json, os, random, socket, string, struct, sys, threading, time

PNG = base64.b64decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")


def sha_b64(text):
    return base64.b64encode(hashlib.sha256(text.encode()).digest()).decode()


class State:
    def __init__(self):
        self.scenes = ["Live", "Intro"]
        self.items = {  # scene or group -> list of scene items
            "Live": [{"sceneItemId": 1, "sourceName": "Camera", "inputKind": "v4l2_input", "isGroup": False, "enabled": True},
                     {"sceneItemId": 2, "sourceName": "Overlay", "inputKind": "browser_source", "isGroup": False, "enabled": True},
                     {"sceneItemId": 3, "sourceName": "Group 1", "inputKind": None, "isGroup": True, "enabled": True}],
            "Intro": [{"sceneItemId": 1, "sourceName": "Logo", "inputKind": "image_source", "isGroup": False, "enabled": True},
                      {"sceneItemId": 2, "sourceName": "Mic", "inputKind": "pulse_input_capture", "isGroup": False, "enabled": True}],
            "Group 1": [{"sceneItemId": 4, "sourceName": "Logo", "inputKind": "image_source", "isGroup": False, "enabled": False}],
        }
        self.filters = {"Live": {"Color Fix": True}, "Intro": {"Blur": False}, "Camera": {"Sharpen": True},
                        "Mic": {"Noise Gate": True}, "Overlay": {}, "Logo": {}, "Desktop Audio": {}}
        self.inputs = {"Camera": ["v4l2_input", {}], "Overlay": ["browser_source", {"url": "http://127.0.0.1/"}],
                       "Logo": ["image_source", {"file": ""}], "Mic": ["pulse_input_capture", {}],
                       "Desktop Audio": ["pulse_output_capture", {}]}
        self.volume = {n: 0.0 for n in self.inputs}
        self.muted = {n: False for n in self.inputs}
        self.program, self.preview, self.studio = "Live", "Intro", False
        self.profiles, self.profile = ["Default", "Streaming"], "Default"
        self.collections, self.collection = ["Main", "Backup"], "Main"
        self.transitions, self.transition, self.duration = ["Fade", "Cut"], "Fade", 300
        self.outputs = {"Stream": False, "Record": False, "ReplayBuffer": False, "Virtualcam": False}
        self.started = time.time()
        self.lock = threading.RLock()


class Client:
    """One websocket connection: RFC 6455 server side (text frames, ping, close)."""

    def __init__(self, server, conn):
        self.server, self.conn, self.identified = server, conn, False
        self.wlock = threading.Lock()

    def handshake(self):
        data = b""
        while b"\r\n\r\n" not in data:
            chunk = self.conn.recv(4096)
            if not chunk:
                return False
            data += chunk
        key = None
        for line in data.decode("latin-1").split("\r\n"):
            if line.lower().startswith("sec-websocket-key:"):
                key = line.split(":", 1)[1].strip()
        if key is None:
            return False
        accept = base64.b64encode(hashlib.sha1((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest()).decode()
        self.conn.sendall(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                           "Sec-WebSocket-Accept: %s\r\n\r\n" % accept).encode())
        return True

    def recv_exact(self, n):
        buf = b""
        while len(buf) < n:
            chunk = self.conn.recv(n - len(buf))
            if not chunk:
                raise EOFError
            buf += chunk
        return buf

    def recv_message(self):
        parts = []
        while True:
            b1, b2 = self.recv_exact(2)
            op, n = b1 & 0x0F, b2 & 0x7F
            if n == 126:
                n = struct.unpack(">H", self.recv_exact(2))[0]
            elif n == 127:
                n = struct.unpack(">Q", self.recv_exact(8))[0]
            mask = self.recv_exact(4) if b2 & 0x80 else b"\0\0\0\0"
            payload = bytes(c ^ mask[i % 4] for i, c in enumerate(self.recv_exact(n)))
            if op == 8:
                raise EOFError
            if op == 9:
                self.frame(10, payload)
                continue
            if op == 10:
                continue
            parts.append(payload)
            if b1 & 0x80:
                return b"".join(parts).decode()

    def frame(self, op, payload):
        n = len(payload)
        head = bytes([0x80 | op]) + (bytes([n]) if n < 126 else bytes([126]) + struct.pack(">H", n) if n < 65536
                                     else bytes([127]) + struct.pack(">Q", n))
        with self.wlock:
            self.conn.sendall(head + payload)

    def send(self, obj):
        self.frame(1, json.dumps(obj).encode())

    def close(self, code, reason=""):
        try:
            self.frame(8, struct.pack(">H", code) + reason.encode())
        finally:
            self.conn.close()


class ObsStub:
    def __init__(self, port, password, v4):
        self.port, self.password, self.v4 = port, password, v4
        self.state, self.clients = State(), []
        self.log = lambda *a: print(*a, flush=True)

    # ---------- events ----------
    def event(self, etype, data):
        self.log("event", etype, json.dumps(data))
        for c in list(self.clients):
            if c.identified:
                try:
                    c.send({"update-type": etype, **data} if self.v4 else {"op": 5, "d": {"eventType": etype, "eventIntent": 1, "eventData": data}})
                except OSError:
                    pass

    def output_events(self, name, active):
        s = "OBS_WEBSOCKET_OUTPUT_"
        for st in (["STARTING", "STARTED"] if active else ["STOPPING", "STOPPED"]):
            self.event(name + "StateChanged", {"outputActive": st == "STARTED", "outputState": s + st})

    # ---------- v5 requests ----------
    def request(self, rtype, d):
        """Returns (ok, code, comment, responseData) and changes the state."""
        s = self.state
        with s.lock:
            def need(*keys):
                for k in keys:
                    if k not in d:
                        raise KeyError(k)
            def item(scene, iid):
                for it in s.items.get(scene, []):
                    if it["sceneItemId"] == iid:
                        return it
                raise LookupError("no scene item %s in %s" % (iid, scene))
            def known(lst, name, what):
                if name not in lst:
                    raise LookupError("no %s named %s" % (what, name))
            if rtype == "GetVersion":
                return {"obsVersion": "30.0.0", "obsWebSocketVersion": "5.3.0", "rpcVersion": 1,
                        "availableRequests": [], "platform": "stub"}
            if rtype == "GetStats":
                return {"cpuUsage": round(random.uniform(1, 9), 2), "activeFps": 60.0, "memoryUsage": 256.5,
                        "availableDiskSpace": 100000.0}
            if rtype == "GetProfileList":
                return {"currentProfileName": s.profile, "profiles": s.profiles}
            if rtype == "GetSceneCollectionList":
                return {"currentSceneCollectionName": s.collection, "sceneCollections": s.collections}
            if rtype == "GetSceneList":
                return {"currentProgramSceneName": s.program, "currentPreviewSceneName": s.preview if s.studio else None,
                        "scenes": [{"sceneName": n, "sceneIndex": len(s.scenes) - 1 - i} for i, n in enumerate(s.scenes)]}
            if rtype in ("GetCurrentProgramScene",):
                return {"currentProgramSceneName": s.program}
            if rtype == "GetSceneTransitionList":
                return {"currentSceneTransitionName": s.transition,
                        "transitions": [{"transitionName": t, "transitionKind": t.lower() + "_transition"} for t in s.transitions]}
            if rtype == "GetInputList":
                return {"inputs": [{"inputName": n, "inputKind": k, "unversionedInputKind": k} for n, (k, _) in s.inputs.items()]}
            if rtype == "GetSpecialInputs":
                return {"desktop1": "Desktop Audio", "desktop2": None, "mic1": "Mic", "mic2": None, "mic3": None, "mic4": None}
            if rtype in ("GetStreamStatus", "GetRecordStatus", "GetVirtualCamStatus", "GetReplayBufferStatus"):
                out = {"GetStreamStatus": "Stream", "GetRecordStatus": "Record", "GetVirtualCamStatus": "Virtualcam"}.get(rtype, "ReplayBuffer")
                active = s.outputs[out]
                secs = int((time.time() - s.started) * 1000) if active else 0
                return {"outputActive": active, "outputDuration": secs, "outputBytes": secs * 500,
                        "outputTotalFrames": secs // 16, "outputSkippedFrames": 0, "outputReconnecting": False}
            if rtype == "GetStudioModeEnabled":
                return {"studioModeEnabled": s.studio}
            if rtype == "GetSourceFilterList":
                need("sourceName")
                f = s.filters.get(d["sourceName"])
                if f is None:
                    raise LookupError("no source " + d["sourceName"])
                return {"filters": [{"filterName": k, "filterEnabled": v, "filterKind": "stub_filter", "filterIndex": i,
                                     "filterSettings": {}} for i, (k, v) in enumerate(f.items())]}
            if rtype in ("GetSceneItemList", "GetGroupSceneItemList"):
                name = d.get("sceneName")
                if name not in s.items:
                    raise LookupError("no scene " + str(name))
                return {"sceneItems": [{"sourceName": it["sourceName"], "sceneItemId": it["sceneItemId"], "sceneItemIndex": i,
                                        "sceneItemEnabled": it["enabled"], "inputKind": it["inputKind"], "isGroup": it["isGroup"]}
                                       for i, it in enumerate(s.items[name])]}
            if rtype == "GetSceneItemEnabled":
                need("sceneName", "sceneItemId")
                return {"sceneItemEnabled": item(d["sceneName"], d["sceneItemId"])["enabled"]}
            if rtype == "GetInputVolume":
                need("inputName"); known(s.inputs, d["inputName"], "input")
                db = s.volume[d["inputName"]]
                return {"inputVolumeDb": db, "inputVolumeMul": 10 ** (db / 20)}
            if rtype == "GetInputMute":
                need("inputName"); known(s.inputs, d["inputName"], "input")
                return {"inputMuted": s.muted[d["inputName"]]}
            if rtype == "GetInputSettings":
                need("inputName"); known(s.inputs, d["inputName"], "input")
                return {"inputKind": s.inputs[d["inputName"]][0], "inputSettings": s.inputs[d["inputName"]][1]}
            if rtype == "GetSourceScreenshot":
                need("sourceName")
                return {"imageData": "data:image/png;base64," + base64.b64encode(PNG).decode()}
            if rtype == "SaveSourceScreenshot":
                need("sourceName", "imageFilePath")
                with open(d["imageFilePath"], "wb") as f:
                    f.write(PNG)
                return {}
            # ----- changes, each reported as its event -----
            if rtype == "SetCurrentProgramScene":
                need("sceneName"); known(s.scenes, d["sceneName"], "scene")
                s.program = d["sceneName"]
                self.event("CurrentProgramSceneChanged", {"sceneName": s.program})
                return {}
            if rtype == "SetCurrentPreviewScene":
                need("sceneName"); known(s.scenes, d["sceneName"], "scene")
                if not s.studio:
                    raise PermissionError("Studio mode is not active.")
                s.preview = d["sceneName"]
                self.event("CurrentPreviewSceneChanged", {"sceneName": s.preview})
                return {}
            if rtype == "SetCurrentProfile":
                need("profileName"); known(s.profiles, d["profileName"], "profile")
                self.event("CurrentProfileChanging", {"profileName": s.profile})
                s.profile = d["profileName"]
                self.event("CurrentProfileChanged", {"profileName": s.profile})
                return {}
            if rtype == "SetCurrentSceneCollection":
                need("sceneCollectionName"); known(s.collections, d["sceneCollectionName"], "scene collection")
                self.event("CurrentSceneCollectionChanging", {"sceneCollectionName": s.collection})
                s.collection = d["sceneCollectionName"]
                self.event("CurrentSceneCollectionChanged", {"sceneCollectionName": s.collection})
                return {}
            if rtype == "SetStudioModeEnabled":
                need("studioModeEnabled")
                if s.studio != bool(d["studioModeEnabled"]):
                    s.studio = bool(d["studioModeEnabled"])
                    self.event("StudioModeStateChanged", {"studioModeEnabled": s.studio})
                return {}
            if rtype == "TriggerStudioModeTransition":
                if not s.studio:
                    raise PermissionError("Studio mode is not active.")
                s.program, s.preview = s.preview, s.program
                self.event("CurrentProgramSceneChanged", {"sceneName": s.program})
                self.event("CurrentPreviewSceneChanged", {"sceneName": s.preview})
                return {}
            if rtype == "SetCurrentSceneTransition":
                need("transitionName"); known(s.transitions, d["transitionName"], "transition")
                s.transition = d["transitionName"]
                self.event("CurrentSceneTransitionChanged", {"transitionName": s.transition})
                return {}
            if rtype == "SetCurrentSceneTransitionDuration":
                need("transitionDuration")
                s.duration = int(d["transitionDuration"])
                self.event("CurrentSceneTransitionDurationChanged", {"transitionDuration": s.duration})
                return {}
            for out in ("Stream", "Record", "ReplayBuffer", "Virtualcam"):
                if rtype in ("Start" + out, "Stop" + out, "Toggle" + out):
                    want = (not s.outputs[out]) if rtype.startswith("Toggle") else rtype.startswith("Start")
                    if want == s.outputs[out] and not rtype.startswith("Toggle"):
                        raise PermissionError("Output already " + ("active" if want else "inactive"))
                    s.outputs[out] = want
                    if want:
                        s.started = time.time()
                    self.output_events(out, want)
                    return {"outputActive": want} if rtype.startswith("Toggle") else {}
            if rtype in ("PauseRecord", "ResumeRecord"):
                self.event("RecordStateChanged", {"outputActive": True, "outputState": "OBS_WEBSOCKET_OUTPUT_" + ("PAUSED" if rtype == "PauseRecord" else "RESUMED")})
                return {}
            if rtype == "SaveReplayBuffer":
                self.event("ReplayBufferSaved", {"savedReplayPath": "/tmp/replay.mkv"})
                return {}
            if rtype == "SetSceneItemEnabled":
                need("sceneName", "sceneItemId", "sceneItemEnabled")
                it = item(d["sceneName"], d["sceneItemId"])
                it["enabled"] = bool(d["sceneItemEnabled"])
                self.event("SceneItemEnableStateChanged", {"sceneName": d["sceneName"], "sceneItemId": it["sceneItemId"],
                                                           "sceneItemEnabled": it["enabled"]})
                return {}
            if rtype == "SetSourceFilterEnabled":
                need("sourceName", "filterName", "filterEnabled")
                f = s.filters.get(d["sourceName"], {})
                if d["filterName"] not in f:
                    raise LookupError("no filter %s on %s" % (d["filterName"], d["sourceName"]))
                f[d["filterName"]] = bool(d["filterEnabled"])
                self.event("SourceFilterEnableStateChanged", {"sourceName": d["sourceName"], "filterName": d["filterName"],
                                                              "filterEnabled": f[d["filterName"]]})
                return {}
            if rtype == "SetInputVolume":
                need("inputName"); known(s.inputs, d["inputName"], "input")
                if "inputVolumeDb" in d:
                    db = float(d["inputVolumeDb"])
                else:
                    import math
                    mul = float(d["inputVolumeMul"])
                    db = 20 * math.log10(mul) if mul > 0 else -100.0
                s.volume[d["inputName"]] = db
                self.event("InputVolumeChanged", {"inputName": d["inputName"], "inputVolumeDb": db, "inputVolumeMul": 10 ** (db / 20)})
                return {}
            if rtype in ("SetInputMute", "ToggleInputMute"):
                need("inputName"); known(s.inputs, d["inputName"], "input")
                n = d["inputName"]
                s.muted[n] = (not s.muted[n]) if rtype == "ToggleInputMute" else bool(d["inputMuted"])
                self.event("InputMuteStateChanged", {"inputName": n, "inputMuted": s.muted[n]})
                return {"inputMuted": s.muted[n]} if rtype == "ToggleInputMute" else {}
            if rtype == "SetInputSettings":
                need("inputName", "inputSettings"); known(s.inputs, d["inputName"], "input")
                s.inputs[d["inputName"]][1].update(d["inputSettings"])
                self.event("InputSettingsChanged", {"inputName": d["inputName"], "inputSettings": s.inputs[d["inputName"]][1]})
                return {}
            if rtype == "TriggerMediaInputAction":
                need("inputName", "mediaAction")
                self.event("MediaInputActionTriggered", {"inputName": d["inputName"], "mediaAction": d["mediaAction"]})
                return {}
            raise NotImplementedError("Your request type is not valid.")

    def answer(self, rtype, rid, d):
        try:
            data = self.request(rtype, d or {})
            status = {"result": True, "code": 100}
        except NotImplementedError as e:
            data, status = None, {"result": False, "code": 204, "comment": str(e)}
        except KeyError as e:
            data, status = None, {"result": False, "code": 300, "comment": "Missing field: %s" % e}
        except LookupError as e:
            data, status = None, {"result": False, "code": 600, "comment": str(e)}
        except PermissionError as e:
            data, status = None, {"result": False, "code": 500, "comment": str(e)}
        self.log("request", rtype, rid, "->", status["code"])
        out = {"requestType": rtype, "requestId": rid, "requestStatus": status}
        if data is not None:
            out["responseData"] = data
        return out

    # ---------- v4 ----------
    def v4_request(self, c, msg):
        s, t, mid = self.state, msg.get("request-type"), msg.get("message-id")
        r = {"message-id": mid, "status": "ok"}
        with s.lock:
            if t == "GetAuthRequired":
                if self.password:
                    c.salt, c.challenge = rand(), rand()
                    r.update({"authRequired": True, "salt": c.salt, "challenge": c.challenge})
                else:
                    r["authRequired"] = False
                    c.identified = True
            elif t == "Authenticate":
                if msg.get("auth") == sha_b64(sha_b64(self.password + c.salt) + c.challenge):
                    c.identified = True
                else:
                    r = {"message-id": mid, "status": "error", "error": "Authentication Failed."}
            elif not c.identified:
                r = {"message-id": mid, "status": "error", "error": "Not Authenticated"}
            elif t == "GetVersion":
                r.update({"obs-websocket-version": "4.9.1", "obs-studio-version": "27.2.4"})
            elif t == "GetSceneList":
                r.update({"current-scene": s.program, "scenes": [{"name": n, "sources": [
                    {"name": it["sourceName"], "type": "group" if it["isGroup"] else "input", "id": it["sceneItemId"],
                     "render": it["enabled"], "groupChildren": [{"name": g["sourceName"], "type": "input"} for g in s.items.get(it["sourceName"], [])] if it["isGroup"] else []}
                    for it in s.items[n]]} for n in s.scenes]})
            elif t == "GetSourcesList":
                r["sources"] = [{"name": n, "type": "input", "typeId": k} for n, (k, _) in s.inputs.items()]
            elif t == "GetSpecialSources":
                r.update({"desktop-1": "Desktop Audio", "mic-1": "Mic"})
            elif t == "ListProfiles":
                r.update({"profile-name": s.profile, "profiles": [{"profile-name": p} for p in s.profiles]})
            elif t == "ListSceneCollections":
                r["scene-collections"] = [{"sc-name": n} for n in s.collections]
            elif t == "GetTransitionList":
                r.update({"current-transition": s.transition, "transitions": [{"name": n} for n in s.transitions]})
            elif t in ("GetCurrentTransition",):
                r.update({"name": s.transition, "duration": s.duration})
            elif t == "GetStreamingStatus":
                r.update({"streaming": s.outputs["Stream"], "recording": s.outputs["Record"]})
            elif t == "GetStudioModeStatus":
                r["studio-mode"] = s.studio
            elif t == "GetCurrentScene":
                r["name"] = s.program
            elif t == "SetHeartbeat":
                c.heartbeat = bool(msg.get("enable"))
            elif t == "ExecuteBatch":
                r["results"] = [self.v4_request(c, sub) for sub in msg.get("requests", [])]
            elif t == "GetSceneItemProperties":
                it = next((i for i in s.items.get(msg.get("scene-name") or s.program, []) if i["sourceName"] == msg.get("item")), None)
                r.update({"name": msg.get("item"), "visible": bool(it and it["enabled"])})
            elif t == "GetMute":
                r.update({"name": msg.get("source"), "muted": s.muted.get(msg.get("source"), False)})
            elif t == "GetVolume":
                r.update({"name": msg.get("source"), "volume": 10 ** (s.volume.get(msg.get("source"), 0.0) / 20)})
            elif t == "GetSourceFilters":
                r["filters"] = [{"name": k, "enabled": v} for k, v in s.filters.get(msg.get("sourceName"), {}).items()]
            elif t == "SetCurrentScene":
                s.program = msg.get("scene-name")
                self.event("SwitchScenes", {"scene-name": s.program})
            elif t in ("StartStreaming", "StopStreaming", "StartStopStreaming"):
                s.outputs["Stream"] = t == "StartStreaming" or (t == "StartStopStreaming" and not s.outputs["Stream"])
                self.event("StreamStarted" if s.outputs["Stream"] else "StreamStopped", {})
            elif t in ("EnableStudioMode", "DisableStudioMode", "ToggleStudioMode"):
                s.studio = t == "EnableStudioMode" or (t == "ToggleStudioMode" and not s.studio)
                self.event("StudioModeSwitched", {"new-state": s.studio})
            elif t == "SetSceneItemProperties":
                for i in s.items.get(msg.get("scene-name") or s.program, []):
                    if i["sourceName"] == msg.get("item"):
                        i["enabled"] = bool(msg.get("visible"))
                        self.event("SceneItemVisibilityChanged", {"scene-name": msg.get("scene-name"), "item-name": i["sourceName"], "item-visible": i["enabled"]})
            else:
                r = {"message-id": mid, "status": "error", "error": "invalid request type"}
        self.log("v4 request", t, mid, "->", r["status"])
        return r

    # ---------- connection ----------
    def serve_client(self, conn):
        c = Client(self, conn)
        try:
            if not c.handshake():
                conn.close()
                return
            self.clients.append(c)
            if not self.v4:
                hello = {"obsWebSocketVersion": "5.3.0", "rpcVersion": 1}
                if self.password:
                    c.salt, c.challenge = rand(), rand()
                    hello["authentication"] = {"challenge": c.challenge, "salt": c.salt}
                c.send({"op": 0, "d": hello})
            else:
                threading.Thread(target=self.heartbeat, args=(c,), daemon=True).start()
            while True:
                msg = json.loads(c.recv_message())
                if self.v4:
                    c.send(self.v4_request(c, msg))
                    continue
                op, d = msg.get("op"), msg.get("d", {})
                if op == 1:
                    if self.password and d.get("authentication") != sha_b64(sha_b64(self.password + c.salt) + c.challenge):
                        self.log("identify: wrong password")
                        c.close(4009, "Authentication failed.")
                        return
                    c.identified = True
                    c.send({"op": 2, "d": {"negotiatedRpcVersion": 1}})
                elif not c.identified:
                    c.close(4007, "Not identified.")
                    return
                elif op == 6:
                    c.send({"op": 7, "d": self.answer(d.get("requestType"), d.get("requestId"), d.get("requestData"))})
                elif op == 8:
                    results = []
                    for r in d.get("requests", []):
                        res = self.answer(r.get("requestType"), r.get("requestId"), r.get("requestData"))
                        results.append(res)
                        if d.get("haltOnFailure") and not res["requestStatus"]["result"]:
                            break
                    c.send({"op": 9, "d": {"requestId": d.get("requestId"), "results": results}})
                elif op == 3:
                    pass  # Reidentify: subscriptions are not filtered by this stand-in
                else:
                    c.close(4004, "Unknown op code.")
                    return
        except (EOFError, OSError, ValueError):
            pass
        finally:
            if c in self.clients:
                self.clients.remove(c)
            conn.close()

    def heartbeat(self, c):
        while c in self.clients:
            time.sleep(2)
            if getattr(c, "heartbeat", False) and c.identified:
                try:
                    c.send({"update-type": "Heartbeat", "pulse": True, "stats": {"cpu-usage": round(random.uniform(1, 9), 2),
                            "fps": 60.0, "memory-usage": 256.5, "free-disk-space": 100000.0}})
                except OSError:
                    return

    def console(self):
        for line in sys.stdin:
            line = line.strip()
            try:
                if line.startswith("event "):
                    parts = line.split(" ", 2)
                    self.event(parts[1], json.loads(parts[2]) if len(parts) > 2 else {})
                elif line:
                    for c in list(self.clients):
                        c.send(json.loads(line))
            except (ValueError, OSError) as e:
                self.log("console:", e)

    def run(self):
        srv = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        srv.bind(("127.0.0.1", self.port))
        srv.listen(8)
        self.log("OBS stand-in (%s) on ws://127.0.0.1:%d%s" % ("v4" if self.v4 else "v5", self.port,
                                                              ", password set" if self.password else ""))
        threading.Thread(target=self.console, daemon=True).start()
        while True:
            conn, _ = srv.accept()
            threading.Thread(target=self.serve_client, args=(conn,), daemon=True).start()


def rand():
    return "".join(random.choice(string.ascii_letters + string.digits) for _ in range(24))


if __name__ == "__main__":
    p = argparse.ArgumentParser(description="OBS websocket stand-in on loopback")
    p.add_argument("--port", type=int, default=4455)
    p.add_argument("--password", default="")
    p.add_argument("--v4", action="store_true", help="speak the legacy v4 protocol instead of v5")
    a = p.parse_args()
    ObsStub(a.port, a.password, a.v4).run()
