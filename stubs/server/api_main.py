"""Stand-in for the app's servers: the main version's API (notes/endpoints.md §4.3-4.11).

Each handler is registered for a path tail, so it answers on every host that shares that path
(e.g. release/view on app.releases.example and api.release-service.example). Answers are computed
from store.S and the request; field names and date formats follow the Gson models in
src/main/java/com/nornevik/model and the fragments that read them.
"""
import datetime as dt
import json
import math
import secrets
import urllib.parse

import pages
import store as st
from store import S, j, route

ROUTES = []


def R(pattern, methods=None):
    return route(ROUTES, pattern, methods)


def uid_of(req, key="user_id"):
    return st.user(req.get(key))


def as_list(v):
    if isinstance(v, list):
        return v
    return [x for x in str(v or "").split(",") if x.strip()]


def bearer(fn):
    def wrapped(req, *a):
        if not st.token_ok(req.headers):
            return j({"message": "Authorization has been denied for this request."}, 401)
        return fn(req, *a)
    return wrapped


# ---------------------------------------------------------------- service tokens and sign-in
@R(r"/auth/token$")
def auth_token(req):
    name, pw = req.get("username"), req.get("password")
    if not any(a["username"] == name and a["password"] == pw for a in S["service_accounts"]):
        return j({"error": "invalid_grant", "error_description": "The user name or password is incorrect."}, 400)
    tok = st.issue_token(name)
    return j({"access_token": tok, "token_type": "bearer", "expires_in": 86399, "userName": name})


@R(r"/(users|Registration)/login$")
def login(req, _):
    u = st.user_by_name(req.get("username") or req.get("email"))
    if not u or u["password"] != req.get("password"):
        return j({"success": 0, "error": "Invalid username or password."})
    return j({"success": 1, "msg": "Login successful.", "data": st.user_json(u)})


@R(r"/Registration/register$")
def register(req):
    name, email, pw = (str(req.get(k)).strip() for k in ("username", "email", "password"))
    if not (name and email and pw):
        return j({"success": 0, "error": "Username, email and password are required."})
    if len(pw) < 6:
        return j({"success": 0, "error": "Password must be at least 6 characters."})
    if any(u["username"].lower() == name.lower() for u in S["users"]):
        return j({"success": 0, "error": "Username already exists."})
    if any(u["email"].lower() == email.lower() for u in S["users"]):
        return j({"success": 0, "error": "Email already registered."})
    u = {"id": st.next_id(S["users"]), "username": name, "email": email, "password": pw, "coins": 100,
         "profile_image": "users-" + name.lower(), "twitter_handle": "", "facebook_handle": "", "login_type": "0",
         "hype_unlocked": False, "wallpapers": [], "release_reminder": True, "price_alert": True}
    S["users"].append(u)
    return j({"success": 1, "msg": "Registration successful.", "data": st.user_json(u)})


@R(r"/users/profileupdate$")
def profile_update(req):
    data = req.get("data") if isinstance(req.get("data"), dict) else req.p
    u = st.user(data.get("user_id"))
    if not u:
        return j({"success": 0, "error": "User not found."})
    u["profile_url"] = data.get("profile_image") or None
    return j({"success": 1, "msg": "Profile updated.", "data": {"user_id": u["id"], "profile_image": st.profile_image(u)}})


@R(r"/users/changepassword$")
def change_password(req):
    u = uid_of(req) or st.user_by_name(req.get("username"))
    new = str(req.get("newpassword"))
    if not u:
        return j({"success": "0", "errors": "User not found."})
    if u["password"] != req.get("currentpassword"):
        return j({"success": "0", "errors": "Current password is incorrect."})
    if len(new) < 6:
        return j({"success": "0", "errors": "New password must be at least 6 characters."})
    u["password"] = new
    return j({"success": "1", "msg": "Password changed successfully."})


# ---------------------------------------------------------------- releases
def list_item(r, date_fmt=st.mdy):
    return dict({"id": r["id"], "title": r["title"], "slug": r["slug"], "style_code": r["style_code"],
                 "image": st.img(r["img"]), "master_image": st.img(r["img"], "_master"),
                 "thumb_ipad_master_image": st.img(r["img"], "_ipad_thumb"),
                 "thumb_iphone_master_image": st.img(r["img"], "_iphone_thumb"),
                 "event_date": date_fmt(r["date"]), "prices": st.prices(r), "is_ads": 0, "is_external": 0},
                **{k: v for k, v in st.links(r).items() if k in ("kof_link", "kxf_link")})


def ad_item(ad):
    return {"id": ad["id"], "title": ad["title"], "image": st.img(ad["img"]), "event_date": st.mdy(S["today"]),
            "prices": {"usa": 0, "canada": 0, "world": 0}, "is_ads": 1, "is_external": ad["is_external"],
            "kof_link": ad["kof_link"], "kxf_link": ""}


def select(event_type="", keys="", types=None):
    et = str(event_type or "").lower()
    rs = [r for r in S["releases"] if st.match_keyword(r, keys) and st.match_types(r, types)]
    if et == "upcoming":
        rs = sorted((r for r in rs if st.is_upcoming(r)), key=lambda r: (r["date"], r["id"]))
    elif et == "past":
        rs = sorted((r for r in rs if not st.is_upcoming(r)), key=lambda r: (r["date"], r["id"]), reverse=True)
    else:
        rs = sorted(rs, key=lambda r: (r["date"], r["id"]), reverse=True)
    return rs


