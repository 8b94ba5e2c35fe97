#!/usr/bin/env python3
"""Stand-in for the app's servers (com.nornevik): one small program that answers every host and path
the app calls, for the main version and the older one, from seed data kept in memory.

Start it with `python3 stubs/server/server.py` (any working directory). It listens on 127.0.0.1
port 80 (http), 443 (https, self-signed certificate cert.pem/key.pem beside this file, trusted by
the JVM through truststore.jks, password "changeit") and 9000 (the search/stats services). Every
port serves every path: hostnames reach it through stubs/hosts (-Djdk.net.hosts.file=...), and it
routes on the path tail, so one handler serves a path that several hosts share. Options: --quiet
(no request log), --host, --http-port, --https-port, --search-port. It logs one line per request
to stderr, exits 0 on SIGTERM/SIGINT, and exits 2 with a message if a port is taken.
Python 3.11 standard library only. Files: store.py (seed loading, state, shared helpers),
api_main.py (main version), api_old.py (older version), pages.py (web pages, RSS, images, SDKs),
twitter.py (Twitter's OAuth sign-in and REST calls), data/*.json (seed).

Seed users (data/users.json):  id 1 sneakerhead / kicks123 (1250 coins, saved address, orders)
                               id 2 solecollector / solepass (40 coins, no address, no orders)

Paths this stand-in invents (the code that calls them is missing from the sources)
----------------------------------------------------------------------------------
Params are read from the query string, a form body or a JSON body alike; GET or POST. Every answer
is one line of JSON.
  Sign in   .../users/login      (e.g. http://sneaker-api.example/kofapp/api/v3/users/login;
                                  older version: GlobalUrl.globalurl + "api/Registration/login")
            params: username (user name or e-mail), password
            -> {"success":1,"msg":"Login successful.","data":{"user_id":1,"username":"sneakerhead",
                "email":"sneakerhead@nornevik.example","coins":1250,"profile_image":"http://...png",
                "login_type":"0","twitter_handle":"...","facebook_handle":""}}
            -> {"success":0,"error":"Invalid username or password."}
  Register  GlobalUrl.globalurl + "api/Registration/register" (older version)
            params: username, email, password (at least 6 characters); new users start with 100 coins
            -> the same answer as sign-in for the new user, msg "Registration successful."
            -> {"success":0,"error":"Username already exists." | "Email already registered." |
                "Username, email and password are required." | "Password must be at least 6 characters."}
  Earn coins (utills.GlobalUrl.EARN_COINS, appended to http://app.coinshop.example/kofapp/):
            "api/Registration/earncoins"  JSON {user_id, coins, ad_type} -> {"success":"1","coin":<balance>,
            "message":...}; credits at most 50 coins, once a day per user, else {"success":"0","message":...}
  Share coins (FragmentBase/BaseActivity.addCoinsAfterSharing): the older path
            "api/Registration/Getsocialsharingcoin?user_id=&type=facebook|twitter|sneaker" on any host.
  Billing   unpaid unless a test sets POST /__billing?paid=1; inapppurchase credits coins only while it is paid.
  Banner collection (BannerCollectionFragment): release/shop with "collection_id" in the body lists
            that collection's items.
  Shop backend base (KOFApplication.getServerURL()): any host works; http://www.shop-backend.example/
            is in stubs/hosts and already serves app/cart/taxes. Provinces answer {"success":1,"data":[{id,name}]}.
  Test hooks (any port): GET /__state (whole state as JSON), POST /__reset (reload the seed),
            POST /__billing?paid=1|0.

Rules the answers follow (so tests can predict them)
----------------------------------------------------
- Dates in the seed are offsets from the server's today, so upcoming/past stay true on any day.
- Lists page 10 items (page from 1); release/list with ads=1 puts one sponsored row (is_ads 1) 4th on
  a page and counts only releases in total_events. /api/v1/search pages by size with "from" as a
  0-based page index; instock=any keeps releases with sizes for sale, none keeps all; trending=true
  sorts by wants. popular/week|month|year = releases dated within 7/30/365 days of today, by wants.
- Prices: a release's prices{usa,canada,world} are its cheapest size plus shipping (us/ca/in columns),
  0 when nothing is for sale. Buying a size removes it; the checkout page (the URL expresscheckout
  answers) creates the order on first load (status payment_received) and ends in
  kixifyapp://checkout_complete#{"order_id":"<id>",...}; <url>/cancel ends in kixifyapp://checkout_cancel.
- Contests: one entry per user; entering spends require_coins (refunded by removeuser while open;
  removeuser on an ended contest only takes it off the user's entered list);
  coin-pool contests (flag 1) refuse entries once the pool reaches target_coin.
- Share coins: facebook 10, twitter 10, sneaker 25, once a day per user and type.
- Service tokens are not tied to a user: any token from auth/token opens every Bearer call; the
  user is the id in the path or body. Unknown paths answer 404 {"success":0,"error":"Not found: ..."}.
"""
import argparse
import json
import re
import signal
import ssl
import sys
import threading
import time
import traceback
import urllib.parse
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

