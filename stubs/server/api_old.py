"""Stand-in for the app's servers: the older version's API (notes/endpoints.md §4.1), normally under
http://app.shoeportal.example/kofapp/index.php/api/...

The older screens POST with the parameters in the query string (sometimes also in a form body),
read only the first line of the answer and compare "success" as a string, so every answer here is
one line of JSON with string success codes. Two of these paths are shared with the main version
(api/Registration/inapppurchase, api/Postmaster/GetInviteSneaker) and are served here for both.
"""
import json

import api_main as m
import store as st
from store import S, j, route

ROUTES = []


def R(pattern, methods=None):
    return route(ROUTES, pattern, methods)


def event_item(r):
    b, lk = st.brand(r), st.links(r)
    return {"id": r["id"], "title": r["title"], "style": r["style"],
            "thumb_ipad_master_image": st.img(r["img"], "_ipad_thumb", old=True),
            "master_ipad_image": st.img(r["img"], "_ipad", old=True), "master_image": st.img(r["img"], "_master", old=True),
            "type": [{"id": b["id"], "brand_name": b["name"]}], "description": r["description"],
            "event_date": st.mdy(r["date"]), "price": str(r["price"]), "kof_link": lk["kof_link"],
            "kxf_link": lk["kxf_link"], "images": st.images(r, old=True),
            "created_on": st.day(-400).isoformat() + " 10:00:00",
            "updated_on": S["today"] + " 09:00:00", "is_ads": "0", "is_external": "0",
            "kixify_buy_link": lk["kixify_buy_link"], "ebay_buy_link\u200f": lk["ebay_buy_link"],
            "show_buy_links": str(r["show_buy_links"])}


def event_ad(ad):
    return {"id": ad["id"], "title": ad["title"], "style": "", "thumb_ipad_master_image": st.img(ad["img"], old=True),
            "master_ipad_image": st.img(ad["img"], old=True), "master_image": st.img(ad["img"], old=True),
            "type": [{"id": 0, "brand_name": "Sponsored"}], "description": ad["title"],
            "event_date": st.mdy(S["today"]), "price": "0", "kof_link": ad["kof_link"], "kxf_link": "", "images": [],
            "created_on": S["today"] + " 00:00:00", "updated_on": S["today"] + " 00:00:00", "is_ads": "1",
            "is_external": str(ad["is_external"]), "kixify_buy_link": "", "ebay_buy_link\u200f": "", "show_buy_links": "0"}


@R(r"/events/EventList$")
def event_list(req):
    rs = m.select(req.get("event_type") or "upcoming", "", m.as_list(req.get("type")))
    items, page = st.page_of(rs, req.get("page", 1))
    if not items:
        return j({"success": "0", "error": "Data Not Found", "types": st.brand_types()})
    data = [event_item(r) for r in items]
    m.add_ad(req, data, page, event_ad)
    return j({"success": "1", "total": str(len(rs)), "data": data, "types": st.brand_types()})


def fav_item(r):
    return {"shoes_id": r["id"], "shoes_name": r["title"], "style": r["style"],
            "master_image": st.img(r["img"], "_master", old=True), "thumb": st.img(r["img"], "_ipad_thumb", old=True),
            "type": st.brand(r)["name"], "description": r["description"], "event_date": r["date"],
            "shoes_price": str(r["price"]), "kof_link": st.links(r)["kof_link"], "kxf_link": st.links(r)["kxf_link"],
            "images": ",".join(st.images(r, old=True)), "isFav": "1"}


@R(r"/Registration/GetFavouriteListData$")
def favourites(req):
    u = m.uid_of(req)
    rs = sorted((st.release(w["release_id"]) for w in st.user_wants(u["id"])), key=lambda r: r["date"],
                reverse=True) if u else []
    return j({"success": "1", "data": [fav_item(r) for r in rs]} if rs else
             {"success": "0", "error": "No favourites found."})


HYPE = {"gettopalltime": "all", "getweeklydata": "week", "getmonthlydata": "month", "getyearlydata": "year",
        "upcommingdata": "upcoming"}