def paged(rs, req, model_total="total_events", item=list_item, empty="Data Not Found"):
    items, page = st.page_of(rs, req.get("page", 1))
    out = {"success": 1 if items else 0, "msg": "", "error": "" if items else empty, "page": page,
           "perpage": st.PER_PAGE, model_total: len(rs), "data": [item(r) for r in items]}
    return out


def add_ad(req, rows, page, make):
    """With ads=1, one sponsored row, make(ad), goes 4th into a page's non-empty rows (both versions)."""
    if str(req.get("ads")) == "1" and rows and S["ads"]:
        rows.insert(min(3, len(rows)), make(S["ads"][(page - 1) % len(S["ads"])]))


@R(r"/v3/release/list$")
def release_list(req):
    out = paged(select(req.get("event_type"), req.get("keys"), as_list(req.get("type"))), req)
    add_ad(req, out["data"], out["page"], ad_item)
    return j(out)


@R(r"/v3/release/search$")
def release_search(req):
    return j(paged(select(req.get("event_type"), req.get("keys")), req, empty="No releases found."))


@R(r"/v3/release/view$")
def release_view(req):
    r = st.release(req.get("id"))
    if not r:
        return j({"success": 0, "msg": "", "error": "Release not found."})
    u = uid_of(req)
    lk = st.links(r)
    b = st.brand(r)
    data = {"id": r["id"], "is_external": 0, "is_ads": 0, "show_buy_links": r["show_buy_links"], "title": r["title"],
            "description": r["description"], "event_date": st.mdy(r["date"]), "wants": st.wants_count(r),
            "prices": st.prices(r), "style": r["style"], "style_code": r["style_code"], "price": str(r["price"]),
            "uri": r["slug"], "kxf_link": lk["kxf_link"], "kof_link": lk["kof_link"],
            "ebay_buy_link\u200f": lk["ebay_buy_link"], "kixify_buy_link": lk["kixify_buy_link"],
            "search_ebay": st.SITE + "ebay/search?q=" + urllib.parse.quote(r["title"]),
            "search_kixify": st.SITE + "search?q=" + urllib.parse.quote(r["title"]),
            "master_image": st.img(r["img"], "_master"),
            "images": st.images(r),
            "type": [{"id": b["id"], "brand_name": b["name"]}],
            "user_want": int(bool(u and any(w["release_id"] == r["id"] for w in st.user_wants(u["id"]))))}
    rel = sorted((x for x in S["releases"] if x["brand"] == r["brand"] and x["id"] != r["id"]),
                 key=lambda x: abs((st.d(x["date"]) - st.d(r["date"])).days))[:6]
    related = {"total": len(rel), "items": [{"id": x["id"], "is_external": 0, "title": x["title"],
                                             "event_date": st.mdy(x["date"]), "image": st.img(x["img"]),
                                             "prices": st.prices(x)} for x in rel]}
    return j({"success": 1, "msg": "", "error": "", "data": data, "related": related})


def shop_item(r):
    return {"id": r["id"], "title": r["title"], "image": st.img(r["img"]), "master_image": st.img(r["img"], "_master"),
            "thumb_ipad_master_image": st.img(r["img"], "_ipad_thumb"), "prices": st.prices(r),
            "style_code": r["style_code"], "event_date": st.mdy(r["date"])}


def shop_answer(rs, req, empty):
    out = paged(rs, req, item=shop_item, empty=empty if not rs else "")
    out.update(total=len(rs), count=len(out["data"]))
    return j(out)


@R(r"/v3/release/shop$")
def release_shop(req):
    coll = req.get("collection_id")
    if coll:
        c = next((c for c in S["collections"] if str(c["id"]) == str(coll)), None)
        ids = c["release_ids"] if c else []
        rs = [st.release(i) for i in ids if st.release(i) and st.match_keyword(st.release(i), req.get("keys"))]
    else:
        rs = [r for r in select("", req.get("keys")) if st.listings_of(r["id"])]
    return shop_answer(rs, req, "No products found.")


@R(r"/v3/release/bestseller$")
def bestseller(req):
    rs = sorted((r for r in S["releases"] if st.sold(r) > 0), key=lambda r: (-st.sold(r), r["id"]))[:st.PER_PAGE]
    return shop_answer(rs, req, "No best sellers yet.")


@R(r"/v3/release/types$")
def release_types(req):
    return j({"success": 1, "msg": "", "error": "", "data": st.brand_types(checked="0")})


POPULAR_WINDOW = {"week": 7, "month": 30, "year": 365}


def popular_releases(period):
    """Most wanted releases: all of them, those dropping within a week/month/year of today, or upcoming."""
    rs = S["releases"]
    if period == "upcoming":
        rs = [r for r in rs if st.is_upcoming(r)]
    elif period in POPULAR_WINDOW:
        rs = [r for r in rs if abs((st.d(r["date"]) - st.today()).days) <= POPULAR_WINDOW[period]]
    return sorted(rs, key=lambda r: (-st.wants_count(r), r["id"]))[:20]


@R(r"/v3/release/popular/(all|week|month|year|upcoming)$")
def popular(req, period):
    rs = popular_releases(period.lower())
    return j({"success": 1 if rs else 0, "msg": "", "error": "" if rs else "No releases found.",
              "data": [{"id": r["id"], "title": r["title"], "image": st.img(r["img"]), "prices": st.prices(r),
                        "event_date": st.mdy(r["date"]), "style_code": r["style_code"]} for r in rs]})


