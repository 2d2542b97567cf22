"""Stand-in for the app's backend: own profile, other members and the social lists.

A member's "适合" goods (relation/get-user-goods) are the goods he liked (S["swipes"]);
recommend/auto-del-match takes back all his likes and matches. Opening another member's page
(relation/get-otherinfo) records a visit in S["visits"], a list of {"user_id" (visitor),
"to_id", "time"}; the visitor lists show each visitor once, at his last visit. Follows are
S["follows"] (relation/follow is in routes_home): fans, follows and mutual friends come from it.
default/upload-image stores the "image" part (served under /upload/) and answers its URL;
share-img/index answers the URL of the poster picture (img/poster.png).
"""
import json
import time

from routes_home import match_score
from server import S, fail, follow_type, now, ok, page, profile, route


def visits():
    return S.setdefault("visits", [])


def other(req, key="user_id"):
    m = S["members"].get(int(req.params[key]))
    if m is None:
        raise KeyError("user_id")
    return m


def counts(m):
    f = S["follows"]
    return {"fans_count": len([1 for a, b in f if b == m["id"]]),
            "follow_count": len([1 for a, b in f if a == m["id"]]),
            "like_count": sum(len(r["likers"]) for r in S.get("recs", []) if r["user_id"] == m["id"]),
            "visitor_count": len({v["user_id"] for v in visits() if v["to_id"] == m["id"]})}


def liked_goods(mid):
    sw = S["swipes"].get(mid, {})
    return [g for g in S["goods"] if sw.get(g["id"]) is True]


def goods_row(req, g):
    """Ids are JSON strings: the app parses them with Integer.parseInt."""
    return {"id": str(g["id"]), "name": g["name"], "price": g["price"],
            "original_price": g["original_price"], "unit": g["unit"], "detail": g["detail"],
            "cover_pic": req.url("/img/" + g["pic"]), "status": g.get("status", 1)}


def member_row(req, me, m):
    """A row of the member lists; counts as text, the lists show them as they come."""
    c = counts(m)
    return dict(profile(req, m), fans_count=str(c["fans_count"]),
                follow_count=str(c["follow_count"]), type=follow_type(me["id"], m["id"]))


@route("relation/get-userinfo")
def get_userinfo(req):
    return ok(dict(profile(req, req.member), **counts(req.member)))


@route("relation/get-otherinfo")
def get_otherinfo(req):
    me, m = req.member, other(req)
    if m["id"] != me["id"]:
        visits().append({"user_id": me["id"], "to_id": m["id"], "time": now()})
    return ok(dict(profile(req, m), match_score=str(match_score(me, m)),
                   type=follow_type(me["id"], m["id"]), **counts(m)))


@route("relation/get-user-goods")
def get_user_goods(req):
    """type 1: the member's own liked goods in day groups {"time", "list"} (all under today);
    type 2: user_id's liked goods as a flat list."""
    if req.params.get("type") == "2":
        goods = liked_goods(other(req)["id"])
        rows = [goods_row(req, g) for g in page(goods, req.params, 20)]
        return ok({"totalCount": str(len(goods)), "dataList": rows})
    goods = liked_goods(req.member["id"])
    rows = [goods_row(req, g) for g in page(goods, req.params, 20)]
    day = str(int(time.mktime(time.strptime(time.strftime("%Y%m%d"), "%Y%m%d"))))
    groups = [{"time": day, "list": rows}] if rows else []
    return ok({"totalCount": str(len(goods)), "dataList": groups})


@route("recommend/auto-del-match")
def auto_del_match(req):
    me = req.member["id"]
    S["swipes"][me] = {g: like for g, like in S["swipes"][me].items() if not like}
    S["matches"] = [x for x in S["matches"] if me not in x["user_ids"]]
    return ok(msg="清空成功")


@route("relation/report")
def report(req):
    rid = int(req.params["rec_id"])
    if not any(r["id"] == rid for r in S.get("recs", [])):
        return fail(1, "推荐不存在")
    S.setdefault("reports", []).append({"user_id": req.member["id"], "rec_id": rid,
                                        "type": int(req.params["type"]), "time": now()})
    return ok(msg="举报成功")


@route("relation/my-fans")
def my_fans(req):
    me = req.member
    ids = sorted(a for a, b in S["follows"] if b == me["id"])
    return ok({"list": [member_row(req, me, S["members"][i]) for i in page(ids, req.params)]})


@route("relation/my-follow")
def my_follow(req):
    me = req.member
    ids = sorted(b for a, b in S["follows"] if a == me["id"])
    return ok({"list": [member_row(req, me, S["members"][i]) for i in page(ids, req.params)]})


def visitor_list(req, m):
    last = {}
    for v in visits():
        if v["to_id"] == m["id"]:
            last[v["user_id"]] = v["time"]
    today = time.strftime("%Y%m%d")
    ids = sorted(last, key=lambda i: -last[i])
    rows = [dict(profile(req, S["members"][i]), user_id=i, time=str(last[i]),
                 match_score=str(match_score(m, S["members"][i])))
            for i in page(ids, req.params)]
    return ok({"todayCount": len([1 for t in last.values()
                                  if time.strftime("%Y%m%d", time.localtime(t)) == today]),
               "totalCount": len(ids), "list": rows})


@route("relation/get-visitor")
def get_visitor(req):
    return visitor_list(req, req.member)


@route("relation/get-other-visitor")
def get_other_visitor(req):
    return visitor_list(req, other(req))


@route("friend/find")
def find(req):
    me, name = req.member, req.params.get("nickname", "").strip()
    if not name:
        return fail(1, "请输入昵称")
    found = [m for m in sorted(S["members"].values(), key=lambda x: x["id"])
             if m["id"] != me["id"] and name in (m.get("nickname") or "")]
    return ok({"dataList": [member_row(req, me, m) for m in page(found, req.params, 30)]})


@route("friend/get-mutual")
def get_mutual(req):
    me = req.member
    ids = sorted(b for a, b in S["follows"] if a == me["id"] and follow_type(a, b) == 3)
    rows = [profile(req, S["members"][i]) for i in page(ids, req.params)]
    return ok({"totalCount": str(len(ids)), "list": rows})


@route("friend/get-by-mail-list")
def get_by_mail_list(req):
    """list: JSON [{"name", "phone"}]; contacts who are members come back in match_list."""
    me, matched, rest = req.member, [], []
    for c in json.loads(req.params["list"]):
        phone = str(c.get("phone") or "")
        m = next((x for x in S["members"].values() if phone and x.get("phone") == phone), None)
        if m is None:
            rest.append({"name": c.get("name") or phone, "phone": phone})
        elif m["id"] != me["id"]:
            matched.append(dict(profile(req, m), name=c.get("name") or phone, phone=phone,
                                type=follow_type(me["id"], m["id"])))
    return ok({"match_list": matched, "no_match_list": rest})


@route("default/upload-image", auth=False)
def upload_image(req):
    f = req.files.get("image")
    if f is None:
        return fail(1, "请选择图片")
    return ok({"url": f["url"]}, msg="上传成功")


@route("share-img/index")
def share_img(req):
    return ok(req.url("/img/poster.png"))
