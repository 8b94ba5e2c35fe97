"""Stand-in for the app's servers: the in-memory data store.

This module loads the seed files in data/ (plain JSON beside this file), keeps them in memory as
one JSON-serialisable dict (served whole at GET /__state), and holds the helpers every handler
shares: dates in the formats the app parses, image URLs that point back at the stand-in, prices
from the shop stock, users, coins and service tokens. Nothing here talks HTTP.
"""
import datetime as dt
import hashlib
import json
import re
import secrets
import threading
from pathlib import Path

DATA = Path(__file__).resolve().parent / "data"

# Image URLs in answers point back at the stand-in, which serves a placeholder PNG for any path
# ending in an image extension. The older version keeps "/gallery_images" in its URLs so that
# android/fragments/MainActivity uses them as they are (it prefixes Cons.globalimageurl otherwise).
IMG_BASE = "http://app.sneakerhub.example/appimages/"
OLD_IMG_BASE = "http://app.shoeportal.example/kofapp/gallery_images/"
SITE = "http://www.kixify.com/"
ACCESS_SALT = "+ACCESS_KEY_SALT_PLACEHOLDER"      # fragments/BuyFragment.java: md5(userId + salt)
SHIP_KEYS = (("usa", "us"), ("canada", "ca"), ("world", "in"))
PER_PAGE = 10

LOCK = threading.RLock()
S = {}          # the whole state; replaced by load()


# ---------------------------------------------------------------- dates and formats
def today():
    return dt.date.fromisoformat(S["today"])


def day(offset):
    """The date `offset` days from the server's today, as a date."""
    return today() + dt.timedelta(days=int(offset))


def d(s):
    return dt.date.fromisoformat(s[:10])


def mdy(s):                      # release/list, release/view, old EventList: MM/dd/yyyy
    return d(s).strftime("%m/%d/%Y")


def iso_z(s):                    # /api/v1/search: yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
    return d(s).strftime("%Y-%m-%dT00:00:00.000Z")


def now_iso(offset_days=0, ms=False):
    t = dt.datetime.now().replace(microsecond=0) + dt.timedelta(days=offset_days)
    return t.strftime("%Y-%m-%dT%H:%M:%S") + (".000" if ms else "")


def money(x):
    return round(float(x) + 1e-9, 2)


def img(key, variant="", old=False):
    return (OLD_IMG_BASE if old else IMG_BASE) + key + variant + ".png"


def dumps(obj):
    """Compact, one-line JSON: the older version reads only the first line of a body."""
    return json.dumps(obj, separators=(",", ":"), ensure_ascii=True)


def md5(s):
    return hashlib.md5(s.encode()).hexdigest()


# ---------------------------------------------------------------- answers: (status, type, body, headers)
def j(obj, status=200):
    return status, "application/json; charset=utf-8", (dumps(obj) + "\n").encode(), {}


def html(text, status=200, ctype="text/html; charset=utf-8"):
    return status, ctype, text.encode("utf-8"), {}


ROUTE_FLAGS = 2  # re.IGNORECASE; routes are matched with re.search on the normalised path


def route(table, pattern, methods=None):
    """Register fn for paths whose tail matches pattern (e.g. r"/v3/release/list$")."""
    def deco(fn):
        table.append((set(methods.split()) if methods else None, re.compile(pattern, ROUTE_FLAGS), fn))
        return fn
    return deco


# ---------------------------------------------------------------- loading
def _read(name):
    return json.loads((DATA / name).read_text(encoding="utf-8"))