def chart(code):
    pts = S["priceguide"].get(code)
    if not pts:
        return None
    last, prev = pts[-1]["average"], (pts[-2]["average"] if len(pts) > 1 else pts[-1]["average"])
    return {"market_price": last, "amount_change": st.money(last - prev),
            "percentage_change": st.money((last - prev) * 100 / prev) if prev else 0,
            "highest_price": max(p["highest"] for p in pts), "lowest_price": min(p["lowest"] for p in pts),
            "prices": [{"date": p["date"], "item_date": p["date"], "created": p["date"] + " 00:00:00",
                        "average_price": p["average"], "highest_price": p["highest"], "lowest_price": p["lowest"],
                        "count": p["count"]} for p in pts]}


@R(r"/v3/release/priceguide$")
def priceguide(req):
    rs = [r for r in select("", req.get("keys")) if r["style_code"] in S["priceguide"]]
    rs.sort(key=lambda r: (-chart(r["style_code"])["market_price"], r["id"]))

    def item(r):
        c = chart(r["style_code"])
        return {"id": r["id"], "title": r["title"], "image": st.img(r["img"]), "event_date": st.mdy(r["date"]),
                "market_price": c["market_price"], "amount_change": c["amount_change"],
                "percentage_change": c["percentage_change"]}
    return j(paged(rs, req, item=item, empty="No price data found."))


@R(r"/api/stylecode/getPrice/style_code/([^/]+)$")
def price_chart(req, code):
    c = chart(code)
    return j({"success": 1, "msg": "", "error": "", "data": c} if c else
             {"success": 0, "msg": "", "error": "No price data for this style code."})


# ---------------------------------------------------------------- search service (:9000)
@R(r"/api/v1/search$")
def search(req):
    size = max(st.to_int(req.get("size"), 20), 1)
    page = max(st.to_int(req.get("from"), 0), 0)      # the app sends a 0-based page index in "from"
    rs = [r for r in S["releases"] if st.match_keyword(r, req.get("keyword"))]
    if req.get("instock") == "any":
        rs = [r for r in rs if st.listings_of(r["id"])]
    if req.get("style_gender"):
        rs = [r for r in rs if r["gender"] == req.get("style_gender").lower()]
    if req.get("style_size"):
        want = st.to_float(req.get("style_size"))
        rs = [r for r in rs if any(float(x["size"]) == want for x in st.listings_of(r["id"]))]
    sort, desc = req.get("sortby"), req.get("sortorder") == "desc"
    if str(req.get("trending")).lower() == "true":
        rs.sort(key=lambda r: (-st.wants_count(r), r["id"]))
    elif sort == "price":
        rs.sort(key=lambda r: ((st.low_price(r) is None), (-1 if desc else 1) * (st.low_price(r) or 0), r["id"]))
    elif sort == "event_date":
        rs.sort(key=lambda r: (r["date"], r["id"]), reverse=desc)
    else:
        rs.sort(key=lambda r: (r["date"], r["id"]), reverse=True)
    items, _ = st.page_of(rs, page, per=size, first=0)
    # a page past the end still counts the matches (the app reads "total" from page 1 of 20)
    return j({"success": 1 if rs else 0, "msg": "", "error": "" if rs else "No results found.",
              "total": len(rs), "page": page, "perpage": size,
              "data": [list_item(r, st.iso_z) for r in items]})


@R(r"/api/v1/cart/stats$")
def cart_stats(req):
    rec = dict(req.json) if isinstance(req.json, dict) else dict(req.p)
    rec.update(at=st.now_iso(), host=req.host)
    S["cart_stats"].append(rec)
    return j({"success": 1, "id": len(S["cart_stats"])})


# ---------------------------------------------------------------- wants
@R(r"/v3/want/(add|remove)$")
def want_change(req, action):
    u, r = uid_of(req), st.release(req.get("release_id"))
    if not u:
        return j({"success": 0, "error": "Please sign in to add wants."})
    if not r:
        return j({"success": 0, "error": "Release not found."})
    add = action.lower() == "add"
    had = st.set_want(u, r, add)
    if add:
        msg = "Already in your wants." if had else "Added to your wants."
    elif not had:
        return j({"success": 0, "error": "This release is not in your wants."})
    else:
        msg = "Removed from your wants."
    return j({"success": 1, "msg": msg, "wants": st.wants_count(r)})


@R(r"/v3/want/list$")
def want_list(req):
    u = uid_of(req)
    rs = [st.release(w["release_id"]) for w in (st.user_wants(u["id"]) if u else [])]
    up = [r for r in rs if st.is_upcoming(r)]
    past = [r for r in rs if not st.is_upcoming(r)]
    et = str(req.get("event_type") or "all").lower()
    shown = sorted(up, key=lambda r: r["date"]) if et == "upcoming" else \
        sorted(past, key=lambda r: r["date"], reverse=True) if et == "past" else \
        sorted(rs, key=lambda r: r["date"], reverse=True)
    return j({"success": 1 if shown else 0, "msg": "", "error": "" if shown else "No wants yet.",
              "wants": {"estimate": sum(r["price"] for r in shown), "upcoming": len(up), "past": len(past)},
              "data": [{"id": r["id"], "title": r["title"], "image": st.img(r["img"]), "event_date": st.mdy(r["date"])}
                       for r in shown]})


# ---------------------------------------------------------------- free kicks (contests)
def c_open(c):
    return st.d(c["end"]) >= st.today()


def c_entries(c):
    """[(username, entries, user id or None)] for everyone in the contest."""
    out = [(st.user(k)["username"], n, int(k)) for k, n in c["entries"].items() if st.user(k)]
    return out + [(name, n, None) for name, n in c["others"]]


def c_total(c):
    return sum(n for _, n, _ in c_entries(c))


def c_pool(c):
    return c_total(c) * c["require_coins"] if c["flag"] else 0


