"""Stand-in for the app's backend: goods detail route (ShopDesActivity).

recommend/goods-detail answers one goods in the form the order and recommend screens read it
(pic_url, type = promotion_type), the members who like it (its matches) and the members who
recommended it (S["recs"]: dicts holding "goods_id" and "user_id", kept by relation/publish-rec).
Each member row: profile fields, match_score and type (follow state from the caller; 1 for a guest).
"""
from server import S, fail, follow_type, ok, profile, route
from routes_home import likers, match_score


def member_row(req, mid):
    me, m = req.member, S["members"][mid]
    return dict(profile(req, m), match_score=str(match_score(me, m) if me else 0),
                type=follow_type(me["id"], mid) if me else 1)


@route("recommend/goods-detail", auth=False)
def goods_detail(req):
    if req.token and req.member is None:
        return fail(401, "请重新登录")
    gid = int(req.params["goods_id"])
    g = next((x for x in S["goods"] if x["id"] == gid), None)
    if g is None:
        return fail(1, "宝贝不存在")
    me = req.member["id"] if req.member else None
    recs = []
    for r in S.get("recs", []):
        if int(r["goods_id"]) == gid and r["user_id"] not in recs and r["user_id"] != me:
            recs.append(r["user_id"])
    goods = {"id": str(gid), "name": g["name"], "price": g["price"], "pic_url": req.url("/img/" + g["pic"]),
             "goods_url": req.url(g["goods_url"]), "type": g["promotion_type"]}
    return ok({"goods": goods, "match_list": [member_row(req, m) for m in likers(gid) if m != me],
               "rec_list": [member_row(req, m) for m in recs]})