def load():
    """(Re)build the whole state from the seed files."""
    cat, shop, users, cons, media = (_read(n) for n in
                                     ("catalog.json", "shop.json", "users.json", "contests.json", "media.json"))
    S.clear()
    S["today"] = dt.date.today().isoformat()
    S["brands"] = cat["brands"]
    sub_brand = {st["id"]: b for b in cat["brands"] for st in b["subtypes"]}
    rels = []
    for r in cat["releases"]:
        r = dict(r)
        r["date"] = day(r.pop("days")).isoformat()
        r["brand"] = sub_brand[r["subtype"]]["id"]
        r["slug"] = r["img"]
        rels.append(r)
    S["releases"] = rels
    S["ads"] = cat["ads"]
    S["collections"] = cat["collections"]
    # Shop stock: one listing per size. nid names the product (release + gender), oid the size
    # option; both are numbers because BuyFragment does Integer.parseInt(oid).
    listings = []
    for rid, genders in cat["stock"].items():
        for gi, (gender, sizes) in enumerate(genders.items()):
            nid = int(rid) * 10 + gi + 1
            for size, price in sizes.items():
                listings.append({"nid": nid, "oid": option_id(nid, size), "release_id": int(rid),
                                 "gender": gender, "size": size, "price": price})
    S["listings"] = listings
    S["priceguide"] = {code: [{"date": day(p[0]).isoformat(), "average": p[1], "highest": p[2], "lowest": p[3],
                               "count": p[4]} for p in pts] for code, pts in cat["priceguide"].items()}
    S["countries"], S["provinces"] = shop["countries"], shop["provinces"]
    S["shipping"], S["default_country"] = shop["shipping"], shop["default_country"]
    S["users"] = users["users"]
    S["service_accounts"] = users["service_accounts"]
    S["support"] = users["support"]
    S["buyers"] = {str(b["user_id"]): b for b in users["buyers"]}
    S["wants"] = [{"user_id": u, "release_id": r, "created": day(o).isoformat()} for u, r, o in users["wants"]]
    S["orders"] = [_seed_order(o) for o in users["orders"]]
    S["messages"] = [{"id": m["id"], "order_id": m["order_id"], "from": m["from"], "text": m["text"],
                      "created": now_iso(m["days"], ms=True), "read": m["read"]} for m in users["messages"]]
    S["contests"] = []
    for c in cons["contests"]:
        c = dict(c)
        c["start"], c["end"] = day(c["start"]).isoformat(), day(c["end"]).isoformat()
        S["contests"].append(c)
    S["contest_terms"] = cons["terms"]
    S["styles"] = [dict(s, created=now_iso(s.pop("days"))) for s in (dict(x) for x in media["styles"])]
    S["style_likes"] = media["style_likes"]
    S["banners"], S["free_kicks_banner"] = media["banners"], media["free_kicks_banner"]
    S["wallpapers"], S["news"], S["invite"] = media["wallpapers"], media["news"], media["invite"]
    S["alerts"], S["cart_stats"], S["shares"], S["coin_log"] = [], [], [], []
    S["tokens"], S["checkouts"], S["branch_links"] = {}, {}, []
    S["billing"] = {"paid": False}


def option_id(nid, size):
    """A size option's id (listing "oid"): the product's nid and the size in half sizes, as text."""
    return str(nid * 100 + int(float(size) * 2))


def order(oid, uid, r, item, amounts, status, created, tracking, **rest):
    """An order as S["orders"] keeps it. item: nid, oid, gender and size of the pair; amounts: subtotal,
    shipping, tax; rest (address, country_id, expected) follows in the caller's order."""
    sub, ship, tax = amounts
    return dict({"id": oid, "user_id": uid, "release_id": r["id"], "nid": item["nid"], "oid": item["oid"],
                 "gender": item["gender"], "size": item["size"], "name": r["title"] + " " + r["style"],
                 "style_code": r["style_code"], "subtotal": sub, "shipping": ship, "tax": tax,
                 "total": money(sub + ship + tax), "status": status, "created": created, "updated": created,
                 "tracking": tracking}, **rest)


