#!/usr/bin/env python3
# Stands in for the phone app that connects to the program's device server: a TLS client that
# trusts only the program's self-signed certificate, authenticates, prints every message it gets,
# keeps the link alive and sends page requests, button presses/releases and slider moves.
# Python 3 standard library only; connects to loopback by default.
"""Phone stand-in for the device server.

Usage:  python3 stubs/phone/phone.py [--port 13200] [--code CODE] [--cmd "press 0 0; wait 1"]

Commands (typed on stdin, or given with --cmd separated by ';'; they run after authentication):
  page PATH|getCurrentPage        ask for a page (PAGE, pD.pageId)
  press X Y [PAGE]                button down   (BTND, pD {x, y, pageId})
  release X Y [PAGE]              button up     (BTNU, pD {x, y, pageId})
  tap X Y [PAGE]                  press, then release
  slide X Y VALUE [CONNECTORID]   slider moved  (SLI, pD {x, y, value[, connectorId], pageId})
  res W H                         report a new screen size (supplyResolution)
  wait SECONDS                    pause (for --cmd scripts)
  close                           say goodbye (type close) and quit
  quit                            drop the connection
"""

import argparse
import json
import os
import socket
import ssl
import subprocess
import sys
import tempfile
import threading
import time

UPGRADE_IDS = ("1", "101", "201", "501", "601", "701")
HERE = os.path.dirname(os.path.abspath(__file__))
DEFAULT_KEYSTORE = os.path.join(HERE, "..", "..", "src", "main", "resources", "device-server.p12")


