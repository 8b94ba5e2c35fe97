"""Stand-in for the app's servers: web pages, the RSS feed, placeholder images and the few SDK
hosts the app reaches (Branch, Facebook pictures, Google Fonts).

Pages are small plain HTML: help/FAQ (#help, #earn), games, promo, Kixify, the news site the older
version scrapes (meta description + div.type-post a img), release and promo landing pages, order
tracking, and the checkout page helpers (api_main serves /checkout/...). Any path ending in an
image extension gets a generated solid-colour PNG (or GIF), so image URLs in the data resolve.
"""
import datetime as dt
import email.utils
import hashlib
import html as h
import struct
import zlib

import api_main
import api_old
import store as st
from store import S, j, route

ROUTES = []


def R(pattern, methods=None):
    return route(ROUTES, pattern, methods)


# ---------------------------------------------------------------- images
def png(rgb, w=48, hgt=48):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, hgt, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * hgt)) + chunk(b"IEND", b""))


def gif(rgb):
    """A 1x1 GIF of one colour (for URLs ending in .gif, which the app loads with Glide.asGif)."""
    return (b"GIF89a\x01\x00\x01\x00\x80\x00\x00" + bytes(rgb) + b"\x00\x00\x00"
            + b",\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02D\x01\x00;")


def colour(path):
    d = hashlib.md5(path.encode()).digest()
    return d[0] // 2 + 64, d[1] // 2 + 64, d[2] // 2 + 64


@R(r"\.(png|jpe?g|gif|webp|bmp)$", "GET HEAD")
def image(req, ext):
    if "/uploads/" in req.npath:                    # a photo uploaded through api/Image
        try:
            data = api_main.UPLOADS.get(int(req.npath.rsplit("/", 1)[1].split(".")[0]))
        except ValueError:
            data = None
        if data:
            return 200, "image/jpeg" if data[:2] == b"\xff\xd8" else "image/png", data, {}
    if ext.lower() == "gif":
        return 200, "image/gif", gif(colour(req.npath)), {}
    return 200, "image/png", png(colour(req.npath)), {}


@R(r"/picture$", "GET HEAD")
def fb_picture(req):                                 # https://graph.facebook.com/{id}/picture?type=large
    return 200, "image/png", png(colour(req.npath)), {}


# ---------------------------------------------------------------- page helpers
def page(title, body, status=200, head=""):
    return st.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title>%s"
                   "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>%s</h1>%s</body></html>"
                   % (h.escape(title), head, h.escape(title), body), status)


def redirect_page(title, text, url):
    """A page that sends the WebView on to url (a kixifyapp:// URL for PaypalFragment)."""
    q = h.escape(url, quote=True)
    return page(title, "<p>%s</p><p><a id=\"continue\" href=\"%s\">Return to the app</a></p>"
                       "<script>window.location.href=%s;</script>" % (h.escape(text), q, st.dumps(url)),
                head="<meta http-equiv=\"refresh\" content=\"0;url=%s\">" % q)


# ---------------------------------------------------------------- help, games, promos, marketplace
@R(r"/help(\.html)?$", "GET HEAD")
def help_page(req, _):
    share = ", ".join("%s %d" % (k, v[1]) for k, v in api_old.SHARE_COINS.items())
    return page("Help", "<section id=\"help\"><h2>Help &amp; FAQ</h2><p>Buy Now pairs are checked by our team and "
                        "ship within 2 business days. Questions about an order? Open the order and tap Help to "
                        "message support.</p></section><section id=\"earn\"><h2>Earn sneaker coins</h2><p>Share "
                        "releases and giveaways to earn coins once a day per network (%s coins), watch a video for "
                        "up to 50 coins a day, or buy packs of 100, 400, 1000 or 3000 coins.</p></section>" % share)


@R(r"/help_game\.html$", "GET HEAD")
def games_page(req):
    return page("Games", "<p>Sneaker trivia: guess the release year of %d classics.</p>" % len(S["releases"]))


