"""Stand-in for the app's backend: real-name and bank-card checks, orders.

Member status: 0 unchecked, 1 real name checked, 2 bank card too. union/union/auth-real-name
takes a mainland ID number: 18 characters (17 digits and a digit or X), a valid birth date at
7-14 that is not in the future, and the ISO 7064 mod 11-2 check character (else code 2); a
number already checked under another name is a mismatch (code 1). union/union/save-union-info
takes the card with the phone and the SMS code last sent to that phone (phone_code; used up).

Orders (S["orders"], from seed.json "orders" at first use after a reset) hold one goods each and
belong to one member; status 0 unpaid / 1 awaiting shipment / 2 awaiting receipt / 3 complete.
Free goods (promotion_type 3) start awaiting shipment, the others unpaid. Paying happens between
WeChat and the shop's server, neither of them rebuilt: order/pay-data gives the fields of
WeChat's PayReq, signed here with the merchant key (data.sign), and nothing here marks an order
paid. Each order keeps a tracking list ("track", newest last); express and express_no stay empty
until shipped (seeded orders carry them). A goods row's rec is 2 (no recommending) until the
order is complete, then 0, or 1 once the member has recommended the goods (S["recs"]).
Addresses are read through the user/address-list route of the addresses module.
"""
import copy
import hashlib
import json
import re
import time
import uuid

from server import ROUTES, S, fail, new_id, now, ok, page, route