HERE = Path(__file__).resolve().parent
sys.path.insert(0, str(HERE))
sys.dont_write_bytecode = True          # leave no __pycache__ in the checkout

import store  # noqa: E402
import api_main  # noqa: E402
import api_old  # noqa: E402
import pages  # noqa: E402
import twitter  # noqa: E402

QUIET = False


class Req:
    """One request: path, merged params (query, form, JSON body), headers, uploaded files."""

    def __init__(self, handler, body):
        self.method = handler.command
        self.headers = handler.headers
        self.port = handler.server.server_address[1]
        self.scheme = "https" if getattr(handler.server, "tls", False) else "http"
        host = (handler.headers.get("Host") or "127.0.0.1").strip()
        self.host_port = host
        self.host = host.rsplit(":", 1)[0].lower() if not host.startswith("[") else host
        raw = handler.path
        if raw.startswith("http://") or raw.startswith("https://"):
            raw = "/" + raw.split("/", 3)[-1]
        self.path, _, self.query_string = raw.partition("?")
        self.path = urllib.parse.unquote(self.path.split("#")[0])
        self.npath = re.sub("/+", "/", self.path).rstrip("/") or "/"
        self.q = {k: v[0] for k, v in urllib.parse.parse_qs(self.query_string, keep_blank_values=True).items()}
        self.body, self.form, self.json, self.files = body, {}, None, {}
        ctype = (handler.headers.get("Content-Type") or "").lower()
        if body and ctype.startswith("multipart/"):
            msg = BytesParser(policy=HTTP).parsebytes(
                b"Content-Type: " + handler.headers.get("Content-Type").encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                if part.get_filename():
                    self.files[name] = (part.get_filename(), part.get_payload(decode=True) or b"")
                elif name:
                    self.form[name] = (part.get_payload(decode=True) or b"").decode("utf-8", "replace")
        elif body:
            text = body.decode("utf-8", "replace").strip()
            try:
                self.json = json.loads(text)
            except ValueError:
                # The older version sends form bodies under a "Content-type: application/json" header.
                self.form = {k: v[0] for k, v in urllib.parse.parse_qs(text, keep_blank_values=True).items()}
        self.p = dict(self.q)
        self.p.update(self.form)
        if isinstance(self.json, dict):
            self.p.update(self.json)

    def get(self, key, default=""):
        v = self.p.get(key, default)
        return default if v is None else v

    def base(self):
        return "%s://%s" % (self.scheme, self.host_port)


j = store.j


def test_hooks(req):
    if req.npath == "/__state":
        return j(store.S)
    if req.npath == "/__reset" and req.method == "POST":
        store.load()
        api_main.UPLOADS.clear()
        return j({"success": 1, "msg": "Seed reloaded.", "today": store.S["today"]})
    if req.npath == "/__billing" and req.method == "POST":
        store.S["billing"]["paid"] = req.get("paid", "1") in ("1", "true", "yes")
        return j({"success": 1, "billing": store.S["billing"]})
    return None


ROUTES = api_main.ROUTES + api_old.ROUTES + pages.ROUTES + twitter.ROUTES


def dispatch(req):
    with store.LOCK:
        hit = test_hooks(req)
        if hit:
            return hit
        for methods, rx, fn in ROUTES:
            m = rx.search(req.npath)
            if m and (methods is None or req.method in methods):
                return fn(req, *m.groups())
        return pages.fallback(req)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "NornevikStandIn/1.0"
    timeout = 60

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket):  # TLS handshake in this thread, not in accept()
            self.request.settimeout(30)
            self.request.do_handshake()
        super().setup()

    def parse_request(self):
        # Some callers put an unencoded keyword with spaces in the URL ("?keyword=air max&size=5").
        line = self.raw_requestline.decode("latin-1").rstrip("\r\n")
        parts = line.split(" ")
        if len(parts) > 3 and parts[-1].startswith("HTTP/"):
            self.raw_requestline = (" ".join([parts[0], "%20".join(parts[1:-1]), parts[-1]]) + "\r\n").encode("latin-1")
        return super().parse_request()

    def _body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if not size:
                    self.rfile.readline()
                    return out
                out += self.rfile.read(size)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def _handle(self):
        try:
            req = Req(self, self._body())
            status, ctype, body, extra = dispatch(req)
        except Exception as e:  # a stand-in must not die on a bad request: answer 500 and log it
            traceback.print_exc()
            req, (status, ctype, body, extra) = None, j({"success": 0, "error": "Server error: %s" % e}, 500)
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)
        if not QUIET:
            host = req.host_port if req else "-"
            sys.stderr.write("%s :%d %s %s %s -> %d\n" % (time.strftime("%H:%M:%S"), self.server.server_address[1],
                                                           self.command, host, self.path[:200], status))

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = do_PATCH = _handle

    def do_OPTIONS(self):
        self._handle()

    def log_message(self, *args):
        pass