def c_release(c):
    return st.release(c["release_id"])


def c_dates(c):
    """Contest dates as yyyy-MM-dd; the winner is drawn three days after the end."""
    return {"cont_startdate": c["start"], "cont_enddate": c["end"],
            "winner_date": (st.d(c["end"]) + dt.timedelta(days=3)).isoformat()}


def contest(cid):
    return st.by_id(S["contests"], cid)


def contests_of(kind, u=None):
    """The contest lists of both versions: open (ending first), target (open coin pools, the fullest first),
    entered (by u) and pastwinners (latest first)."""
    cs = S["contests"]
    if kind == "open":
        return sorted((c for c in cs if c_open(c)), key=lambda c: (c["end"], c["id"]))
    if kind == "target":
        return sorted((c for c in cs if c_open(c) and c["flag"]), key=lambda c: -c_pool(c) / c["target_coin"])
    if kind == "entered":
        return sorted((c for c in cs if u and str(u["id"]) in c["entries"]), key=lambda c: c["end"], reverse=True)
    return sorted((c for c in cs if not c_open(c) and c["winner"]), key=lambda c: c["end"], reverse=True)


def fk_item(c):
    return dict({"id": c["id"], "is_external": 0, "contest_name": c["name"], "image": st.img(c_release(c)["img"]),
                 "winner": "Y" if c["winner"] else "N", "is_ads": 0, "open": "Y" if c_open(c) else "N",
                 "flag": c["flag"]}, **c_dates(c))


@R(r"/v3/freekicks/(open|entered|pastwinners)$")
def freekicks_list(req, kind):
    cs = contests_of(kind.lower(), uid_of(req))
    items, page = st.page_of(cs, req.get("page", 1))
    return j({"success": 1 if items else 0, "msg": "", "error": "" if items else "No Data Available", "page": page,
              "perpage": st.PER_PAGE, "total_items": len(cs), "data": [fk_item(c) for c in items]})


def enter(c, u):
    """Shared by freekicks/enteruser and the older Contests/getcontestuseridupdate."""
    if not c or not u:
        return {"success": "0", "error": "Error Storing data"}
    if not c_open(c):
        return {"success": "2", "error": "The contest is over waiting."}
    if str(u["id"]) in c["entries"]:
        return {"success": "0", "error": "User already participated."}
    if c["flag"] and c_pool(c) >= c["target_coin"]:
        return {"success": "2", "error": "Target Coin Already Reached."}
    if u["coins"] < c["require_coins"]:
        return {"success": "0", "error": "The coins are not available."}
    st.add_coins(u, -c["require_coins"], "contest %d entry" % c["id"])
    c["entries"][str(u["id"])] = 1
    out = {"success": "1", "msg": "You have successfully joined this giveaway.", "coin": str(u["coins"])}
    if c["flag"]:
        out.update(coin_pool=str(c_pool(c)), target_coin=str(c["target_coin"]))
    return out


def leave(c, u):
    if not c or not u or str(u["id"]) not in c["entries"]:
        return {"success": "0", "error": "You have not entered this giveaway."}
    n = c["entries"].pop(str(u["id"]))
    if not c_open(c):
        # The app deletes a giveaway once its winner is out: it only leaves the user's list.
        return {"success": "1", "msg": "The giveaway was removed from your list.", "coin": str(u["coins"])}
    st.add_coins(u, n * c["require_coins"], "contest %d entry removed" % c["id"])
    return {"success": "1", "msg": "Your entry was removed and your coins refunded.", "coin": str(u["coins"])}


@R(r"/freekicks/enteruser$")
def enter_user(req):
    return j(enter(contest(req.get("id")), uid_of(req)))


@R(r"/freekicks/removeuser$")
def remove_user(req):
    return j(leave(contest(req.get("id")), uid_of(req)))


@R(r"/freekicks/view$")
def contest_view(req):
    c, u = contest(req.get("id")), uid_of(req)
    if not c:
        return j({"success": 0, "msg": "", "error": "Giveaway not found."})
    r = c_release(c)
    data = dict(fk_item(c), master_image=st.img(r["img"], "_master"), images=st.images(r),
                require_coins=c["require_coins"], coin_pool=c_pool(c),
                target_coin=str(c["target_coin"]) if c["flag"] else "",
                user_exsist=int(bool(u and str(u["id"]) in c["entries"])), total_enteries=c_total(c),
                total_participats=len(c_entries(c)), termsandcondition=S["contest_terms"])
    if u:
        data["current_user"] = {"user_id": u["id"], "profile_image": st.profile_image(u), "username": u["username"],
                                "entries": c["entries"].get(str(u["id"]), 0)}
    return j({"success": 1, "msg": "", "error": "", "data": data})


@R(r"/freekicks/participats$")
def participants(req):
    c = contest(req.get("id"))
    people = sorted(c_entries(c), key=lambda p: (-p[1], p[0])) if c else []
    items, page = st.page_of(people, req.get("page", 1), per=20)
    return j({"success": 1 if items else 0, "msg": "", "error": "" if items or page > 1 else "No participants yet.",
              "page": page, "perpage": 20, "total_items": len(people),
              "data": [{"user_id": uid or 0, "username": name, "entries": n,
                        "profile_image": st.profile_image(st.user(uid)) if uid else st.img("users-" + name)}
                       for name, n, uid in items]})