APP_ID = "wx0000000000000000"   # the app's WeChat app id (BC.We_Chat_APPkey)
MCH_ID = "1000000001"
PAY_KEY = "YOUR_WECHAT_PAY_API_KEY"   # the merchant's WeChat pay API key: signs the PayReq here
PHONE = re.compile(r"^1[3456789]\d{9}$")
WEIGHTS = (7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
FREE, CHARGE = 3, 2


def id_card_ok(card):
    if not re.match(r"^\d{17}[\dX]$", card):
        return False
    try:
        birth = time.strptime(card[6:14], "%Y%m%d")
    except ValueError:
        return False
    if time.strftime("%Y%m%d", birth) > time.strftime("%Y%m%d"):
        return False
    total = sum(int(c) * w for c, w in zip(card[:17], WEIGHTS))
    return card[17] == "10X98765432"[total % 11]


def orders():
    if "orders" not in S:
        S["orders"] = copy.deepcopy(S["seed"].get("orders", []))
        S["next"]["order"] = max([o["id"] for o in S["orders"]] or [0])
    return S["orders"]


def goods_of(gid):
    gid = int(float(gid))
    g = next((x for x in S["goods"] if x["id"] == gid), None)
    if g is None:
        raise KeyError("goods_id")
    return g


def my_order(req):
    oid = int(float(req.params["order_id"]))
    o = next((x for x in orders() if x["id"] == oid and x["user_id"] == req.member["id"]), None)
    if o is None:
        raise KeyError("order_id")
    return o


def taken(m, g):
    return any(o["user_id"] == m["id"] and o["goods_id"] == g["id"] for o in orders())


def goods_row(req, o):
    g = goods_of(o["goods_id"])
    recs = S.get("recs", [])
    done = any(int(r["goods_id"]) == g["id"] and r["user_id"] == o["user_id"] for r in recs)
    return {"goods_id": g["id"], "goods_name": g["name"], "goods_pic": req.url("/img/" + g["pic"]),
            "goods_url": req.url(g["goods_url"]), "num": o["num"], "price": o["price"],
            "rec": (1 if done else 0) if o["status"] == 3 else 2}


def order_row(req, o):
    keys = ("orderNo", "status", "name", "address", "mobile", "remark", "express", "express_no",
            "pay_price")
    return dict({k: o[k] for k in keys}, order_id=o["id"], goods_list=[goods_row(req, o)])


def track(o, detail):
    o["track"].append({"time": now(), "detail": detail})


@route("union/union/auth-real-name")
def auth_real_name(req):
    m = req.member
    name = req.params.get("username", "").strip()
    card = req.params.get("identity_card", "").strip().upper()
    if not name:
        return fail(2, "请输入姓名")
    if not id_card_ok(card):
        return fail(2, "身份证号格式错误")
    if any(x.get("identity_card") == card and x.get("real_name") != name for x in S["members"].values()):
        return fail(1, "身份证号和姓名不匹配")
    m["real_name"], m["identity_card"] = name, card
    m["status"] = max(m["status"], 1)
    return ok({"status": m["status"]}, msg="认证成功")


@route("union/union/save-union-info")
def save_union_info(req):
    m = req.member
    card = req.params.get("union_card", "").replace(" ", "")
    if m["status"] < 1:
        return fail(2, "请先完成实名认证")
    if not re.match(r"^\d{16,19}$", card):
        return fail(2, "银行卡号格式不对")
    if not PHONE.match(req.params.get("union_mobile", "")):
        return fail(2, "手机号码格式不正确")
    code = req.params.get("phone_code", "")
    if not code or S["sms"].get(req.params["union_mobile"]) != code:
        return fail(2, "验证码错误")
    del S["sms"][req.params["union_mobile"]]
    m["union_card"], m["union_mobile"] = card, req.params["union_mobile"]
    m["status"] = 2
    return ok({"status": m["status"]}, msg="认证成功")


@route("order/promote-goods-status")
def promote_goods_status(req):
    """0 the member may order the goods, 2 the member has an order of it already."""
    g = goods_of(req.params["goods_id"])
    return ok({"promote_goods_status": 2 if taken(req.member, g) else 0})


@route("order/submit")
def submit(req):
    m = req.member
    info = json.loads(req.params["goods_info"])
    g, num = goods_of(info["goods_id"]), int(info.get("num") or 1)
    need = {FREE: 1, CHARGE: 2}.get(g["promotion_type"], 0)
    if m["status"] < need:
        return fail(1, "请先完成实名认证" if need == 1 else "请先完成银行卡认证")
    if taken(m, g):
        return fail(1, "该商品您已领取过")
    lst = ROUTES["user/address-list"][0](req)["data"]["list"]
    aid = str(req.params["address_id"])
    a = next((x for x in lst if str(x["id"]) == aid or "%s.0" % x["id"] == aid), None)
    if a is None:
        return fail(1, "收货地址不存在")
    free = g["promotion_type"] == FREE
    o = {"id": new_id("order"),
         "user_id": m["id"], "goods_id": g["id"], "num": num, "price": g["price"],
         "pay_price": "0.00" if free else "%.2f" % (float(g["price"]) * num),
         "status": 1 if free else 0, "name": a["name"], "mobile": a["mobile"],
         "address": a["address"], "remark": req.params.get("remark", ""), "express": "",
         "express_no": "", "track": []}
    o["orderNo"] = time.strftime("%Y%m%d%H%M%S") + "%04d" % o["id"]
    track(o, "订单已提交，等待发货" if free else "订单已提交，等待付款")
    orders().append(o)
    return ok({"order_id": o["id"], "orderNo": o["orderNo"]}, msg="下单成功")


@route("order/pay-data")
def pay_data(req):
    o = my_order(req)
    if o["status"] != 0:
        return fail(1, "该订单已支付")
    if req.params.get("pay_type") != "WECHAT_PAY":
        return fail(1, "不支持的支付方式")
    o.setdefault("prepay_id", "wx%d%010d" % (now(), o["id"]))
    data = {"appId": APP_ID, "partnerId": MCH_ID, "prepayId": o["prepay_id"],
            "nonceStr": uuid.uuid4().hex[:16], "timeStamp": str(now()), "package": "Sign=WXPay",
            "total_fee": o["pay_price"]}
    signed = "appid=%s&noncestr=%s&package=%s&partnerid=%s&prepayid=%s&timestamp=%s&key=%s" % (
        APP_ID, data["nonceStr"], data["package"], MCH_ID, o["prepay_id"], data["timeStamp"], PAY_KEY)
    data["sign"] = hashlib.md5(signed.encode("utf-8")).hexdigest().upper()
    res = {"return_code": "SUCCESS", "result_code": "SUCCESS", "appid": APP_ID,
           "mch_id": MCH_ID, "prepay_id": o["prepay_id"]}
    return ok(data, res=res)


@route("order/del-order")
def del_order(req):
    """An unpaid order is cancelled, a complete one removed from the list; others stay."""
    o = my_order(req)
    if o["status"] not in (0, 3):
        return fail(1, "该订单不能删除")
    orders().remove(o)
    return ok(msg="删除成功")


@route("order/confirm")
def confirm(req):
    o = my_order(req)
    if o["status"] != 2:
        return fail(1, "该订单不能确认收货")
    o["status"] = 3
    track(o, "已确认收货，交易完成")
    return ok(msg="确认收货成功")


@route("order/list")
def order_list(req):
    mine = [o for o in reversed(orders()) if o["user_id"] == req.member["id"]]
    return ok({"list": [order_row(req, o) for o in page(mine, req.params)]})


@route("order/detail")
def detail(req):
    return ok(order_row(req, my_order(req)))


@route("order/express-detail")
def express_detail(req):
    o = my_order(req)
    g = goods_of(o["goods_id"])
    steps = [{"date_time": time.strftime("%Y-%m-%d", time.localtime(t["time"])),
              "minute_time": time.strftime("%H:%M:%S", time.localtime(t["time"])),
              "detail": t["detail"]} for t in reversed(o["track"])]
    return ok({"goods_name": g["name"], "goods_pic": req.url("/img/" + g["pic"]),
               "express": o["express"], "express_no": o["express_no"], "list": steps})