def _seed_order(o):
    nid = o["release_id"] * 10 + 1
    item = {"nid": nid, "oid": option_id(nid, o["size"]), "gender": o["gender"], "size": o["size"]}
    return order(o["id"], o["user_id"], release(o["release_id"]), item, (o["price"], o["shipping"], o["tax"]),
                 o["status"], now_iso(o["days"]), o["tracking"], address=address_of(o["user_id"]), country_id=1,
                 expected=delivery_window(1, day(o["days"])))


def by_id(items, v):
    """The item of items whose "id" is v (a number or its text), or None."""
    try:
        v = int(v)
    except (TypeError, ValueError):
        return None
    return next((x for x in items if x["id"] == v), None)


def next_id(items, key="id", start=1):
    return max([int(x[key]) for x in items] + [start - 1]) + 1


# ---------------------------------------------------------------- catalog
def release(rid):
    return by_id(S["releases"], rid)


def brand(r):
    return next(b for b in S["brands"] if b["id"] == r["brand"])


def subtype_name(r):
    return next(st["name"] for st in brand(r)["subtypes"] if st["id"] == r["subtype"])


def listings_of(rid):
    return [x for x in S["listings"] if x["release_id"] == rid]


def totals(listing):
    """Shipping and total per shipping column, as the strings SizeNPriceModel declares."""
    ship = S["shipping"]
    return ({k: "%.2f" % ship[k] for k in ("us", "ca", "in")},
            {k: "%.2f" % (listing["price"] + ship[k]) for k in ("us", "ca", "in")})


def prices(r):
    """Lowest total price per region (0 when nothing is for sale: the app then hides the price)."""
    ls = listings_of(r["id"])
    return {name: (min(x["price"] for x in ls) + S["shipping"][col]) if ls else 0 for name, col in SHIP_KEYS}


def low_price(r):
    return prices(r)["usa"] or None


def images(r, old=False):
    """A release's numbered photos (_1, _2, ...)."""
    return [img(r["img"], "_%d" % i, old) for i in range(1, r["images"] + 1)]


def brand_types(**extra):
    """Brands with their sub-brands (release/types, the older EventList); extra fields follow brand_name."""
    return [dict({"id": b["id"], "brand_name": b["name"]}, **extra,
                 subtypes=[{"id": s["id"], "brand_name": s["name"]} for s in b["subtypes"]]) for b in S["brands"]]


def wants_count(r):
    return r["wants"] + sum(1 for w in S["wants"] if w["release_id"] == r["id"])


def user_wants(uid):
    return [w for w in S["wants"] if w["user_id"] == uid]


def set_want(u, r, on):
    """Add r to u's wants (on) or take it off; returns whether it was there before."""
    mine = [w for w in S["wants"] if w["user_id"] == u["id"] and w["release_id"] == r["id"]]
    if on and not mine:
        S["wants"].append({"user_id": u["id"], "release_id": r["id"], "created": S["today"]})
    if not on and mine:
        S["wants"].remove(mine[0])
    return bool(mine)


def is_upcoming(r):
    return d(r["date"]) >= today()


def sold(r):
    return r["sold"] + sum(1 for o in S["orders"] if o["release_id"] == r["id"])


def haystack(r):
    return " ".join([r["title"], r["style"], r["style_code"], brand(r)["name"], subtype_name(r)]).lower()


def match_keyword(r, kw):
    words = (kw or "").lower().split()
    h = haystack(r)
    return all(w in h for w in words)


def match_types(r, types):
    """types: brand ids (main version) or sub-brand ids (older version); empty = all."""
    ids = set()
    for t in types or []:
        try:
            ids.add(int(str(t).strip()))
        except ValueError:
            pass
    return not ids or r["brand"] in ids or r["subtype"] in ids


def to_float(v, default=None):
    try:
        return float(str(v).strip())
    except (TypeError, ValueError):
        return default


def to_int(v, default=0):
    f = to_float(v)
    return default if f is None else int(f)


