#!/usr/bin/env python3
# Stand-in for Streamlabs Desktop's remote-control API: newline-delimited JSON-RPC 2.0 over a
# raw TCP socket on 127.0.0.1:28194 (no authentication), for running the program against on
# loopback. Python 3 stdlib only.   python3 stubs/streamlabs/streamlabs_stub.py [--port 28194]
# It holds two scene collections with their scenes and items, a few audio sources and the
# streaming/recording status, changes them as calls come in and sends the subscribed events
# (sceneSwitched, collectionSwitched, itemUpdated, streaming/recordingStatusChange...).
# A line typed on stdin is sent to every client as it is (to push any other event).
import argparse, json, socket, sys, threading, time


class State:
    def __init__(self):
        self.collections = [
            {"id": "coll_main", "name": "Main", "scenes": [
                {"id": "scene_live", "name": "Live", "items": [
                    {"sceneItemId": "item_cam", "sourceId": "src_cam", "name": "Camera", "visible": True},
                    {"sceneItemId": "item_chat", "sourceId": "src_chat", "name": "Chat", "visible": True}]},
                {"id": "scene_brb", "name": "Be Right Back", "items": [
                    {"sceneItemId": "item_logo", "sourceId": "src_logo", "name": "Logo", "visible": False}]}]},
            {"id": "coll_backup", "name": "Backup", "scenes": [
                {"id": "scene_backup", "name": "Backup Scene", "items": [
                    {"sceneItemId": "item_cam2", "sourceId": "src_cam", "name": "Camera", "visible": True}]}]},
        ]
        self.collection = self.collections[0]
        self.active = self.collection["scenes"][0]
        self.audio = [{"id": "src_mic", "name": "Mic/Aux", "muted": False},
                      {"id": "src_desktop", "name": "Desktop Audio", "muted": False}]
        self.streaming, self.recording, self.replay, self.studio = "offline", "offline", "offline", False
        self.lock = threading.RLock()


def scene_model(scene):
    return {"resourceId": 'Scene["%s"]' % scene["id"], "_type": "HELPER", "id": scene["id"], "name": scene["name"],
            "nodes": [item_model(scene, it) for it in scene["items"]]}


def item_model(scene, it):
    return {"resourceId": 'SceneItem["%s","%s","%s"]' % (scene["id"], it["sceneItemId"], it["sourceId"]),
            "_type": "HELPER", "id": it["sceneItemId"], "sceneItemId": it["sceneItemId"], "sourceId": it["sourceId"],
            "sceneId": scene["id"], "name": it["name"], "sceneNodeType": "item", "visible": it["visible"]}


