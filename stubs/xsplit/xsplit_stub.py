#!/usr/bin/env python3
# Stand-in for the XSplit Broadcaster extension: a websocket CLIENT that connects to the program's
# XSplit server (Pref "xsplit.port", default 13201) on loopback, keeps a small broadcaster state
# (scenes with sources, current scene, live channels, recording, mic/speaker) and answers the
# program's TPnnn commands: TP950 scene list, TP900/TP901 live and recording state, TP910 current
# scene. Every command received is printed. One small frame per write, with a short pause, because
# the program's hand-written framing decodes one frame per socket read.
# Usage: python3 xsplit_stub.py [port]   then type on stdin: scene <name> | live <channel> |
#        stop <channel> | rec | norec | quit
import base64, hashlib, json, os, socket, struct, sys, threading, time

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 13201
GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"

state = {
    "scenes": [
        {"id": "sc1", "name": "Main", "sources": [{"id": "{src-cam}", "name": "Camera", "visible": True},
                                                   {"id": "{src-game}", "name": "Game", "visible": True}]},
        {"id": "sc2", "name": "BRB", "sources": [{"id": "{src-brb}", "name": "BRB Image", "visible": True}]},
        {"id": "sc3", "name": "Ending", "sources": []},
    ],
    "current": "sc1", "live": set(), "recording": False, "paused": False,
    "mic_muted": False, "speaker_muted": False, "mic": 100, "speaker": 100,
    "silence_detection": False, "noise_suppression": False,
}
lock = threading.Lock()


def send(sock, text):
    data = text.encode("utf-8")
    mask = os.urandom(4)
    if len(data) <= 125:
        head = struct.pack("!BB", 0x81, 0x80 | len(data))
    else:
        head = struct.pack("!BBH", 0x81, 0x80 | 126, len(data))
    body = bytes(b ^ mask[i % 4] for i, b in enumerate(data))
    with lock:
        sock.sendall(head + mask + body)
        time.sleep(0.05)  # one frame per read on the program's side
    print("-> " + text, flush=True)


def recv_exact(sock, n):
    buf = b""
    while len(buf) < n:
        chunk = sock.recv(n - len(buf))
        if not chunk:
            raise ConnectionError("closed")
        buf += chunk
    return buf


def read_frame(sock):
    b0, b1 = recv_exact(sock, 2)
    length = b1 & 0x7F
    if length == 126:
        length = struct.unpack("!H", recv_exact(sock, 2))[0]
    elif length == 127:
        length = struct.unpack("!Q", recv_exact(sock, 8))[0]
    mask = recv_exact(sock, 4) if b1 & 0x80 else None
    data = recv_exact(sock, length)
    if mask:
        data = bytes(b ^ mask[i % 4] for i, b in enumerate(data))
    return b0 & 0x0F, data.decode("utf-8", "replace")


def scene_by_id(sid):
    return next((s for s in state["scenes"] if s["id"] == sid or s["name"] == sid), None)


def scenes_message():
    return json.dumps({"type": "TP950", "scenes": [
        {"id": s["id"], "name": s["name"], "sources": [{"id": x["id"], "name": x["name"]} for x in s["sources"]]}
        for s in state["scenes"]]})


def channel_message(live, channel):
    return json.dumps({"type": "TP900" if live else "TP901", "channel": channel})


def handle(sock, cmd):
    print("<- " + cmd, flush=True)
    code, _, arg = cmd.partition("(TP)")
    if code == "TP001":
        print("   test received", flush=True)
    elif code == "TP003":
        send(sock, scenes_message())
        send(sock, json.dumps({"type": "TP910", "scene": scene_by_id(state["current"])["name"]}))
    elif code == "TP020":
        scene = scene_by_id(arg)
        if scene is None:
            print("   unknown scene " + arg, flush=True)
        else:
            state["current"] = scene["id"]
            send(sock, json.dumps({"type": "TP910", "scene": scene["name"]}))
    elif code == "TP040":
        for s in state["scenes"]:
            for src in s["sources"]:
                if src["id"] == arg:
                    src["visible"] = not src["visible"]
                    print("   source %s in %s now %s" % (src["name"], s["name"], "visible" if src["visible"] else "hidden"), flush=True)
    elif code in ("TP100", "TP101"):
        key = "mic_muted" if code == "TP100" else "speaker_muted"
        state[key] = not state[key]
        print("   %s = %s" % (key, state[key]), flush=True)
    elif code in ("TP102", "TP103"):
        key = "speaker" if code == "TP102" else "mic"
        state[key] = int(arg)
        print("   %s volume = %s" % (key, arg), flush=True)
    elif code in ("TP200", "TP201"):
        if code == "TP200":
            state["live"].add(arg)
        else:
            state["live"].discard(arg)
        send(sock, channel_message(code == "TP200", arg))
    elif code == "TP300":
        mode = int(arg)  # 1 start, 2 stop, 3 toggle, 4 pause, 5 resume
        if mode in (1, 2, 3):
            state["recording"] = (mode == 1) or (mode == 3 and not state["recording"])
            state["paused"] = False
            send(sock, channel_message(state["recording"], "Local Recording"))
        else:
            state["paused"] = (mode == 4) and state["recording"]
            print("   recording paused = %s" % state["paused"], flush=True)
    elif code == "TP400":
        print("   push to live: preview scene goes live", flush=True)
    elif code in ("TP450", "TP451"):
        key = "silence_detection" if code == "TP450" else "noise_suppression"
        state[key] = arg == "1"
        print("   %s = %s" % (key, state[key]), flush=True)
    else:
        print("   unknown command", flush=True)


current = [None]


def console():
    for line in sys.stdin:
        sock = current[0]
        if sock is None:
            continue
        word, _, arg = line.strip().partition(" ")
        if word == "scene" and scene_by_id(arg):
            state["current"] = scene_by_id(arg)["id"]
            send(sock, json.dumps({"type": "TP910", "scene": scene_by_id(arg)["name"]}))
        elif word in ("live", "stop"):
            send(sock, channel_message(word == "live", arg))
        elif word in ("rec", "norec"):
            send(sock, channel_message(word == "rec", "Local Recording"))
        elif word == "quit":
            sock.close()
            os._exit(0)


def main():
    while True:   # like the extension, keep (re)connecting until the program's server is there
        try:
            session(socket.create_connection(("127.0.0.1", PORT)))
        except OSError:
            pass
        time.sleep(2)


def session(sock):
    key = base64.b64encode(os.urandom(16)).decode()
    sock.sendall(("GET / HTTP/1.1\r\nHost: 127.0.0.1:%d\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                  "Sec-WebSocket-Key: %s\r\nSec-WebSocket-Version: 13\r\n\r\n" % (PORT, key)).encode())
    head = b""
    while b"\r\n\r\n" not in head:
        chunk = sock.recv(1)
        if not chunk:
            return
        head += chunk
    want = base64.b64encode(hashlib.sha1((key + GUID).encode()).digest()).decode()
    if want not in head.decode():
        print("bad Sec-WebSocket-Accept: " + head.decode(), flush=True)
        sock.close()
        return
    print("connected to 127.0.0.1:%d" % PORT, flush=True)
    current[0] = sock
    try:
        while True:
            opcode, text = read_frame(sock)
            if opcode == 8:
                break
            handle(sock, text)
    except (ConnectionError, OSError):
        pass
    current[0] = None
    print("disconnected", flush=True)


if __name__ == "__main__":
    threading.Thread(target=console, daemon=True).start()
    main()