@R(r"/Contests/(GetTopAllTime|GetWeeklydata|GetMonthlydata|GetYearlydata|UpcommingData)$")
def hype(req, which):
    rs = m.popular_releases(HYPE[which.lower()])
    return j({"success": "1", "data": [fav_item(r) for r in rs]} if rs else {"success": "0", "error": "No data found."})


@R(r"/Registration/(favroutieslist|unfavroutieslist)$")
def favourite_change(req, which):
    raw = req.get("data")
    try:
        items = (json.loads(raw) if isinstance(raw, str) else raw or {}).get("data", [])
    except (ValueError, AttributeError):
        items = []
    done = 0
    for it in items:
        u, r = st.user(it.get("user_id")), st.release(it.get("shoes_id"))
        if not u or not r:
            continue
        st.set_want(u, r, which.lower() == "favroutieslist")
        done += 1
    return j({"success": 1, "msg": "Favourites updated."} if done else {"success": 0, "error": "Nothing to update."})


# ---------------------------------------------------------------- contests
def contest_item(c, ads=True):
    r = m.c_release(c)
    out = dict({"id": c["id"], "contest_name": c["name"], "thumb_ipad_master_image": st.img(r["img"], "_ipad_thumb", old=True),
                "master_ipad_image": st.img(r["img"], "_ipad", old=True), "master_image": st.img(r["img"], "_master", old=True),
                "require_coins": str(c["require_coins"]), "termsandcondition": S["contest_terms"],
                "images": st.images(r, old=True), "winner": "Y" if c["winner"] else "N",
                "kof_link": "http://sneakerapp.example/freekicks/%d" % c["id"], "kxf_link": st.links(r)["kxf_link"],
                "user_detail": [{"user_name": n, "coin": str(e * c["require_coins"])} for n, e, _ in m.c_entries(c)],
                "target_coin": str(c["target_coin"]), "coin_pool": str(m.c_pool(c)), "flag": c["flag"],
                "open": "Y" if m.c_open(c) else "N"}, **m.c_dates(c))
    if ads:
        out.update(is_ads="0", is_external="0")
    return out


def contest_page(cs, req, item=contest_item):
    items, _ = st.page_of(cs, req.get("page", 1))
    return j({"success": "1", "total": str(len(cs)), "data": [item(c) for c in items]} if items else
             {"success": "0", "data": "No Data Available"})


@R(r"/Contests/(getcontestlist|gettargetcontestlist)$")
def contest_list(req, which):
    return contest_page(m.contests_of("target" if which.lower() == "gettargetcontestlist" else "open"), req)


@R(r"/Contests/getcontestwinnerlist$")
def winner_list(req):
    def item(c):
        out = contest_item(c, ads=False)
        out["contest_id"] = out.pop("id")
        wu = st.user_by_name(c["winner"])
        out["user_detail"] = [{"user_name": c["winner"], "coin": str(c["require_coins"]),
                               "twitterhandler": wu["twitter_handle"] if wu else c["winner"]}]
        return out
    return contest_page(m.contests_of("pastwinners"), req, item)


@R(r"/Contests/getcontestuseridlist$")
def my_contests(req):
    cs = m.contests_of("entered", m.uid_of(req))
    return j({"success": "1", "data": [contest_item(c, ads=False) for c in cs]} if cs else
             {"success": "0", "error": "No Data Available"})


@R(r"/Contests/userexistcontest$")
def user_in_contest(req):
    c, u = m.contest(req.get("contest_id")), m.uid_of(req)
    if not c or not u or str(u["id"]) not in c["entries"]:
        return j({"success": "0", "error": "User not participated."})
    return j({"success": "1" if m.c_open(c) else "2"})


@R(r"/Contests/getcontestuseridupdate$")
def enter_contest(req):
    return j(m.enter(m.contest(req.get("contest_id")), m.uid_of(req)))


@R(r"/Contests/contestuserdelete$")
def leave_contest(req):
    return j(m.leave(m.contest(req.get("contest_id")), m.uid_of(req)))


@R(r"/Contests/CheckHypeUserCheck$")
def hype_check(req):
    u = m.uid_of(req)
    return j({"success": "1"} if u and u["hype_unlocked"] else {"success": "0", "error": "hype does not exist."})