class Phone:
    def __init__(self, args, owned=()):
        self.args = args
        # Every upgrade is reported unpaid; only a test's own call (Phone(args, owned=("1",)))
        # may report one as owned. Nothing on the command line changes that.
        self.upgrades = {i: i in owned for i in UPGRADE_IDS}
        self.sock = None
        self.send_lock = threading.Lock()
        self.authenticated = threading.Event()
        self.closed = threading.Event()
        self.current_page = ""

    # ------------------------------------------------------------------ transport

    def trust_context(self):
        pem = self.args.cert
        if not pem:
            # Export the certificate of the program's keystore with the JDK's keytool.
            pem = os.path.join(tempfile.gettempdir(), "device-server-%d.pem" % os.getpid())
            subprocess.run(["keytool", "-exportcert", "-rfc", "-alias", "device-server",
                            "-keystore", self.args.keystore, "-storepass", self.args.storepass,
                            "-file", pem], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_CLIENT)
        ctx.check_hostname = False  # the certificate names localhost; the chain is still checked
        ctx.verify_mode = ssl.CERT_REQUIRED
        ctx.load_verify_locations(cafile=pem)
        return ctx

    def connect(self):
        raw = socket.create_connection((self.args.host, self.args.port), timeout=10)
        self.sock = self.trust_context().wrap_socket(raw, server_hostname="localhost")
        self.sock.settimeout(None)
        print("* connected to %s:%d (%s)" % (self.args.host, self.args.port, self.sock.version()), flush=True)

    def send(self, obj):
        line = json.dumps(obj)
        with self.send_lock:
            self.sock.sendall((line + "\n").encode("utf-8"))
        print(">> " + line, flush=True)

    # ------------------------------------------------------------------ messages

    def handshake(self):
        msg = {
            "versionCode": self.args.version,
            "platform": self.args.platform,
            "deviceName": self.args.name,
            "instanceName": self.args.instance,
            "deviceIp": self.args.device_ip,
            "connectionType": 1,
            "deviceWidth": self.args.width,
            "deviceHeight": self.args.height,
            "upgrades": {k: v for k, v in self.upgrades.items()},
        }
        if self.args.code is not None:
            msg["deviceSecurityCode"] = self.args.code
        if self.args.deeplink:
            msg["deeplinkPage"] = self.args.deeplink
        self.send(msg)

    def packet(self, ptype, details):
        """An untyped device packet (the program's DeviceInfo.parse layout)."""
        self.send({
            "pT": ptype,
            "pD": details,
            "pAT": self.args.code or "",
            "pAC": "",
            "pUP": self.upgrades["1"],
            "v": self.args.version,
            "pOS": self.args.platform,
            "pRX": self.args.width,
            "pRY": self.args.height,
            "pSO": 0,
            "pDN": self.args.name,
        })

    def on_message(self, line):
        print("<< " + line, flush=True)
        try:
            msg = json.loads(line)
        except ValueError:
            return
        kind = msg.get("type")
        if kind == "requestAuth":
            self.handshake()
        elif kind == "authenticated":
            self.authenticated.set()
        elif kind == "authenticationRejected":
            print("* rejected: %s (%s)" % (msg.get("reason"), msg.get("code")), flush=True)
        elif kind == "ping":
            self.send({"type": "pong"})
        elif kind == "loadPage":
            page = msg.get("pageJson", {})
            self.current_page = page.get("path", "")
            print("* page %s: %sx%s" % (page.get("name"), page.get("cols"), page.get("rows")), flush=True)
            for b in page.get("buttons", []):
                data = b.get("data", {})
                title = data.get("T", data.get("KEY_TITLE", ""))
                if title:
                    print("*   [%s,%s] %s" % (b.get("x"), b.get("y"), title), flush=True)

    def read_loop(self):
        buf = b""
        try:
            while True:
                chunk = self.sock.recv(65536)
                if not chunk:
                    break
                buf += chunk
                while b"\n" in buf:
                    line, buf = buf.split(b"\n", 1)
                    line = line.decode("utf-8").strip()
                    if line:
                        self.on_message(line)
        except (OSError, ssl.SSLError) as ex:
            if not self.closed.is_set():
                print("* read ended: %s" % ex, flush=True)
        print("* connection closed", flush=True)
        self.closed.set()

    def keepalive(self):
        while not self.closed.wait(self.args.ping):
            if self.authenticated.is_set():
                try:
                    self.send({"type": "ping"})
                except OSError:
                    return

    # ------------------------------------------------------------------ commands

    def run_command(self, text):
        parts = text.split()
        if not parts:
            return True
        cmd, rest = parts[0].lower(), parts[1:]
        page = self.current_page

        def xy(extra):
            d = {"x": int(rest[0]), "y": int(rest[1])}
            d["pageId"] = rest[2 + extra] if len(rest) > 2 + extra else page
            return d

        if cmd == "page":
            # the page path is taken as written (it may hold spaces and separators)
            raw = text.strip().split(None, 1)
            self.packet("PAGE", {"pageId": raw[1] if len(raw) > 1 else "getCurrentPage"})
        elif cmd == "press":
            self.packet("BTND", xy(0))
        elif cmd == "release":
            self.packet("BTNU", xy(0))
        elif cmd == "tap":
            self.packet("BTND", xy(0))
            time.sleep(0.1)
            self.packet("BTNU", xy(0))
        elif cmd == "slide":
            d = {"x": int(rest[0]), "y": int(rest[1]), "value": float(rest[2]), "pageId": page}
            if len(rest) > 3:
                d["connectorId"] = rest[3]
            self.packet("SLI", d)
        elif cmd == "res":
            self.send({"type": "supplyResolution", "deviceWidth": int(rest[0]), "deviceHeight": int(rest[1])})
        elif cmd == "wait":
            time.sleep(float(rest[0]))
        elif cmd == "close":
            self.send({"type": "close"})
            return False
        elif cmd == "quit":
            return False
        else:
            print("* unknown command: " + text, flush=True)
        return True

    def main(self):
        self.connect()
        threading.Thread(target=self.read_loop, daemon=True).start()
        threading.Thread(target=self.keepalive, daemon=True).start()
        if self.args.cmd is not None:
            if not self.authenticated.wait(self.args.timeout):
                print("* not authenticated", flush=True)
            else:
                time.sleep(1.0)  # the program sends the first page 500 ms after authenticating
                for c in self.args.cmd.split(";"):
                    if self.closed.is_set() or not self.run_command(c.strip()):
                        break
                    time.sleep(0.3)
            self.closed.wait(self.args.linger)
        else:
            for line in sys.stdin:
                if self.closed.is_set():
                    break
                try:
                    if not self.run_command(line.strip()):
                        break
                except (IndexError, ValueError) as ex:
                    print("* bad command: %s" % ex, flush=True)
        self.closed.set()
        try:
            self.sock.close()
        except OSError:
            pass
        return 0 if self.authenticated.is_set() else 1


def parse_args(argv):
    p = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=13200, help="the program's connection.port")
    p.add_argument("--name", default="Stand-in Phone", help="deviceName")
    p.add_argument("--instance", default="stub-phone-1", help="instanceName (the device id)")
    p.add_argument("--device-ip", default="127.0.0.1", help="deviceIp reported in the handshake")
    p.add_argument("--platform", default="android")
    p.add_argument("--version", type=int, default=1, help="versionCode")
    p.add_argument("--width", type=int, default=1000)
    p.add_argument("--height", type=int, default=667)
    p.add_argument("--code", help="security code (deviceSecurityCode and pAT)")
    p.add_argument("--deeplink", help="deeplinkPage, e.g. folder/page.tml")
    p.add_argument("--cmd", help="commands separated by ';' to run once authenticated, then exit")
    p.add_argument("--linger", type=float, default=1.5, help="seconds to keep printing after --cmd")
    p.add_argument("--timeout", type=float, default=8.0, help="seconds to wait for authentication")
    p.add_argument("--ping", type=float, default=5.0, help="keepalive interval in seconds")
    p.add_argument("--cert", help="PEM certificate to trust instead of exporting it from the keystore")
    p.add_argument("--keystore", default=DEFAULT_KEYSTORE)
    p.add_argument("--storepass", default="devicelink")
    return p.parse_args(argv)


if __name__ == "__main__":
    sys.exit(Phone(parse_args(sys.argv[1:])).main())