def page_of(items, page, per=PER_PAGE, first=1):
    try:
        page = int(page)
    except (TypeError, ValueError):
        page = first
    start = max(page - first, 0) * per
    return items[start:start + per], page


def links(r):
    return {"kof_link": "http://releases.example/release/%d/%s" % (r["id"], r["slug"]),
            "kxf_link": SITE + "search?q=" + r["style_code"],
            "kixify_buy_link": SITE + "product/" + r["slug"],
            "ebay_buy_link": SITE + "ebay/" + r["slug"]}


# ---------------------------------------------------------------- users, coins, tokens
def user(uid):
    return by_id(S["users"], str(uid).strip())      # as text: a JSON number 2.0 is no user id


def user_by_name(name):
    name = (name or "").strip().lower()
    return next((u for u in S["users"] if name and name in (u["username"].lower(), u["email"].lower())), None)


def add_coins(u, delta, reason):
    u["coins"] += delta
    S["coin_log"].append({"user_id": u["id"], "delta": delta, "reason": reason, "at": now_iso(), "balance": u["coins"]})
    return u["coins"]


def daily_reward(u, kind, n, reason):
    """Credit n coins for kind (a share type or "video") once a day per user; False if already done today."""
    if any(x["user_id"] == u["id"] and x["type"] == kind and x["date"] == S["today"] for x in S["shares"]):
        return False
    S["shares"].append({"user_id": u["id"], "type": kind, "date": S["today"], "coins": n})
    add_coins(u, n, reason)
    return True


def user_json(u):
    """The sign-in answer's user (documented in server.py)."""
    return {"user_id": u["id"], "username": u["username"], "email": u["email"], "coins": u["coins"],
            "profile_image": profile_image(u), "login_type": u["login_type"],
            "twitter_handle": u["twitter_handle"], "facebook_handle": u["facebook_handle"]}


def profile_image(u):
    return u.get("profile_url") or img(u["profile_image"])


def issue_token(username):
    tok = secrets.token_hex(20)
    S["tokens"][tok] = {"username": username, "issued": now_iso(), "expires_in": 86400}
    return tok


def token_ok(headers):
    auth = headers.get("Authorization", "")
    return auth[:7].lower() == "bearer " and auth[7:].strip() in S["tokens"]


# ---------------------------------------------------------------- shop: addresses and orders
def country(cid):
    return by_id(S["countries"], cid)


def province(pid):
    return by_id(S["provinces"], pid)


def address_of(uid):
    b = S["buyers"].get(str(uid))
    if not b:
        return None
    c, p = country(b["countryId"]), province(b["stateId"])
    return {"id": 100 + int(uid), "firstName": b["firstName"], "lastName": b["lastName"], "street1": b["street1"],
            "street2": b["street2"], "city": b["city"], "stateName": p["name"] if p else b.get("stateName", ""),
            "stateId": b["stateId"], "stateCode": p["code"] if p else b.get("stateCode", ""),
            "countryId": b["countryId"], "countryIsoCode2": c["iso2"] if c else "",
            "countryIsoCode3": c["iso3"] if c else "", "countryName": c["name"] if c else b.get("countryName", ""),
            "postalCode": b["postalCode"], "phoneNumber": b["phoneNumber"]}


def listing(nid, oid):
    return next((x for x in S["listings"] if str(x["nid"]) == str(nid) and str(x["oid"]) == str(oid)), None)


def tax_rate(province_id):
    p = province(province_id)
    return p["tax"] if p else 0


def delivery_window(cid, start=None):
    """"Dec 17 - Dec 19": the delivery window for an order placed on start (default today)."""
    c = country(cid) or {"days": [7, 14]}
    a, b = ((start or today()) + dt.timedelta(days=n) for n in c["days"])
    return "%s - %s" % (a.strftime("%b %d"), b.strftime("%b %d"))


def ship_col(cid):
    c = country(cid)
    return c["ship"] if c else "in"


load()
