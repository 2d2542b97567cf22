"""Stand-in for the app's backend: a small HTTP server that does the real work in memory.

Start: python3 stubs/backend/server.py [--port 18090]   (listens on 127.0.0.1 only)

The app calls /web/index.php?store_id=3&r=api/<method> (GET: query params; POST: form-urlencoded
or multipart/form-data). Every answer is JSON {"code": 0, "msg": "...", "data": ...}; code 0 is
success, 401 an unknown access_token on a route that needs a member. Other paths:
  GET /img/<name>   seeded pictures (img/)      GET /upload/<name>  uploaded files
  GET /page/<name>  HTML pages from seed.json   GET /sms?phone=N    last SMS code sent to N:
  POST /reset       back to the seeded state                        {"code": "123456"} (404: none)
  POST /settings    JSON body merged into S["settings"] (e.g. {"launch_ad": {"enabled": false}})

State lives in S (a dict rebuilt from seed.json by reset(): settings, goods, categories,
match_cats, members, swipes, follows, matches, messages, sms, uploads); handlers run one at a
time under a lock. Routes live in the routes_*.py files beside this one (all imported at start,
one module per group of screens). Helper API for them (from server import route, ok, fail, S, ...):

  @route("group/name", auth=True)   register a handler fn(req) -> dict; auth=True answers 401
                                    unless access_token names a member, auth=False looks it up
                                    if it can (req.member may be None)
  req.params  dict of str (query + form fields)   req.files  field -> {"name", "filename", "url"}
  req.member  the member dict or None   req.token  the access_token sent   req.method  GET/POST
  req.base    "http://host:port" of this server  req.url(path) -> absolute URL for "/img/.." paths
  ok(data=None, msg="成功", **top)   success answer, extra keys at top level beside code
  fail(code, msg)                    error answer (a handler's ValueError/KeyError/TypeError
                                     answers code 1 "参数错误")
  S["members"][id], member_by_token(token), new_id(kind), now(), page(items, params, limit=10)
  profile(req, m) a member's fields as the app reads them (avatar_url made absolute)
  follow_type(a, b) 1 none / 2 a follows b / 3 mutual;  add_msg(to_id, msg_type, user_id, **extra)
"""
import argparse
import copy
import email.parser
import email.policy
import glob
import importlib
import json
import os
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
ROUTES = {}
LOCK = threading.RLock()
S = {}


def route(name, auth=True):
    def deco(fn):
        ROUTES[name] = (fn, auth)
        return fn
    return deco


def ok(data=None, msg="成功", **top):
    return dict({"code": 0, "msg": msg, "data": data}, **top)


def fail(code, msg):
    return {"code": code, "msg": msg, "data": None}


def now():
    return int(time.time())


def new_id(kind):
    S["next"][kind] = S["next"].get(kind, 0) + 1
    return S["next"][kind]


def member_by_token(token):
    if not token:
        return None
    for m in S["members"].values():
        if m.get("token") == token:
            return m
    return None


def page(items, params, limit=10):
    """Slice items by the 1-based "page" and "limit" params."""
    p = max(int(params.get("page") or 1), 1)
    n = max(int(params.get("limit") or limit), 1)
    return items[(p - 1) * n:p * n]


def follow_type(a, b):
    f = S["follows"]
    if (a, b) not in f:
        return 1
    return 3 if (b, a) in f else 2


def profile(req, m):
    """A member as the app reads it (sign-in answers, user-info, user lists)."""
    keys = ("id", "nickname", "status", "gender", "birthday", "age", "constellation",
            "country", "province", "city")
    return dict({k: m.get(k, "") for k in keys}, avatar_url=req.url(m.get("avatar_url")))


def add_msg(to_id, msg_type, user_id, **extra):
    msg = dict({"id": new_id("msg"), "to_id": to_id, "msg_type": msg_type, "user_id": user_id,
                "is_read": False, "time": now()}, **extra)
    S["messages"].append(msg)
    return msg


