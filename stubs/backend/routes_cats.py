"""Stand-in for the app's backend: match categories and delivery addresses.

A member's matches are the goods of S["matches"] that name the member; S["match_cats"] holds the
member's categories ({"id", "member_id", "cat_name", "goods": [goods ids]}). Addresses live in
S["addresses"] (member id -> list, made on first use); at most one is the default, and the first
one saved is. Area ids and names come from the app's own region table
(src/main/assets/address_dict.json): province, city and county ids must name one place in it.
Ids go out as JSON strings: the app parses them with Integer.parseInt(x + "").
"""
import json
import os
import re

from server import S, fail, new_id, ok, page, route

PHONE = re.compile(r"^1[3-9]\d{9}$")
DICT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "..", "src", "main",
                    "assets", "address_dict.json")
with open(DICT, encoding="utf-8") as _f:
    AREAS = {str(k["id"]): (p, c, k) for p in json.load(_f) for c in p["cities"]
             for k in c["counties"]}


# ---- match categories ----

def my_match_ids(me):
    """Goods ids of the member's matches, newest match first, each once."""
    ids = []
    for x in sorted(S["matches"], key=lambda x: -x["id"]):
        if me in x["user_ids"] and x["goods_id"] not in ids:
            ids.append(x["goods_id"])
    return ids


def goods_row(req, gid):
    g = next(x for x in S["goods"] if x["id"] == gid)
    return {"id": str(gid), "name": g["name"], "cover_pic": req.url("/img/" + g["pic"]),
            "status": str(g.get("status", 1))}


def my_cat(req, cid):
    c = next((x for x in S["match_cats"] if x["id"] == int(float(cid))), None)
    return c if c and c["member_id"] == req.member["id"] else None


@route("recommend/my-match")
def my_match(req):
    return ok([goods_row(req, g) for g in page(my_match_ids(req.member["id"]), req.params)])


@route("user/match-cat-list")
def match_cat_list(req):
    cats = [c for c in S["match_cats"] if c["member_id"] == req.member["id"]]
    rows = page(cats, {"page": req.params.get("page_cat"), "limit": req.params.get("limit_cat")})
    return ok([{"id": str(c["id"]), "cat_name": c["cat_name"], "sort": 0,
                "goods_arr": [{"goods_id": r["id"], "cover_pic": r["cover_pic"]}
                              for r in (goods_row(req, g) for g in c["goods"])]}
               for c in rows])


@route("user/match-goods-save")
def match_goods_save(req):
    """A new category (no id, or 0), or the name and goods of one of the member's own."""
    name = req.params.get("cat_name", "").strip()
    if not name:
        return fail(1, "分类名称不能为空")
    known = {g["id"] for g in S["goods"]}
    goods = []
    for x in json.loads(req.params.get("goods_id_arr") or "[]"):
        gid = int(float(x))
        if gid in known and gid not in goods:
            goods.append(gid)
    if int(float(req.params.get("id") or 0)) > 0:
        c = my_cat(req, req.params["id"])
        if c is None:
            return fail(1, "分组不存在")
        c.update(cat_name=name, goods=goods)
    else:
        S["match_cats"].append({"id": new_id("match_cat"), "member_id": req.member["id"],
                                "cat_name": name, "goods": goods})
    return ok(msg="保存成功")


@route("user/match-goods-del")
def match_goods_del(req):
    c = my_cat(req, req.params["id"])
    if c is None:
        return fail(1, "分组不存在")
    S["match_cats"].remove(c)
    return ok(msg="删除成功")


@route("recommend/remove-my-match")
def remove_my_match(req):
    """Drops the member's matches of these goods, and the goods from the member's categories."""
    me, ids = req.member["id"], {int(float(x)) for x in json.loads(req.params["goods_id_arr"])}
    S["matches"] = [x for x in S["matches"] if not (me in x["user_ids"] and x["goods_id"] in ids)]
    for c in S["match_cats"]:
        if c["member_id"] == me:
            c["goods"] = [g for g in c["goods"] if g not in ids]
    return ok(msg="删除成功")


# ---- addresses ----

def addresses(req):
    return S.setdefault("addresses", {}).setdefault(req.member["id"], [])


def my_address(req):
    aid = str(int(float(req.params["address_id"])))
    return next((a for a in addresses(req) if a["id"] == aid), None)


@route("user/address-list")
def address_list(req):
    return ok({"list": addresses(req)})


@route("user/address-save")
def address_save(req):
    """A new address (no id), or one of the member's own changed."""
    p = {k: req.params.get(k, "").strip() for k in
         ("name", "mobile", "province_id", "city_id", "district_id", "detail")}
    if not (p["name"] and p["mobile"] and p["detail"]):
        return fail(1, "请填写完整信息")
    if not PHONE.match(p["mobile"]):
        return fail(1, "手机号码格式不正确")
    area = AREAS.get(p["district_id"].split(".")[0])
    if area is None or [str(x["id"]) for x in area] != [p[k].split(".")[0] for k in
                                                        ("province_id", "city_id", "district_id")]:
        return fail(1, "请选择所在地区")
    prov, city, county = area
    row = dict(p, province_id=str(prov["id"]), city_id=str(city["id"]),
               district_id=str(county["id"]), province=prov["name"], city=city["name"],
               district=county["name"],
               address=prov["name"] + city["name"] + county["name"] + p["detail"])
    mine = addresses(req)
    if req.params.get("id"):
        a = next((x for x in mine if x["id"] == str(int(float(req.params["id"])))), None)
        if a is None:
            return fail(1, "地址不存在")
        a.update(row)
    else:
        mine.append(dict(row, id=str(new_id("address")), is_default=0 if mine else 1))
    return ok(msg="保存成功")


@route("user/address-set-default")
def address_set_default(req):
    a = my_address(req)
    if a is None:
        return fail(1, "地址不存在")
    for x in addresses(req):
        x["is_default"] = 1 if x is a else 0
    return ok(msg="设置成功")


@route("user/address-delete")
def address_delete(req):
    a = my_address(req)
    if a is None:
        return fail(1, "地址不存在")
    mine = addresses(req)
    mine.remove(a)
    if a["is_default"] and mine:
        mine[0]["is_default"] = 1
    return ok(msg="删除成功")
