#!/usr/bin/env python3
# Stand-in for the Lightroom Classic plug-in the program's LightroomBridge talks to: listens on
# 127.0.0.1:14157 (the program writes "CMD|args" lines there) and 127.0.0.1:14158 (the stand-in
# writes lines back). It answers the keep-alive (TPPING -> TPPONG, TPPING2 -> TPPONG2), keeps a
# small catalogue (images with develop settings, keywords, a module, a tool) and echoes each
# develop change back as "IAc|<param>|<value>" plus a "MOD|<last change>" line, sends the catalogue
# ("E_CAT|") and the selected image ("E_PI|<json>") on connect and whenever they change, and prints
# every line it receives.
# Usage: python3 lightroom_stub.py   then type on stdin: next | prev | silent (stop answering
#        keep-alives, to see the program's reconnect) | talk | quit
import json, socket, sys, threading, time

WRITE_PORT, READ_PORT = 14157, 14158   # program -> Lightroom, Lightroom -> program
AUTO_TONE = {"Exposure": 0.35, "Contrast": 12, "Highlights": -40, "Shadows": 35, "Whites": 8, "Blacks": -6}
AUTO_WB = {"Temperature": 5350, "Tint": 4}

images = [
    {"path": "/photos/2026/lake.dng", "width": 6000, "height": 4000, "rating": 3, "aspectRatio": 1.5,
     "shutterSpeed": 0.004, "aperture": 8.0, "isoSpeedRating": 100, "focalLength": 35.0, "altitude": 412.0,
     "latitude": 46.52, "longitude": 6.63, "keywords": ["lake", "summer"], "fileFormat": "DNG",
     "dateTimeOriginal": "2026-07-14T09:12:03", "isVirtualCopy": False, "develop": {}},
    {"path": "/photos/2026/portrait.jpg", "width": 4000, "height": 6000, "rating": 5, "aspectRatio": 0.667,
     "shutterSpeed": 0.008, "aperture": 1.8, "isoSpeedRating": 400, "focalLength": 85.0,
     "keywords": [], "fileFormat": "JPG", "dateTimeOriginal": "2026-08-02T17:40:55", "isVirtualCopy": False,
     "develop": {}},
]
state = {"current": 0, "module": "library", "tool": "loupe", "clipboard": None, "fullscreen": False,
         "zoom": "fit", "silent": False}
out_lock = threading.Lock()
out_conn = [None]


def send(line):
    with out_lock:
        conn = out_conn[0]
        if conn is None:
            return
        try:
            conn.sendall((line + "\n").encode("utf-8"))
        except OSError:
            out_conn[0] = None
            return
    if not line.startswith("TPPONG"):
        print("-> " + line, flush=True)


def image():
    return images[state["current"]]


def send_image():
    img = dict(image())
    dev = img.pop("develop")
    img["keywords"] = "".join(k + "," for k in img["keywords"])  # the program drops the last character
    send("E_PI|" + json.dumps(img))
    for name, value in dev.items():
        send("IAc|%s|%s" % (name, value))


def set_develop(name, value, change=None):
    image()["develop"][name] = value
    send("IAc|%s|%s" % (name, value))
    send("MOD|" + (change or "%s %s" % (name, value)))


def handle(line):
    if not line.startswith("TPPING"):
        print("<- " + line, flush=True)
    cmd, _, arg = line.partition("|")
    if cmd == "TPPING":
        if not state["silent"]:
            send("TPPONG")
    elif cmd == "TPPING2":
        if not state["silent"]:
            send("TPPONG2")
    elif cmd.startswith("IA"):
        try:
            set_develop(cmd[2:], float(arg))
        except ValueError:
            print("   not a number: " + arg, flush=True)
    elif cmd == "RA":
        set_develop(arg, 0.0, "Reset " + arg)
    elif cmd == "RAA":
        for name in list(image()["develop"]):
            image()["develop"][name] = 0.0
            send("IAc|%s|0.0" % name)
        send("MOD|Reset all adjustments")
    elif cmd == "RAT":
        send("MOD|Reset transformations")
    elif cmd in ("SDAT", "SDAWB"):
        for name, value in (AUTO_TONE if cmd == "SDAT" else AUTO_WB).items():
            image()["develop"][name] = value
            send("IAc|%s|%s" % (name, value))
        send("MOD|" + ("Auto Tone" if cmd == "SDAT" else "Auto White Balance"))
    elif cmd == "SM":
        state["module"] = arg
        print("   module: " + arg, flush=True)
    elif cmd == "SDT":
        state["tool"] = arg
        print("   tool: " + arg, flush=True)
    elif cmd in ("PAK", "PRK"):
        kws = image()["keywords"]
        if cmd == "PAK" and arg and arg not in kws:
            kws.append(arg)
        elif cmd == "PRK" and arg in kws:
            kws.remove(arg)
        send_image()
    elif cmd == "PCS":
        state["clipboard"] = dict(image()["develop"])
        print("   settings copied", flush=True)
    elif cmd == "PPS":
        if state["clipboard"] is not None:
            for name, value in state["clipboard"].items():
                set_develop(name, value, "Paste Settings")
    elif cmd == "SFM":
        state["fullscreen"] = arg != "hide"
        print("   fullscreen: %s (%s)" % (state["fullscreen"], arg), flush=True)
    elif cmd == "TZ":
        state["zoom"] = "1:1" if state["zoom"] == "fit" else "fit"
        print("   zoom: " + state["zoom"], flush=True)
    elif cmd == "ZIO":
        state["zoom"] = arg
        print("   zoom: " + arg, flush=True)
    else:
        print("   unknown command", flush=True)


def accept_loop(server, on_conn):
    while True:
        conn, _ = server.accept()
        threading.Thread(target=on_conn, args=(conn,), daemon=True).start()


def reader(conn):
    # the program writes here; its lines end in \n or \r\n
    print("program connected on %d" % WRITE_PORT, flush=True)
    buf = b""
    try:
        while True:
            data = conn.recv(4096)
            if not data:
                break
            buf += data
            while b"\n" in buf:
                raw, buf = buf.split(b"\n", 1)
                handle(raw.decode("utf-8").rstrip("\r"))
    except OSError:
        pass
    print("program closed %d" % WRITE_PORT, flush=True)


def writer(conn):
    print("program connected on %d" % READ_PORT, flush=True)
    with out_lock:
        out_conn[0] = conn
    send("E_CAT|Sample Catalog.lrcat")
    send_image()


def listen(port):
    s = socket.socket()
    s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    s.bind(("127.0.0.1", port))
    s.listen(2)
    return s


def main():
    w, r = listen(WRITE_PORT), listen(READ_PORT)
    print("Lightroom stand-in on 127.0.0.1:%d (commands) and :%d (replies)" % (WRITE_PORT, READ_PORT), flush=True)
    threading.Thread(target=accept_loop, args=(w, reader), daemon=True).start()
    threading.Thread(target=accept_loop, args=(r, writer), daemon=True).start()
    for line in sys.stdin:
        word = line.strip()
        if word in ("next", "prev"):
            state["current"] = (state["current"] + (1 if word == "next" else -1)) % len(images)
            send_image()
        elif word in ("silent", "talk"):
            state["silent"] = word == "silent"
        elif word == "quit":
            return
    while True:   # stdin closed (started in the background): keep serving
        time.sleep(3600)


if __name__ == "__main__":
    try:
        main()
    except KeyboardInterrupt:
        pass