@R(r"/freekicks/winners/id/(\d+)$")
def winner(req, cid):
    c = contest(cid)
    if not c:
        return j({"success": 0, "msg": "", "error": "Giveaway not found."})
    if not c["winner"]:
        return j({"success": 0, "msg": "", "error": "The winner has not been announced yet."})
    wu = st.user_by_name(c["winner"])
    r = c_release(c)
    w = {"user_id": wu["id"] if wu else 0, "username": c["winner"],
         "profile_image": st.profile_image(wu) if wu else st.img("users-" + c["winner"]),
         "twitterhandler": wu["twitter_handle"] if wu else c["winner"], "email": wu["email"] if wu else ""}
    return j({"success": 1, "msg": "", "error": "", "data": dict(
        {"id": c["id"], "contest_name": c["name"], "master_iphone_image": st.img(r["img"], "_master"),
         "images": st.images(r), "winners": [w]}, **c_dates(c))})


# ---------------------------------------------------------------- coins
@R(r"/Registration/earncoins$")
def earn_coins(req):
    u = uid_of(req)
    if not u:
        return j({"success": "0", "message": "User not found.", "coin": 0})
    n = min(max(st.to_int(req.get("coins"), 50), 0), 50)
    if not st.daily_reward(u, "video", n, "rewarded " + str(req.get("ad_type") or "video")):
        return j({"success": "0", "message": "You already earned your daily reward today.", "coin": u["coins"]})
    return j({"success": "1", "message": "You earned %d coins." % n, "coin": u["coins"]})


# ---------------------------------------------------------------- on-feet style photos
def style_json(s, u):
    likers = [uid for uid, pid in S["style_likes"] if pid == s["id"]]
    r = st.release(s.get("release_id"))
    url = s.get("image_url") or st.img("styles-%d" % s["id"])
    thumb = s.get("image_url") or st.img("styles-%d" % s["id"], "_thumb")
    return {"id": s["id"], "eventId": s.get("release_id") or 0, "imageUrl": url, "thumbUrl": thumb, "shoeImage": st.img(r["img"]) if r else "", "username": s["username"],
            "sku": s["sku"], "platform": 1, "likes": s["likes"] + len(likers), "created": s["created"],
            "deviceType": 2, "profileUrl": s.get("profile_url") or st.img("users-" + s["username"]),
            "title": s["title"], "userLike": bool(u and u["id"] in likers)}


@R(r"/api/Image$", "GET HEAD")
def styles(req):
    u = st.user(req.get("userId"))
    sku = str(req.get("sku") or "").lower()
    ss = [s for s in S["styles"] if (s["approved"] or (u and s["user_id"] == u["id"]))
          and (not sku or s["sku"].lower() == sku)]
    if req.get("order") == "popular":
        ss.sort(key=lambda s: -style_json(s, u)["likes"])
    else:
        ss.sort(key=lambda s: s["created"], reverse=True)
    size = max(st.to_int(req.get("pageSize"), 20), 1)
    items, _ = st.page_of(ss, st.to_int(req.get("page"), 1), per=size)
    return j({"success": True, "message": "", "data": {"count": len(ss), "totalPages": math.ceil(len(ss) / size),
                                                         "images": [style_json(s, u) for s in items]}})


UPLOADS = {}   # photo id -> (content type, bytes) of uploaded photos, served back by pages.py


@R(r"/api/Image$", "POST PUT")
def style_upload(req):
    u = st.user(req.get("UserId"))
    f = req.files.get("uploadedFile")
    if not u or not f or not f[1]:
        return j({"success": False, "message": "A signed-in user and an image file are required."}, 400)
    sku = str(req.get("Sku"))
    r = next((x for x in S["releases"] if x["style_code"].lower() == sku.lower()), None)
    sid = st.next_id(S["styles"], start=701)
    UPLOADS[sid] = f[1]
    s = {"id": sid, "user_id": u["id"], "username": req.get("Username") or u["username"],
         "release_id": r["id"] if r else None, "sku": sku, "title": req.get("Title"), "likes": 0,
         "created": st.now_iso(), "approved": False, "image_url": st.IMG_BASE + "uploads/%d.png" % sid,
         "profile_url": req.get("ProfileUrl") or st.profile_image(u), "file_name": f[0], "file_size": len(f[1]),
         "device_token": req.get("DeviceToken")}
    S["styles"].append(s)
    data = style_json(s, u)
    data.update(description="", userId=u["id"], deviceToken=s["device_token"], eventId=str(data["eventId"]))
    return j({"success": True, "message": "Approval Pending", "data": data})


@R(r"/api/Image/Like$")
def style_like(req):
    u = st.user(req.get("userId"))
    s = next((s for s in S["styles"] if str(s["id"]) == str(req.get("imageId"))), None)
    if not u or not s:
        return j({"success": False, "message": "Image or user not found."})
    like = req.get("like")
    like = like if isinstance(like, bool) else str(like).lower() == "true"
    pair = [u["id"], s["id"]]
    if like and pair not in S["style_likes"]:
        S["style_likes"].append(pair)
    if not like and pair in S["style_likes"]:
        S["style_likes"].remove(pair)
    sj = style_json(s, u)
    return j({"success": True, "message": "", "data": {"id": s["id"], "userLike": sj["userLike"], "likes": sj["likes"]}})


# ---------------------------------------------------------------- banners
@R(r"^/$")
def root(req):
    if "app_id" not in req.q:
        return pages.root_page(req)
    bs = [b for b in S["banners"] if b["active"] or req.q.get("active") != "true"]
    bs.sort(key=lambda b: b["ranking"])
    return j({"code": 200, "count": len(bs), "size": len(bs), "from": 0, "total": len(bs), "detail": "",
              "data": [{"time_modified": 0, "type": b["type"], "id": b["id"], "link": b["link"],
                        "image": st.img(b["img"]), "ranking": b["ranking"], "active": b["active"],
                        "direction_id": b["direction_id"]} for b in bs]})