def reset():
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        seed = json.load(f)
    S.clear()
    S["seed"] = seed
    S["settings"] = copy.deepcopy(seed["settings"])
    S["goods"] = copy.deepcopy(seed["goods"])
    S["categories"] = copy.deepcopy(seed["categories"])
    S["match_cats"] = copy.deepcopy(seed["match_cats"])
    S["members"] = {}
    S["swipes"] = {}    # member id -> {goods id: True (like) / False (dislike)}
    S["follows"] = set()  # (follower id, followed id)
    for m in copy.deepcopy(seed["members"]):
        S["swipes"][m["id"]] = {g: True for g in m.pop("likes", [])}
        for other in m.pop("follows", []):
            S["follows"].add((m["id"], other))
        S["members"][m["id"]] = m
    S["next"] = {"member": max(S["members"] or [0]),
                 "match_cat": max([c["id"] for c in S["match_cats"]] or [0])}
    S["matches"] = []   # {"id", "goods_id", "user_ids": [a, b] sorted, "time"}: both like it
    for g in S["goods"]:
        likers = sorted(mid for mid, sw in S["swipes"].items() if sw.get(g["id"]))
        for i, a in enumerate(likers):
            for b in likers[i + 1:]:
                S["matches"].append({"id": new_id("match"), "goods_id": g["id"],
                                     "user_ids": [a, b], "time": now()})
    S["messages"] = []  # see add_msg; msg_type 1 = follow
    S["sms"] = {}       # phone -> last code sent
    S["uploads"] = {}   # name -> (bytes, content type)
    S["recs"] = []      # recommendations (routes_posts.py): dicts with "goods_id", "user_id"...
    S["comments"] = []  # comments and replies on recommendations (routes_posts.py)


class Req:
    def __init__(self, method, params, files, base):
        self.method, self.params, self.files, self.base = method, params, files, base
        self.token = params.get("access_token") or ""
        self.member = member_by_token(self.token)

    def url(self, path):
        return self.base + path if path and path.startswith("/") else (path or "")


def parse_multipart(ctype, body):
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
        b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
    fields, files = {}, {}
    for part in msg.iter_parts():
        field = part.get_param("name", header="content-disposition")
        filename = part.get_filename()
        data = part.get_payload(decode=True) or b""
        if filename is None:
            fields[field] = data.decode("utf-8", "replace")
        else:
            files[field] = (filename, data, part.get_content_type())
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def handle_any(self, method):
        u = urllib.parse.urlsplit(self.path)
        q = dict(urllib.parse.parse_qsl(u.query, keep_blank_values=True))
        size = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(size) if method == "POST" else b""
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        with LOCK:
            if u.path == "/web/index.php":
                return self.send(200, self.api(method, q, body, base))
            if u.path == "/reset" and method == "POST":
                reset()
                return self.send(200, ok())
            if u.path == "/settings" and method == "POST":
                S["settings"].update(json.loads(body.decode("utf-8") or "{}"))
                return self.send(200, ok(S["settings"]))
            if u.path == "/sms":
                code = S["sms"].get(q.get("phone", ""))
                return self.send(200 if code else 404, {"code": code})
            name = os.path.basename(u.path)
            if u.path.startswith("/img/") and os.path.isfile(os.path.join(HERE, "img", name)):
                with open(os.path.join(HERE, "img", name), "rb") as f:
                    return self.send(200, f.read(), "image/png")
            if u.path.startswith("/upload/") and name in S["uploads"]:
                data, ctype = S["uploads"][name]
                return self.send(200, data, ctype)
            if u.path.startswith("/page/") and name in S["seed"]["pages"]:
                html = S["seed"]["pages"][name].encode("utf-8")
                return self.send(200, html, "text/html; charset=utf-8")
        self.send(404, fail(404, "not found"))

    def api(self, method, q, body, base):
        params, files = dict(q), {}
        ctype = self.headers.get("Content-Type") or ""
        if ctype.startswith("multipart/form-data"):
            fields, raw = parse_multipart(ctype, body)
            params.update(fields)
            for field, (filename, data, ftype) in raw.items():
                name = "%d%s" % (new_id("upload"), os.path.splitext(filename)[1] or ".bin")
                S["uploads"][name] = (data, ftype)
                files[field] = {"name": name, "filename": filename, "url": base + "/upload/" + name}
        elif body:
            params.update(urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True))
        name = params.pop("r", "")
        name = name[4:] if name.startswith("api/") else name
        if name not in ROUTES:
            return fail(404, "unknown route " + name)
        fn, auth = ROUTES[name]
        req = Req(method, params, files, base)
        if auth and req.member is None:
            return fail(401, "请重新登录")
        try:
            return fn(req)
        except (ValueError, KeyError, TypeError) as e:
            return fail(1, "参数错误: %s" % e)


# Route modules: every routes_*.py beside this file, imported in name order; they register
# themselves with @route. Run as a script, this module is also made importable as "server".
sys.modules.setdefault("server", sys.modules[__name__])
sys.dont_write_bytecode = True
if HERE not in sys.path:
    sys.path.insert(0, HERE)
for _f in sorted(glob.glob(os.path.join(HERE, "routes_*.py"))):
    importlib.import_module(os.path.basename(_f)[:-3])

if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=18090)
    reset()
    ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler).serve_forever()