@R(r"/promo/(\d+)$", "GET HEAD")
def promo(req, ad_id):
    ad = next((a for a in S["ads"] if str(a["id"]) == ad_id), None)
    if not ad:
        return page("Not found", "<p>This offer has ended.</p>", 404)
    return page(ad["title"], "<img src=\"%s\" alt=\"\"><p>Sponsored offer for Nornevik readers.</p>" % st.img(ad["img"]))


@R(r"/release/(\d+)(/[a-z0-9-]*)?$", "GET HEAD")
def release_page(req, rid, _):
    r = st.release(rid)
    if not r:
        return page("Not found", "<p>No such release.</p>", 404)
    return page(r["title"], "<p>%s, %s. Release date %s. Retail $%d.</p><img src=\"%s\" alt=\"\">" % (
        h.escape(r["style"]), h.escape(r["style_code"]), st.mdy(r["date"]), r["price"], st.img(r["img"])))


@R(r"/freekicks/(\d+)$", "GET HEAD")
def contest_page(req, cid):
    c = api_main.contest(cid)
    if not c:
        return page("Not found", "<p>No such giveaway.</p>", 404)
    return page(c["name"], "<p>%s. %d coins to enter, ends %s.</p>" % (
        "Open" if api_main.c_open(c) else "Closed", c["require_coins"], c["end"]))


@R(r"/wallpapers/(\d+)$", "GET HEAD")
def wallpaper_page(req, wid):
    w = next((w for w in S["wallpapers"] if str(w["id"]) == wid), None)
    if not w:
        return page("Not found", "<p>No such wallpaper.</p>", 404)
    return page(w["name"], "<img src=\"%s\" alt=\"\">" % st.img(w["img"], old=True))


@R(r"^/l/(\w+)$", "GET HEAD")
def branch_link(req, n):                              # short links made by the Branch stand-in below
    return page("Nornevik", "<p>Open this link in the Nornevik app.</p>")


def free_stuff():
    open_cs = [c for c in S["contests"] if api_main.c_open(c)]
    return page("Free stuff", "<ul>%s</ul>" % "".join("<li>%s (%d coins)</li>" % (h.escape(c["name"]), c["require_coins"])
                                                     for c in open_cs))


def kixify(req):
    rs = [r for r in S["releases"] if st.listings_of(r["id"])]
    slug = req.npath.rsplit("/", 1)[-1]
    r = next((r for r in S["releases"] if r["slug"] == slug), None)
    if r:
        return page(r["title"] + " on Kixify", "<p>%d sizes from $%d.</p>" % (len(st.listings_of(r["id"])),
                                                                            st.low_price(r) or r["price"]))
    return page("Kixify", "<p>Buy and sell sneakers. %d releases for sale now.</p>" % len(rs))


# ---------------------------------------------------------------- news: RSS feed and the news site
def article_html(n):
    return "<p><img src=\"%s\" alt=\"\" width=\"600\"></p><p>%s</p>" % (st.img(n["img"]), h.escape(n["body"]))


def news_when(n):
    t = dt.datetime.combine(st.day(n["days"]), dt.time(9, 30), dt.timezone.utc)
    return email.utils.format_datetime(t)              # "E, d MMM yyyy HH:mm:ss Z" (NewsAdapter)


@R(r"/Nornevik$", "GET HEAD")
def rss(req):
    items = "".join(
        "<item><title>%s</title><link>%s</link><guid isPermaLink=\"true\">%s</guid><pubDate>%s</pubDate>"
        "<description><![CDATA[%s]]></description><content:encoded><![CDATA[%s]]></content:encoded></item>"
        % (h.escape(n["title"]), news_link(n), news_link(n), news_when(n), n["description"], article_html(n))
        for n in sorted(S["news"], key=lambda n: -n["days"]))
    xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" "
           "xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Nornevik</title>"
           "<link>http://www.sneakermag.example/</link><description>Sneaker news</description>%s</channel></rss>" % items)
    return st.html(xml, ctype="application/rss+xml; charset=utf-8")


def news_link(n):
    return "http://www.sneakermag.example/news/" + n["slug"]


def news_site(req):
    posts = "".join("<div class=\"type-post\"><a href=\"%s\"><img src=\"%s\" alt=\"\"></a><h2>%s</h2></div>"
                    % (news_link(n), st.img(n["img"]), h.escape(n["title"])) for n in S["news"])
    return page("Sneakermag", posts, head="<meta name=\"description\" content=\"Sneaker news, release dates and "
                                          "giveaways.\">")


