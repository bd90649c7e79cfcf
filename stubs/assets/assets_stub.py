#!/usr/bin/env python3
# Stand-in for the asset gallery's list server (the "assetListUrl" setting in config.properties,
# read by app.assets.SearchListener / AssetsMarketPanel). Loopback only. It lists the files of a
# local store folder, one sub-folder per gallery category ("pages", "iconpacks", "plugins"), as
# {"data":[{id,name,description,fileUrl,fileSize,author,downloads,type,imgUrl?},...]},
# serves those files (counting downloads in the store's state.json) and takes new assets by
# HTTP POST. Python 3 standard library only.
#
#   python3 assets_stub.py --dir STORE [--port 8765]
#   GET  /list?category=pages          the list AssetsMarketPanel reads
#   GET  /files/<category>/<file>      the asset itself (downloads + 1)
#   GET  /img/<category>/<file>        the asset's card image: <file>.png next to it, if present
#   POST /upload?category=pages&name=My.tpz&description=...&author=...   body = the file
import argparse
import json
import os
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlparse

CATEGORIES = ("pages", "iconpacks", "plugins")
lock = threading.Lock()


class Store:
    def __init__(self, root):
        self.root = os.path.abspath(root)
        for c in CATEGORIES:
            os.makedirs(os.path.join(self.root, c), exist_ok=True)
        self.state_file = os.path.join(self.root, "state.json")
        self.state = {}
        if os.path.isfile(self.state_file):
            with open(self.state_file, encoding="utf-8") as f:
                self.state = json.load(f)

    def save(self):
        with open(self.state_file, "w", encoding="utf-8") as f:
            json.dump(self.state, f, indent=1)

    def path(self, category, name):
        if category not in CATEGORIES or not name or "/" in name or "\\" in name or name.startswith("."):
            return None
        return os.path.join(self.root, category, name)

    def entries(self, category, base):
        out = []
        folder = os.path.join(self.root, category)
        for name in sorted(os.listdir(folder)):
            full = os.path.join(folder, name)
            if not os.path.isfile(full) or name.endswith(".png") and os.path.isfile(full[:-4]):
                continue
            key = category + "/" + name
            meta = self.state.get(key, {})
            item = {
                "id": zlib.crc32(key.encode()) & 0x7FFFFFFF,
                "name": meta.get("name", os.path.splitext(name)[0]),
                "description": meta.get("description", ""),
                "fileUrl": base + "/files/" + category + "/" + quote(name),
                "fileSize": os.path.getsize(full),
                "author": meta.get("author", "local"),
                "downloads": meta.get("downloads", 0),
                # plugins are listed only when the type names the OS ("win", "mac", "lin")
                "type": meta.get("type", "win,mac,lin" if category == "plugins" else category),
            }
            if os.path.isfile(full + ".png"):
                item["imgUrl"] = base + "/img/" + category + "/" + quote(name)
            out.append(item)
        return out


class Handler(BaseHTTPRequestHandler):
    store = None

    def send(self, code, body, ctype="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def base(self):
        return "http://%s:%d" % self.server.server_address[:2]

    def do_GET(self):
        url = urlparse(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        if parts == ["list"]:
            category = parse_qs(url.query).get("category", [""])[0]
            if category not in CATEGORIES:
                return self.send(404, b'{"error":"unknown category"}')
            with lock:
                data = self.store.entries(category, self.base())
            return self.send(200, json.dumps({"data": data}).encode())
        if len(parts) == 3 and parts[0] in ("files", "img"):
            full = self.store.path(parts[1], parts[2])
            if full and parts[0] == "img":
                full += ".png"
            if not full or not os.path.isfile(full):
                return self.send(404, b"not found", "text/plain")
            with open(full, "rb") as f:
                body = f.read()
            if parts[0] == "files":
                with lock:
                    meta = self.store.state.setdefault(parts[1] + "/" + parts[2], {})
                    meta["downloads"] = meta.get("downloads", 0) + 1
                    self.store.save()
            return self.send(200, body, "image/png" if parts[0] == "img" else "application/octet-stream")
        self.send(404, b"not found", "text/plain")

    def do_POST(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        full = self.store.path(q.get("category", ""), q.get("name", "")) if url.path == "/upload" else None
        if not full:
            return self.send(400, b'{"error":"category and name needed"}')
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        with lock:
            with open(full, "wb") as f:
                f.write(body)
            meta = self.store.state.setdefault(q["category"] + "/" + q["name"], {})
            for k in ("description", "author", "type"):
                if k in q:
                    meta[k] = q[k]
            self.store.save()
        self.send(200, json.dumps({"ok": True, "size": len(body)}).encode())

    def log_message(self, fmt, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--dir", required=True, help="store folder (created if missing)")
    ap.add_argument("--port", type=int, default=8765)
    a = ap.parse_args()
    Handler.store = Store(a.dir)
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    print("asset list stand-in on http://127.0.0.1:%d/list (store %s)" % (a.port, Handler.store.root), flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