class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 64

    def handle_error(self, request, client_address):
        if not QUIET:
            sys.stderr.write("stand-in server: connection from %s failed: %s\n" % (client_address[0], sys.exc_info()[1]))


def tls_context():
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(str(HERE / "cert.pem"), str(HERE / "key.pem"))
    return ctx


def main():
    global QUIET
    ap = argparse.ArgumentParser(description="Stand-in for the app's servers.")
    ap.add_argument("--quiet", action="store_true", help="do not log requests")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--search-port", type=int, default=9000)
    a = ap.parse_args()
    QUIET = a.quiet
    servers = []
    for port, tls in ((a.http_port, False), (a.https_port, True), (a.search_port, False)):
        try:
            srv = Server((a.host, port), Handler)
        except OSError as e:
            for s in servers:
                s.server_close()
            sys.stderr.write("stand-in server: cannot listen on %s:%d: %s\n" % (a.host, port, e.strerror or e))
            sys.exit(2)
        if tls:
            srv.socket = tls_context().wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
            srv.tls = True
        servers.append(srv)
    stop = threading.Event()
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *_: stop.set())
    for s in servers:
        threading.Thread(target=s.serve_forever, kwargs={"poll_interval": 0.2}, daemon=True).start()
    sys.stderr.write("stand-in server: listening on %s ports %s (today %s)\n"
                     % (a.host, ", ".join(str(s.server_address[1]) for s in servers), store.S["today"]))
    sys.stderr.flush()
    while not stop.wait(0.5):
        pass
    for s in servers:
        s.shutdown()
        s.server_close()
    sys.stderr.write("stand-in server: stopped\n")


if __name__ == "__main__":
    main()
