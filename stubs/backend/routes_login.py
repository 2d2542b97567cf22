"""Stand-in for the app's backend: launch, sign-in and question routes.

Sign-in: passport/sms keeps the last 6-digit code sent to each phone (read it back with GET /sms);
passport/login signs in by phone + that code (the code is used up) or by a WeChat code (WeChat's
server is not rebuilt: each distinct non-empty code stands for one WeChat member). A new phone or
WeChat code makes a new member (is_new true); the answer's "phone" is empty for a WeChat member
who has not bound one (LoginActivity then opens BangPhoneActivity). Every sign-in hands out a
fresh access_token; the member's previous token stops working (401).
"""
import json
import random
import re
import time
import uuid

from server import S, fail, new_id, ok, profile, route

PHONE = re.compile(r"^1[3456789]\d{9}$")
LABELS = ("label_sex", "label_age", "label_stage", "label_goodstype", "label_concept",
          "label_citylv")


def send_code(phone):
    if not PHONE.match(phone or ""):
        return fail(1, "手机号码格式不正确")
    S["sms"][phone] = "%06d" % random.randint(0, 999999)
    return ok(msg="发送成功")


def new_member(**fields):
    m = {"id": new_id("member"), "token": None, "phone": "", "wx_code": "", "nickname": "",
         "avatar_url": "/img/" + S["settings"]["default_avatar"], "status": 0, "gender": "",
         "birthday": "", "age": 0, "constellation": "", "country": "", "province": "", "city": "",
         "answers": None}
    m.update(fields)
    S["members"][m["id"]] = m
    S["swipes"][m["id"]] = {}
    return m


def sign_in(req, m, is_new):
    m["token"] = uuid.uuid4().hex
    return ok(dict(profile(req, m), access_token=m["token"], is_new=is_new, phone=m["phone"]),
              msg="登录成功")


# ---- launch ----

@route("getad/open", auth=False)
def launch_ad(req):
    ad = S["settings"]["launch_ad"]
    if not ad["enabled"]:
        return ok({})
    return ok({"pic_url": req.url("/img/" + ad["pic"]), "go_url": req.url(ad["go_url"])})


@route("recommend/check-answer")
def check_answer(req):
    return ok(None, isAnswered=req.member["answers"] is not None)


@route("user/user-info")
def user_info(req):
    """GET reads the member; POST also stores the posted profile fields (location, nickname...)."""
    m = req.member
    for k, v in req.params.items():
        if k in ("access_token", "id", "token", "status", "phone", "wx_code", "answers"):
            continue
        v = "" if v == "null" else v
        if k in ("gender", "birthday", "age") and v.isdigit():
            v = int(v)
        m[k] = v
    b = str(m.get("birthday"))
    if b.isdigit() and len(b) == 8:
        today = time.strftime("%Y%m%d")
        m["age"] = max(int(today[:4]) - int(b[:4]) - (today[4:] < b[4:]), 0)
    return ok(profile(req, m))


@route("user/savedevice")
def save_device(req):
    req.member["device_tokens"] = req.params.get("device_tokens", "")
    req.member["platform"] = req.params.get("platform", "")
    return ok()


# ---- sign-in ----

@route("passport/sms", auth=False)
def sms(req):
    return send_code(req.params.get("phone", ""))


@route("passport/login", auth=False)
def login(req):
    phone, code = req.params.get("phone", ""), req.params.get("code", "")
    if phone:
        if not PHONE.match(phone):
            return fail(1, "手机号码格式不正确")
        if not code or S["sms"].get(phone) != code:
            return fail(1, "验证码错误")
        del S["sms"][phone]
        m = next((x for x in S["members"].values() if x.get("phone") == phone), None)
        if m:
            return sign_in(req, m, False)
        return sign_in(req, new_member(phone=phone, nickname=phone), True)
    if not code:
        return fail(1, "微信授权失败")
    m = next((x for x in S["members"].values() if x.get("wx_code") == code), None)
    if m:
        return sign_in(req, m, False)
    m = new_member(wx_code=code)
    m["nickname"] = "微信用户%d" % m["id"]
    return sign_in(req, m, True)


@route("user/user-hand-binding")
def binding_sms(req):
    """Sends the code for binding the phone in "content" to the signed-in (WeChat) member."""
    return send_code(req.params.get("content", ""))


@route("user/user-empower")
def bind_phone(req):
    phone, code = req.params.get("phone", ""), req.params.get("phone_code", "")
    if not PHONE.match(phone):
        return fail(1, "手机号码格式不正确")
    if not code or S["sms"].get(phone) != code:
        return fail(1, "验证码错误")
    if any(x.get("phone") == phone and x is not req.member for x in S["members"].values()):
        return fail(1, "该手机号已绑定其他账号")
    del S["sms"][phone]
    req.member["phone"] = phone
    return ok(profile(req, req.member), msg="绑定成功")


# ---- questions ----

@route("recommend/getcat")
def getcat(req):
    return ok({"list": [{"id": c["id"], "name": c["name"]} for c in S["categories"]]})


@route("recommend/get-answer")
def get_answer(req):
    answers = req.member["answers"] or {}
    return ok({k: answers.get(k, []) for k in LABELS})


@route("recommend/save-answer")
def save_answer(req):
    data = json.loads(req.params["data"])
    answers = {k: [int(x) for x in data.get(k) or []] for k in LABELS}
    if not (answers["label_sex"] and answers["label_age"] and answers["label_concept"]):
        return fail(1, "请完成所有问题")
    req.member["answers"] = answers
    return ok(msg="保存成功")
