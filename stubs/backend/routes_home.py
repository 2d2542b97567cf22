"""Stand-in for the app's backend: home screen routes: goods cards, swipes and matches,
recommended members, follows, unread check, home ad, version check.

A goods suits a member when each of its label lists (label_sex, label_age, label_concept; empty
means anyone) holds the member's answer. recommend/recommend with has_match=1 pages through the
suiting goods the member has neither swiped nor been handed under this access_token yet (the app
asks for page 1 each time and keeps what it got), with has_match=0 through the others ("other
people's goods"); a guest (no token) gets the first settings.guest_goods goods. A like of goods that
another member also likes makes a match (S["matches"]).
"""
import json

from server import S, add_msg, fail, follow_type, new_id, now, ok, page, profile, route

NOHAVEMATCH, NOYHAVESCROLL, NOHAVELABLE = 2, 3, 4
KEYS = ("label_sex", "label_age", "label_concept")


def suits(g, m):
    a = m["answers"] or {}
    return all(not g[k] or set(g[k]) & set(a.get(k, [])) for k in KEYS)


def likers(gid):
    return [mid for mid, sw in S["swipes"].items() if sw.get(gid) is True]


def card(req, g):
    row = {k: g[k] for k in ("id", "name", "price", "original_price", "unit", "promotion_type",
                             "detail", "buy_times", "rec_times")}
    return dict(row, cover_pic=req.url("/img/" + g["pic"]), goods_url=req.url(g["goods_url"]),
                like_times=len(likers(g["id"])))


def match_score(a, b):
    """20 per question answered alike, 10 per goods both like, at most 100."""
    aa, ba = a["answers"] or {}, b["answers"] or {}
    alike = sum(1 for k in KEYS if aa.get(k) and aa.get(k) == ba.get(k))
    sa, sb = S["swipes"][a["id"]], S["swipes"][b["id"]]
    both = sum(1 for g, like in sa.items() if like and sb.get(g) is True)
    return min(100, 20 * alike + 10 * both)


def follow(me, other_id):
    if (me, other_id) not in S["follows"]:
        S["follows"].add((me, other_id))
        add_msg(other_id, 1, me)


@route("recommend/recommend", auth=False)
def recommend(req):
    m = req.member
    if req.token and m is None:
        return fail(401, "请重新登录")
    if m is None:
        goods = S["goods"][:S["settings"]["guest_goods"]]
    else:
        swiped = S["swipes"][m["id"]]
        if req.params.get("has_match") == "1":
            if not m["answers"]:
                return fail(NOHAVELABLE, "请先完成问答")
            goods = [g for g in S["goods"] if suits(g, m)]
            if not goods:
                return fail(NOHAVEMATCH, "没有适合你的宝贝")
        else:
            goods = [g for g in S["goods"] if not (m["answers"] and suits(g, m))]
        served = S.setdefault("served", {}).setdefault(req.token, set())
        goods = [g for g in goods if g["id"] not in swiped and g["id"] not in served]
    rows = page(goods, req.params)
    if not rows:
        return fail(NOYHAVESCROLL, "宝贝已经划完了")
    if m is not None:
        served.update(g["id"] for g in rows)
    return ok([card(req, g) for g in rows])


@route("recommend/batch-slide")
def batch_slide(req):
    """goods_list: JSON [{"goods_id": "12", "isMatch": "true"|"false"}]; answers the new matches."""
    me, ids, made = req.member["id"], {g["id"] for g in S["goods"]}, []
    for row in json.loads(req.params["goods_list"]):
        gid, like = int(float(row["goods_id"])), str(row.get("isMatch")) == "true"
        if gid not in ids:
            continue
        S["swipes"][me][gid] = like
        for other in likers(gid) if like else []:
            pair = sorted([me, other])
            if other == me or [gid, pair] in [[x["goods_id"], x["user_ids"]] for x in S["matches"]]:
                continue
            S["matches"].append({"id": new_id("match"), "goods_id": gid, "user_ids": pair,
                                 "time": now()})
            made.append({"goods_id": gid, "user_id": other})
    return ok({"matches": made})


@route("recuser/index")
def recuser(req):
    me = req.member
    others = [m for m in S["members"].values() if m["id"] != me["id"]]
    rows = [dict(profile(req, m), match_score=str(match_score(me, m)),
                 type=follow_type(me["id"], m["id"])) for m in others]
    rows.sort(key=lambda r: -int(r["match_score"]))
    return ok({"list": page(rows, req.params, 15)})


@route("recuser/attention")
def follow_all(req):
    for row in json.loads(req.params["list"]):
        other = int(float(row["id"]))
        if other in S["members"] and other != req.member["id"]:
            follow(req.member["id"], other)
    return ok(msg="关注成功")


@route("relation/follow")
def follow_toggle(req):
    """Follows follow_id, or unfollows when already following; type is the new state."""
    me, other = req.member["id"], int(req.params["follow_id"])
    if other not in S["members"] or other == me:
        return fail(1, "用户不存在")
    if (me, other) in S["follows"]:
        S["follows"].discard((me, other))
    else:
        follow(me, other)
    return ok(None, type=follow_type(me, other))


@route("relation/check-on-read")
def check_on_read(req):
    return ok(any(x["to_id"] == req.member["id"] and not x["is_read"] for x in S["messages"]))


@route("getad/index", auth=False)
def home_ad(req):
    ad = S["settings"]["home_ad"]
    if not ad["enabled"]:
        return ok({})
    return ok({"id": ad["goods_id"], "pic_url": req.url("/img/" + ad["pic"]),
               "go_url": req.url(ad["go_url"]), "display": True, "page_type": ad["page_type"]})


@route("update", auth=False)
def update(req):
    u = S["settings"]["update"]
    newer = int(req.params.get("versionCode") or 0) < u["versionCode"]
    detail = {"isForce": u["isForce"], "versionCode": u["versionCode"],
              "versionName": u["versionName"], "url": req.url(u["url"])}
    return ok(None, isUpdate=1 if newer else 0, detail=detail)