@R(r"/Contests/CheckHypeCoin$")
def hype_unlock(req):
    u = m.uid_of(req)
    if not u or u["coins"] < 100:
        return j({"success": "0", "error": "The coins are not available.."})
    st.add_coins(u, -100, "hype unlock")
    u["hype_unlocked"] = True
    return j({"success": "1", "coin": str(u["coins"])})


@R(r"/Contests/usercoinvalue$")
def coin_value(req):
    u = m.uid_of(req)
    return j({"success": "1", "data": str(u["coins"])} if u else {"success": "0", "error": "User not found."})


# ---------------------------------------------------------------- coins, social, invites, wallpapers
SHARE_COINS = {"facebook": ("facebookcoin", 10, "Facebook sharing coins added."),
               "twitter": ("twittercoin", 10, "Twitter sharing coins added."),
               "sneaker": ("sneaker", 25, "Sneaker invite coins added.")}


@R(r"/Registration/Getsocialsharingcoin$")
def share_coins(req):
    """Coins for sharing: once a day per user and share type."""
    u, kind = m.uid_of(req), str(req.get("type")).lower()
    if not u or kind not in SHARE_COINS:
        return j({"success": "0", "error": "Unknown user or share type."})
    key, n, text = SHARE_COINS[kind]
    if not st.daily_reward(u, kind, n, kind + " share"):
        return j({"success": "0", "error": "You already earned coins for this share today."})
    return j({"success": "1", "coin": str(u["coins"]), "data": text, key: str(n)})


@R(r"/Registration/inapppurchase$")
def in_app_purchase(req):
    """Credits bought coins only while billing is paid (POST /__billing?paid=1); unpaid by default."""
    u = m.uid_of(req)
    value = st.to_int(req.get("coin_value"))
    if not u or value not in (100, 400, 1000, 3000):
        return j({"success": "0", "error": "Unknown user or coin pack."})
    if not S["billing"]["paid"]:
        return j({"success": "0", "error": "Payment not received."})
    st.add_coins(u, value, "in-app purchase")
    return j({"success": "1", "coin": str(u["coins"]), "msg": "%d coins added." % value})


@R(r"/Registration/facebooktwitterhandler$")
def social_handle(req):
    u, kind = m.uid_of(req), str(req.get("type")).lower()
    if not u or kind not in ("facebook", "twitter"):
        return j({"username": "", "data": "User not found.", "user_id": "", "coin": "0"})
    handle = str(req.get("username")).strip()
    u[kind + "_handle"] = handle
    data = ("%s login updated." % kind.capitalize()) if str(req.get("flag")) == "1" else "Update Successfully."
    return j({"username": handle, "data": data, "user_id": str(u["id"]), "coin": str(u["coins"])})


@R(r"/Postmaster/GetInviteSneaker$")
def invite(req):
    inv = S["invite"]
    cust = inv["twitter_cust_message"] if str(req.get("flag")) == "1" else inv["sneaker_message"]
    return j({"success": "1", "data": {"twitter_id_message": inv["twitter_id_message"], "twitter_cust_message": cust,
                                       "image_allow": inv["image_allow"]}})


@R(r"/Wallpaper/Mywallpaperlist$")
def wallpapers(req):
    u = m.uid_of(req)
    if not u:
        return j({"success": "-1", "error": "Session Token Expire."})
    ws = [w for w in S["wallpapers"] if w["id"] in u["wallpapers"]]
    if not ws:
        return j({"success": "0", "error": "No wallpapers yet."})
    return j({"success": "1", "data": [
        {"id": w["id"], "wallpaper_name": w["name"], "thumb_ipad_master_image": st.img(w["img"], "_ipad_thumb", old=True),
         "master_ipad_image": st.img(w["img"], "_ipad", old=True), "master_iphone_image": st.img(w["img"], "_iphone", old=True),
         "master_image": st.img(w["img"], old=True), "require_coins": str(w["require_coins"]),
         "kof_link": "http://app.shoeportal.example/wallpapers/%d" % w["id"]} for w in ws]})