@R(r"/banner/getbanner$")
def get_banner(req):
    b = S["free_kicks_banner"]
    hit = req.get("bannerType") == b["bannerType"]
    return j({"bannerType": req.get("bannerType"), "enable": hit and b["enable"], "type": b["type"],
              "imageUrl": st.img(b["img"]) if hit and b["enable"] else ""})


# ---------------------------------------------------------------- buyers, orders, messages, notifications
def buyer_json(uid):
    u = st.user(uid)
    b = S["buyers"][str(u["id"])]
    return {"id": 500 + u["id"], "userName": u["username"], "platformId": 1, "platformUserId": u["id"],
            "email": b.get("email") or u["email"], "deviceType": 2, "deviceToken": b.get("deviceToken", ""),
            "address": st.address_of(u["id"]),
            "platform": {"id": 1, "platformKixifyId": "kof", "platformName": "kof", "commissionRate": 0.1}}


@R(r"/api/Buyer$", "POST PUT")
@bearer
def save_buyer(req):
    u = st.user(req.get("platformUserId"))
    a = req.get("address") if isinstance(req.get("address"), dict) else {}
    if not u or not a:
        return j({"message": "platformUserId of a known user and an address are required."}, 400)
    c = st.country(a.get("CountryId"))
    S["buyers"][str(u["id"])] = {
        "user_id": u["id"], "firstName": a.get("FirstName", ""), "lastName": a.get("LastName", ""),
        "street1": a.get("Street1", ""), "street2": a.get("Street2", ""), "city": a.get("City", ""),
        "stateId": st.to_int(a.get("StateId")), "stateName": a.get("StateName", ""), "stateCode": a.get("StateCode", ""),
        "countryId": st.to_int(a.get("CountryId")), "countryName": c["name"] if c else a.get("CountryName", ""),
        "postalCode": a.get("PostalCode", ""), "phoneNumber": a.get("PhoneNumber", ""),
        "email": req.get("email") or u["email"], "deviceToken": req.get("deviceToken")}
    return j(buyer_json(u["id"]))


@R(r"/api/Buyer/GetBuyer/kof/(\d+)$")
@bearer
def get_buyer(req, uid):
    if not st.user(uid) or str(int(uid)) not in S["buyers"]:
        return j({"message": "Buyer not found."}, 404)
    return j(buyer_json(uid))


def order_image(o):
    return st.img(st.release(o["release_id"])["img"])


@R(r"/api/v2/order/GetOrdersByUserId/kof/(\d+)$")
@bearer
def orders_of_user(req, uid):
    os_ = sorted((o for o in S["orders"] if o["user_id"] == int(uid)), key=lambda o: o["created"], reverse=True)
    items, _ = st.page_of(os_, st.to_int(req.get("page"), 1), per=max(st.to_int(req.get("pageSize"), 20), 1))
    return j({"count": len(os_), "orders": [
        {"orderId": o["id"], "orderStatus": o["status"], "orderCreated": o["created"],
         "orderProductItems": [{"name": o["name"], "images": order_image(o)}]} for o in items]})


@R(r"/api/v2/order/GetOrderById/kof/(\d+)$")
@bearer
def order_by_id(req, oid):
    o = st.by_id(S["orders"], oid)
    if not o:
        return j({"message": "Order not found."}, 404)
    a = o["address"] or {}
    keys = ("city", "countryId", "countryIsoCode2", "countryIsoCode3", "countryName", "firstName", "lastName",
            "phoneNumber", "postalCode", "stateCode", "stateId", "stateName", "street1", "street2")
    ship = {k: a.get(k, "") for k in keys}
    ship.update(company=a.get("company", ""), emailAddress=a.get("emailAddress") or st.user(o["user_id"])["email"])
    r = st.release(o["release_id"])
    return j({"orderId": o["id"], "orderStatus": o["status"], "orderCreated": o["created"],
              "orderUpdated": o["updated"], "currency": "USD", "delivered": o["status"] == "delivered",
              "deliveredDate": None, "expectedDelivery": o.get("expected") or st.delivery_window(o["country_id"]),
              "orderSubTotal": o["subtotal"], "orderShipping": o["shipping"], "orderTax": o["tax"],
              "orderTotal": o["total"], "shippingAddress": ship, "trackingNumber": o["tracking"],
              "trackingUrl": ("http://www.shop-backend.example/track/" + o["tracking"]) if o["tracking"] else "",
              "orderProductItems": [{"itemId": o["nid"], "name": o["name"], "price": o["subtotal"], "qty": 1,
                                     "size": o["size"], "sizeId": int(o["oid"]), "styleCode": o["style_code"],
                                     "brand": [st.brand(r)["name"]],
                                     "images": [st.img(r["img"])] + [st.img(r["img"], "_1")]}]})


@R(r"/api/Notification/price/create$")
@bearer
def price_alert(req):
    rec = {k: req.get(k) for k in ("styleCode", "size", "price", "userId", "gender")}
    if not st.user(rec["userId"]) or not rec["styleCode"]:
        return j({"success": False, "message": "userId and styleCode are required."}, 400)
    rec.update(id=len(S["alerts"]) + 1, created=st.now_iso())
    S["alerts"].append(rec)
    return j({"success": True, "message": "Alert created.", "id": rec["id"]})


def notif(u):
    return {"success": True, "userId": u["id"], "releaseReminder": u["release_reminder"], "priceAlert": u["price_alert"]}