class Stub:
    def __init__(self, port):
        self.port, self.state, self.clients = port, State(), []
        self.log = lambda *a: print(*a, flush=True)

    def emit(self, event, data):
        self.log("event", event, json.dumps(data))
        line = json.dumps({"jsonrpc": "2.0", "id": None, "result": {"_type": "EVENT", "emitter": "STREAM",
                                                                     "resourceId": event, "data": data}}) + "\n"
        for c in list(self.clients):
            if event in c["subs"]:
                try:
                    c["conn"].sendall(line.encode())
                except OSError:
                    pass

    def status(self, kind, steps):
        for st in steps:
            setattr(self.state, kind, st)
            self.emit("StreamingService.%sStatusChange" % kind, st)

    def call(self, client, method, resource, args):
        s = self.state
        with s.lock:
            service = resource.split("[", 1)[0]
            if service.endswith("Service") and method in EVENTS.get(service, ()):
                client["subs"].add(service + "." + method)
                return {"_type": "SUBSCRIPTION", "resourceId": service + "." + method, "emitter": "STREAM"}
            if (service, method) == ("ScenesService", "getScenes"):
                return [scene_model(sc) for sc in s.collection["scenes"]]
            if (service, method) == ("ScenesService", "activeScene"):
                return scene_model(s.active)
            if (service, method) == ("ScenesService", "makeSceneActive"):
                scene = next((sc for sc in s.collection["scenes"] if sc["id"] == args[0]), None)
                if scene is None:
                    return False
                s.active = scene
                self.emit("ScenesService.sceneSwitched", scene_model(scene))
                return True
            if (service, method) == ("StreamingService", "getModel"):
                return {"streamingStatus": s.streaming, "recordingStatus": s.recording, "replayBufferStatus": s.replay,
                        "streamingStatusTime": time.strftime("%Y-%m-%dT%H:%M:%SZ")}
            if (service, method) == ("StreamingService", "toggleStreaming"):
                self.status("streaming", ["starting", "live"] if s.streaming == "offline" else ["ending", "offline"])
                return None
            if (service, method) == ("StreamingService", "toggleRecording"):
                self.status("recording", ["starting", "recording"] if s.recording == "offline" else ["stopping", "offline"])
                return None
            if (service, method) in (("StreamingService", "startReplayBuffer"), ("StreamingService", "stopReplayBuffer")):
                s.replay = "running" if method.startswith("start") else "offline"
                self.emit("StreamingService.replayBufferStatusChange", s.replay)
                return None
            if (service, method) == ("StreamingService", "saveReplay"):
                if s.replay != "running":
                    raise ValueError("The replay buffer is not running")
                self.emit("StreamingService.replayBufferStatusChange", "saving")
                return None
            if service == "TransitionsService" and method in ("enableStudioMode", "disableStudioMode"):
                s.studio = method == "enableStudioMode"
                self.emit("TransitionsService.studioModeChanged", s.studio)
                return None
            if (service, method) == ("TransitionsService", "executeStudioModeTransition"):
                if not s.studio:
                    raise ValueError("Studio mode is not enabled")
                return None
            if (service, method) == ("AudioService", "getSources"):
                return [{"resourceId": 'AudioSource["%s"]' % a["id"], "_type": "HELPER", "sourceId": a["id"], "id": a["id"],
                         "name": a["name"], "muted": a["muted"]} for a in s.audio]
            if (service, method) == ("SceneCollectionsService", "collections"):
                return [{"id": c["id"], "name": c["name"]} for c in s.collections]
            if (service, method) == ("SceneCollectionsService", "activeCollection"):
                return {"id": s.collection["id"], "name": s.collection["name"]}
            if (service, method) == ("SceneCollectionsService", "load"):
                coll = next((c for c in s.collections if c["id"] == args[0]), None)
                if coll is None:
                    raise ValueError("No collection " + str(args[0]))
                s.collection, s.active = coll, coll["scenes"][0]
                self.emit("SceneCollectionsService.collectionSwitched", {"id": coll["id"], "name": coll["name"]})
                self.emit("ScenesService.sceneSwitched", scene_model(s.active))
                return None
            if service == "AudioSource" and method == "setMuted":
                src = next((a for a in s.audio if 'AudioSource["%s"]' % a["id"] == resource), None)
                if src is None:
                    raise ValueError("No audio source " + resource)
                src["muted"] = bool(args[0])
                return None
            if service == "SceneItem" and method == "setVisibility":
                for sc in s.collection["scenes"]:
                    for it in sc["items"]:
                        if item_model(sc, it)["resourceId"] == resource:
                            it["visible"] = bool(args[0])
                            self.emit("ScenesService.itemUpdated", item_model(sc, it))
                            return None
                raise ValueError("No scene item " + resource)
            raise LookupError(method)

    def serve(self, conn):
        client = {"conn": conn, "subs": set()}
        self.clients.append(client)
        buf = b""
        try:
            while True:
                chunk = conn.recv(65536)
                if not chunk:
                    break
                buf += chunk
                while b"\n" in buf:
                    line, buf = buf.split(b"\n", 1)
                    if not line.strip():
                        continue
                    req = json.loads(line)
                    params = req.get("params", {})
                    out = {"jsonrpc": "2.0", "id": req.get("id")}
                    try:
                        out["result"] = self.call(client, req.get("method"), params.get("resource", ""), params.get("args", []))
                    except LookupError as e:
                        out["error"] = {"code": -32601, "message": "Method not found: %s" % e}
                    except (ValueError, IndexError) as e:
                        out["error"] = {"code": -32600, "message": str(e)}
                    self.log("call", req.get("id"), params.get("resource"), req.get("method"), params.get("args", []),
                             "->", "error" if "error" in out else "ok")
                    conn.sendall((json.dumps(out) + "\n").encode())
        except (OSError, ValueError):
            pass
        finally:
            self.clients.remove(client)
            conn.close()

    def console(self):
        for line in sys.stdin:
            for c in list(self.clients):
                try:
                    c["conn"].sendall((line.strip() + "\n").encode())
                except OSError:
                    pass

    def run(self):
        srv = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        srv.bind(("127.0.0.1", self.port))
        srv.listen(4)
        self.log("Streamlabs stand-in on 127.0.0.1:%d" % self.port)
        threading.Thread(target=self.console, daemon=True).start()
        while True:
            conn, _ = srv.accept()
            threading.Thread(target=self.serve, args=(conn,), daemon=True).start()


EVENTS = {"ScenesService": ("sceneSwitched", "sceneAdded", "sceneRemoved", "itemAdded", "itemRemoved", "itemUpdated"),
          "StreamingService": ("streamingStatusChange", "recordingStatusChange", "replayBufferStatusChange"),
          "SceneCollectionsService": ("collectionSwitched", "collectionUpdated", "collectionAdded", "collectionRemoved"),
          "TransitionsService": ("studioModeChanged",)}

if __name__ == "__main__":
    p = argparse.ArgumentParser(description="Streamlabs Desktop API stand-in on loopback")
    p.add_argument("--port", type=int, default=28194)
    Stub(p.parse_args().port).run()
