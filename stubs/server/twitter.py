"""Stand-in for Twitter (https://api.twitter.com via stubs/hosts), which can't be had here: the OAuth 1.0a sign-in
and the REST calls the app makes through twitter4j 3.0.6. POST /oauth/request_token (oauth_callback)
gives a request token; /oauth/authenticate (or authorize)?oauth_token=T is the sign-in form, and with &screen_name=N
(any name signs in) a page sending the browser on to the callback with oauth_token and a fresh oauth_verifier; POST
/oauth/access_token swaps token and verifier for an access token with user_id and screen_name; with it, GET
/1.1/users/show.json?user_id=|screen_name= and POST /1.1/statuses/update.json (status) answer; so does
statuses/update_with_media.json, a multipart POST whose media part is taken and not kept. OAuth parameters come
from the Authorization header or the parameters; consumer key and signatures are not checked. State: S["twitter"]
(users, tokens, tweets), shown by GET /__state and emptied by /__reset.
"""
import re
import secrets
import time
import urllib.parse

import pages
from store import S, j, route

ROUTES = []


def tw():
    return S.setdefault("twitter", {"request_tokens": {}, "access_tokens": {}, "users": [], "tweets": []})


def oauth(req, key):
    m = re.search(r'\b%s="([^"]*)"' % key, req.headers.get("Authorization") or "")
    return urllib.parse.unquote(m.group(1)) if m else str(req.get(key))


def form(obj, status=200):
    return status, "text/plain; charset=utf-8", urllib.parse.urlencode(obj).encode(), {}


def now():
    return time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime())


def user_dict(u):
    return dict(u, id_str=str(u["id"]), name=u["screen_name"], protected=False)


def error(status, code, message):
    return j({"errors": [{"code": code, "message": message}]}, status)


def signed_in(req):
    uid = tw()["access_tokens"].get(oauth(req, "oauth_token"))
    return next((u for u in tw()["users"] if u["id"] == uid), None)


@route(ROUTES, r"/oauth/request_token$", "POST")
def request_token(req):
    t = {"token": secrets.token_hex(16), "secret": secrets.token_hex(16), "callback": oauth(req, "oauth_callback")}
    tw()["request_tokens"][t["token"]] = t
    return form({"oauth_token": t["token"], "oauth_token_secret": t["secret"], "oauth_callback_confirmed": "true"})


@route(ROUTES, r"/oauth/(authenticate|authorize)$", "GET POST")
def authenticate(req, _):
    t, name = tw()["request_tokens"].get(str(req.get("oauth_token"))), str(req.get("screen_name")).strip().lstrip("@")
    if not t:
        return pages.page("Whoa there!", "<p>The request token for this page is invalid.</p>", 403)
    if not name:
        return pages.page("Sign in to Twitter", "<form method=\"post\"><input type=\"hidden\" name=\"oauth_token\" "
                          "value=\"%s\"><input name=\"screen_name\"><button>Sign in</button></form>" % t["token"])
    u = next((x for x in tw()["users"] if x["screen_name"].lower() == name.lower()), None)
    if not u:
        u = {"id": 1000 + len(tw()["users"]), "screen_name": name, "created_at": now()}
        tw()["users"].append(u)
    t["user_id"], t["verifier"] = u["id"], secrets.token_hex(16)
    back = t["callback"] + ("&" if "?" in t["callback"] else "?") + urllib.parse.urlencode(
        {"oauth_token": t["token"], "oauth_verifier": t["verifier"]})
    return pages.redirect_page("Redirecting you back to the application", "Signed in as @" + u["screen_name"], back)


@route(ROUTES, r"/oauth/access_token$", "POST")
def access_token(req):
    t = tw()["request_tokens"].get(oauth(req, "oauth_token"))
    if not t or t.get("verifier") != oauth(req, "oauth_verifier"):
        return form({"error": "Invalid request token or verifier."}, 401)
    del tw()["request_tokens"][t["token"]]
    token = "%d-%s" % (t["user_id"], secrets.token_hex(16))
    tw()["access_tokens"][token] = t["user_id"]
    u = next(x for x in tw()["users"] if x["id"] == t["user_id"])
    return form({"oauth_token": token, "oauth_token_secret": secrets.token_hex(16), "user_id": u["id"],
                 "screen_name": u["screen_name"]})


@route(ROUTES, r"/1\.1/users/show\.json$", "GET")
def show_user(req):
    want = str(req.get("user_id") or req.get("screen_name")).lower()
    u = next((u for u in tw()["users"] if want in (str(u["id"]), u["screen_name"].lower())), None)
    if not signed_in(req):
        return error(401, 89, "Invalid or expired token.")
    return j(user_dict(u)) if u else error(404, 50, "User not found.")


@route(ROUTES, r"/1\.1/statuses/update(?:_with_media)?\.json$", "POST")
def update_status(req):
    me, text = signed_in(req), str(req.get("status"))
    if not me:
        return error(401, 89, "Invalid or expired token.")
    if not text:
        return error(403, 170, "Missing required parameter: status.")
    tweet = {"id": 5000 + len(tw()["tweets"]), "text": text, "user_id": me["id"], "created_at": now()}
    tw()["tweets"].append(tweet)
    return j(dict(tweet, id_str=str(tweet["id"]), user=user_dict(me)))