@R(r"/api/User/SetNotificationStatus$")
@bearer
def set_notifications(req):
    u = st.user(req.get("userId"))
    if not u:
        return j({"success": False, "message": "User not found."}, 404)
    for key, field in (("releaseReminder", "release_reminder"), ("priceAlert", "price_alert")):
        if key in req.p:
            v = req.p[key]
            u[field] = v if isinstance(v, bool) else str(v).lower() == "true"
    return j(notif(u))


@R(r"/api/User/GetNotificationStatus$")
@bearer
def get_notifications(req):
    u = st.user(req.get("userId"))
    return j(notif(u)) if u else j({"success": False, "message": "User not found."}, 404)


def message_json(m):
    o = next(o for o in S["orders"] if o["id"] == m["order_id"])
    u = st.user(o["user_id"])
    me, support = {"email": u["email"], "username": u["username"]}, dict(S["support"])
    mine = m["from"] == "user"     # MessageDetailAdapter: sender == null means the user's own message
    return {"id": m["id"], "orderId": m["order_id"], "messageText": m["text"], "read": m["read"],
            "created": m["created"], "updated": m["created"], "sender": None if mine else support,
            "receiver": support if mine else me, "messages": []}


@R(r"/api/Message/kof/(\d+)$")
@bearer
def messages(req, oid):
    if not st.by_id(S["orders"], oid):
        return j({"message": "Order not found."}, 404)
    ms = sorted((m for m in S["messages"] if m["order_id"] == int(oid)), key=lambda m: (m["created"], m["id"]))
    if not ms:
        return 200, "application/json; charset=utf-8", b"", {}
    out = [message_json(m) for m in ms]
    for m in ms:
        if m["from"] == "support":
            m["read"] = True
    root_ = out[0]
    root_["messages"] = out[1:]
    return j(root_)


@R(r"/api/Message/SendMessage/kof$", "POST")
@bearer
def send_message(req):
    oid, text = req.get("orderId"), str(req.get("Message")).strip()
    o = next((o for o in S["orders"] if str(o["id"]) == str(oid)), None)
    if not o or not text:
        return j({"message": "orderId of a known order and a Message are required."}, 400)
    m = {"id": st.next_id(S["messages"], start=501), "order_id": o["id"], "from": "user", "text": text,
         "subject": req.get("Subject"), "created": st.now_iso(ms=True), "read": False}
    S["messages"].append(m)
    return j(message_json(m))


# ---------------------------------------------------------------- shop backend (KOFApplication.getServerURL())
@R(r"/app/setting/countries$")
def countries(req):
    return j({"success": 1, "message": "", "data": [{"id": c["id"], "name": c["name"]} for c in S["countries"]]})


@R(r"/app/setting/provinces$")
def provinces(req):
    cid = str(req.get("country_id"))
    return j({"success": 1, "message": "", "data": [{"id": p["id"], "name": p["name"]}
                                                    for p in S["provinces"] if str(p["country_id"]) == cid]})


@R(r"/app/setting/track$")
def track(req):
    num = str(req.get("number")).strip()
    o = next((o for o in S["orders"] if num and o["tracking"] == num), None)
    if not o:
        return j({"success": 0, "message": "No tracking information for this number."})
    return j({"success": 1, "message": "", "data": pages.tracking_fragment(o)})


@R(r"/app/product/estimate$")
@bearer
def estimate(req):
    loc = req.get("location") if isinstance(req.get("location"), dict) else {}
    if not any(str(x["nid"]) == str(req.get("nid")) for x in S["listings"]):
        return j({"success": 0, "message": "Product not found."})
    return j({"success": 1, "message": "", "data": {"nid": str(req.get("nid")),
                                                    "estimated_delivery": st.delivery_window(loc.get("country"))}})


@R(r"/app/category/bystylecode$")
def by_style_code(req):
    code = str(req.get("style_code")).strip().lower()
    r = next((r for r in S["releases"] if code and r["style_code"].lower() == code), None)
    ls = st.listings_of(r["id"]) if r else []
    if not ls:
        lk = st.links(r) if r else {}
        return j({"success": 1, "message": "No sizes for sale here; try the marketplaces.",
                  "data": {"kixify_buy_link": lk.get("kixify_buy_link", ""), "ebay_buy_link": lk.get("ebay_buy_link", "")}})
    order = {"Men": 0, "Women": 1, "Youth": 2}
    data = []
    for x in sorted(ls, key=lambda x: (order.get(x["gender"], 9), float(x["size"]))):
        ship, tot = st.totals(x)
        data.append({"gender": x["gender"], "size": x["size"], "nid": x["nid"], "oid": x["oid"], "headerPos": 0,
                     "product_price": "%.2f" % r["price"], "size_price": "%.2f" % x["price"],
                     "total_price": tot[S["default_country"]], "shipping": ship, "total_prices": tot})
    return j({"success": 1, "message": "", "default_country": S["default_country"], "data": data})