@R(r"/news/([a-z0-9-]+)$", "GET HEAD")
def news_article(req, slug):
    n = next((n for n in S["news"] if n["slug"] == slug), None)
    if not n:
        return page("Not found", "<p>No such article.</p>", 404)
    return page(n["title"], "<div class=\"type-post\"><a href=\"%s\">%s</a></div>" % (news_link(n), article_html(n)),
                head="<meta name=\"description\" content=\"%s\">" % h.escape(n["description"], quote=True))


# ---------------------------------------------------------------- order tracking
def tracking_events(o):
    start = dt.date.fromisoformat(o["created"][:10])
    steps = [(0, "Order received"), (1, "Checked and packed"), (2, "Shipped"), (4, "In transit"), (6, "Delivered")]
    steps = steps[:{"payment_received": 2, "shipped": 4}.get(o["status"], 5)]
    return [(start + dt.timedelta(days=n), text) for n, text in steps if start + dt.timedelta(days=n) <= st.today()]


def tracking_fragment(o):
    rows = "".join("<li>%s: %s</li>" % (d.strftime("%b %d, %Y"), t) for d, t in tracking_events(o))
    return "<p>Tracking number %s, order #%d</p><ul>%s</ul>" % (o["tracking"], o["id"], rows)


@R(r"/track/([A-Za-z0-9]+)$", "GET HEAD")
def track_page(req, number):
    o = next((o for o in S["orders"] if o["tracking"] == number), None)
    if not o:
        return page("Tracking", "<p>No tracking information for %s.</p>" % h.escape(number), 404)
    return page("Tracking", tracking_fragment(o))


# ---------------------------------------------------------------- SDK hosts
@R(r"^/css2?$", "GET HEAD")
def fonts(req):                                       # fonts.googleapis.com: an empty stylesheet
    return st.html("/* fonts are not served by the stand-in */\n", ctype="text/css")


def branch_clicked(req):
    """The link a session names (its number ends the app link, intent URI or link id the SDK sends), or None."""
    ends = {str(req.get(k)).rsplit("/", 1)[-1] for k in ("android_app_link_url", "external_intent_uri", "link_identifier")}
    return next((l for l in S["branch_links"] if "url" in l and str(l["url"]) in ends), None)


@R(r"^/v1/(install|open)$")
def branch_session(req, _):
    S["branch_links"].append({"session": _, "at": st.now_iso()})
    link = branch_clicked(req)
    data = dict(link["data"].get("data", {}) if link else {},
                **{"+clicked_branch_link": link is not None, "+is_first_session": _ == "install"})
    return j({"session_id": "standin-session", "identity_id": "standin-identity", "device_fingerprint_id": "standin-device",
              "browser_fingerprint_id": None, "link": "http://app.sneakerhub.example/l/home", "data": st.dumps(data)})


@R(r"^/v1/url$")
def branch_url(req):
    n = len(S["branch_links"]) + 1
    S["branch_links"].append({"url": n, "data": req.json if isinstance(req.json, dict) else {}, "at": st.now_iso()})
    return j({"url": "http://app.sneakerhub.example/l/%d" % n})


@R(r"^/v[12]/")
def branch_other(req):
    return j({})


# ---------------------------------------------------------------- hosts' start pages and the fallback
def root_page(req):
    host = req.host
    if host == "promo.shoeportal.example":
        return free_stuff()
    if host.endswith("kixify.com"):
        return kixify(req)
    if "sneakermag" in host:
        return news_site(req)
    return page("Nornevik", "<p>Stand-in for the app's servers: %d releases, %d contests.</p>"
                % (len(S["releases"]), len(S["contests"])))


def fallback(req):
    if req.host.endswith("kixify.com") and req.method in ("GET", "HEAD"):
        return kixify(req)
    if req.host.endswith("sneakermag.example") and req.method in ("GET", "HEAD"):
        return news_site(req)
    return j({"success": 0, "error": "Not found: %s %s" % (req.method, req.path)}, 404)
