#!/usr/bin/env python3
# Stand-in for the update server (the "updateServerUrl" setting in config.properties, read by
# app.core.updater.UpdateCheckTask and DownloadTask). Loopback only, Python 3 standard library.
# State: one folder per track ("release", "beta", "alpha", "open") under --dir, holding
# version.json ({"version":"major.minor.build.track.trackNumber","notes":"..."}) and a folder
# per OS ("win", "mac", "lin") with the files of the update; the zip the updater downloads is
# built from that folder on each request (entry names relative to it, unpacked by InstallTask
# into the install folder).
#
#   python3 updates_stub.py publish --dir D --track release --version 1.0.1.0.0 --notes "..." --os lin FILE...
#   python3 updates_stub.py serve --dir D [--port 8766]
#   GET /<track>/version.json               the check (404 while nothing is published on the track)
#   GET /<track>/main_<os>_update.zip       the update (404 when the OS has no files)
import argparse
import io
import json
import os
import shutil
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

TRACKS = ("release", "beta", "alpha", "open")
OSES = ("win", "mac", "lin")


def publish(a):
    track = os.path.join(a.dir, a.track)
    os.makedirs(track, exist_ok=True)
    with open(os.path.join(track, "version.json"), "w", encoding="utf-8") as f:
        json.dump({"version": a.version, "notes": a.notes}, f)
    payload = os.path.join(track, a.os)
    if a.files:
        shutil.rmtree(payload, ignore_errors=True)
        os.makedirs(payload)
        for p in a.files:
            dest = os.path.join(payload, os.path.basename(p.rstrip("/")))
            (shutil.copytree if os.path.isdir(p) else shutil.copy2)(p, dest)
    print("published %s on %s (%s files: %s)" % (a.version, a.track, a.os, ", ".join(a.files) or "unchanged"))


def build_zip(folder):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for base, _dirs, files in os.walk(folder):
            for name in sorted(files):
                full = os.path.join(base, name)
                z.write(full, os.path.relpath(full, folder).replace(os.sep, "/"))
    return buf.getvalue()


class Handler(BaseHTTPRequestHandler):
    root = None

    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = [p for p in urlparse(self.path).path.split("/") if p]
        if len(parts) == 2 and parts[0] in TRACKS:
            track = os.path.join(self.root, parts[0])
            if parts[1] == "version.json" and os.path.isfile(os.path.join(track, "version.json")):
                with open(os.path.join(track, "version.json"), "rb") as f:
                    return self.send(200, f.read(), "application/json")
            name = parts[1]
            if name.startswith("main_") and name.endswith("_update.zip"):
                os_name = name[len("main_"):-len("_update.zip")]
                folder = os.path.join(track, os_name)
                if os_name in OSES and os.path.isdir(folder) and os.listdir(folder):
                    return self.send(200, build_zip(folder), "application/zip")
        self.send(404, b"not found", "text/plain")

    def log_message(self, fmt, *args):
        pass


def main():
    ap = argparse.ArgumentParser()
    sub = ap.add_subparsers(dest="cmd", required=True)
    s = sub.add_parser("serve")
    s.add_argument("--dir", required=True)
    s.add_argument("--port", type=int, default=8766)
    p = sub.add_parser("publish")
    p.add_argument("--dir", required=True)
    p.add_argument("--track", choices=TRACKS, default="release")
    p.add_argument("--version", required=True)
    p.add_argument("--notes", default="")
    p.add_argument("--os", choices=OSES, default="lin")
    p.add_argument("files", nargs="*")
    a = ap.parse_args()
    if a.cmd == "publish":
        return publish(a)
    Handler.root = os.path.abspath(a.dir)
    os.makedirs(Handler.root, exist_ok=True)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("update server stand-in on http://127.0.0.1:%d/ (state %s)" % (a.port, Handler.root), flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