def checkout_check(req):
    """Validate an expresscheckout/taxes body; returns (error answer, listing, user)."""
    u = st.user(req.get("kof_uid"))
    tok = req.headers.get("KofKixify-access-token")
    if tok and u and tok != st.md5(str(u["id"]) + st.ACCESS_SALT):
        return {"success": 0, "message": "Invalid access token."}, None, None
    if not u:
        return {"success": 0, "message": "Please sign in again."}, None, None
    item = req.get("item") if isinstance(req.get("item"), dict) else {}
    ls = st.listing(item.get("nid"), item.get("size"))
    if not ls:
        return {"success": 0, "message": "", "errors": ["This size is no longer available."]}, None, u
    c = st.country(req.get("country"))
    provs = [p for p in S["provinces"] if c and p["country_id"] == c["id"]]
    if not c or (provs and not any(p["id"] == st.to_int(req.get("province")) for p in provs)):
        return {"success": 0, "message": "", "errors": {"country": "Please choose a country we ship to.",
                                                        "province": "Please choose a state or province."}}, ls, u
    if not all(str(req.get(k)).strip() for k in ("first_name", "last_name", "street1", "city", "postal_code")):
        return {"success": 0, "message": "", "errors": {"0": "The shipping address is incomplete."}}, ls, u
    return None, ls, u


def checkout_amounts(get, ls):
    """Subtotal, shipping, tax rate and tax for a listing shipped to the address in get("country"/"province")."""
    sub = float(ls["price"])
    ship = float(S["shipping"][st.ship_col(get("country"))])
    rate = st.tax_rate(get("province"))
    tax = st.money(sub * rate)
    return sub, ship, rate, tax


@R(r"/app/cart/taxes$")
def taxes(req):
    err, ls, _ = checkout_check(req)
    if err:
        return j(err)
    sub, ship, rate, tax = checkout_amounts(req.get, ls)
    p = st.province(req.get("province"))
    if not rate:
        return j({"success": 0, "message": "No sales tax applies to this address.", "errors": []})
    return j({"success": 1, "message": "", "data": {
        "tax": {"amount": tax, "id": p["id"], "jurisdiction": p["code"], "name": p["name"] + " sales tax",
                "rate": rate, "taxable_amount": sub},
        "valid_address": {"delivery_city": req.get("city"), "delivery_country": st.to_int(req.get("country")),
                          "delivery_postal_code": req.get("postal_code"), "delivery_street1": req.get("street1"),
                          "delivery_street2": req.get("street2"), "delivery_zone": p["id"]}}})


@R(r"/app/cart/expresscheckout$")
def express_checkout(req):
    err, ls, u = checkout_check(req)
    if err:
        return j(err)
    token = secrets.token_hex(12)
    S["checkouts"][token] = {"user_id": u["id"], "nid": ls["nid"], "oid": ls["oid"], "created": st.now_iso(),
                             "request": {k: v for k, v in req.p.items()}, "order_id": None}
    return j({"success": 1, "message": "", "data": {"paypal_type": "express",
                                                    "url": "%s/checkout/%s" % (req.base(), token), "post_data": {}}})


def create_order(co):
    rq = co["request"]
    ls = st.listing(co["nid"], co["oid"])
    if not ls:
        return None
    r = st.release(ls["release_id"])
    sub, ship, _, tax = checkout_amounts(rq.get, ls)
    c, p = st.country(rq.get("country")), st.province(rq.get("province"))
    o = st.order(st.next_id(S["orders"], start=1001), co["user_id"], r, ls, (sub, ship, tax), "payment_received",
                 st.now_iso(), "", expected=st.delivery_window(c["id"]), country_id=c["id"],
                 address={"firstName": rq.get("first_name", ""), "lastName": rq.get("last_name", ""),
                          "street1": rq.get("street1", ""), "street2": rq.get("street2", ""),
                          "city": rq.get("city", ""), "stateId": p["id"] if p else 0, "stateName": p["name"] if p else "",
                          "stateCode": p["code"] if p else "", "countryId": c["id"], "countryName": c["name"],
                          "countryIsoCode2": c["iso2"], "countryIsoCode3": c["iso3"],
                          "postalCode": rq.get("postal_code", ""), "phoneNumber": rq.get("phone", ""),
                          "company": rq.get("company", ""), "emailAddress": rq.get("primary_email", "")})
    S["orders"].append(o)
    S["listings"].remove(ls)                       # that pair is sold
    pts = S["priceguide"].setdefault(r["style_code"], [])
    if pts and pts[-1]["date"] == S["today"]:
        pt = pts[-1]
        pt["average"] = st.money((pt["average"] * pt["count"] + sub) / (pt["count"] + 1))
        pt["highest"], pt["lowest"], pt["count"] = max(pt["highest"], sub), min(pt["lowest"], sub), pt["count"] + 1
    else:
        pts.append({"date": S["today"], "average": sub, "highest": sub, "lowest": sub, "count": 1})
    return o


@R(r"/checkout/([0-9a-f]+)$")
def checkout_page(req, token):
    co = S["checkouts"].get(token)
    if not co:
        return pages.page("Checkout", "<p>This checkout session has expired.</p>"
                                      '<p><a href="kixifyapp://checkout_cancel">Back to the app</a></p>', 404)
    if co["order_id"] is None:
        o = create_order(co)
        if not o:
            return pages.redirect_page("Sold out", "This size was sold before you paid.", "kixifyapp://checkout_cancel")
        co["order_id"] = o["id"]
    o = st.by_id(S["orders"], co["order_id"])
    frag = urllib.parse.quote(json.dumps({"order_id": str(o["id"]), "status": o["status"],
                                          "total": "%.2f" % o["total"]}, separators=(",", ":")), safe="")
    return pages.redirect_page("Payment received", "Order #%d: %s, size %s, total $%.2f." % (
        o["id"], o["name"], o["size"], o["total"]), "kixifyapp://checkout_complete#" + frag)


@R(r"/checkout/([0-9a-f]+)/cancel$")
def checkout_cancel(req, token):
    S["checkouts"].pop(token, None)
    return pages.redirect_page("Checkout cancelled", "No payment was taken.", "kixifyapp://checkout_cancel")
