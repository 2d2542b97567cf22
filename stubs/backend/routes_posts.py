"""Stand-in for the app's backend: recommendations, comments and messages.

S["recs"]: {"id", "goods_id" (0 for a member's own link), "user_id", "type" (1 own link, 2 goods),
"goods_name", "goods_url", "describe", "pic_list" (absolute URLs), "time", "likers" (member ids)}.
relation/delrec removes one. Publishing tells the author's followers (message 3 for goods, 2 for a
link); a like (5), a comment (8) or a reply (9) tells the post's or the comment's author.
S["comments"]: {"id", "rec_id", "user_id", "parent_id" (0 = a comment, else the comment it answers),
"reply_to" (the reply it answers, 0 = the comment itself), "content", "time"}.
Official messages are seed.json's "official_msgs"; a member has seen them when his list is asked.
"""
import json

from server import S, add_msg, fail, follow_type, new_id, now, ok, page, route


def rec_by_id(rid):
    return next((r for r in S["recs"] if r["id"] == int(float(rid))), None)


def rec_row(req, r):
    """A recommendation as MemberMyRecommendAdapter / OtherMemberRecommendAdapter read it."""
    me = req.member["id"] if req.member else 0
    g = next((x for x in S["goods"] if x["id"] == r["goods_id"]), None)
    return {"rec_id": r["id"], "id": r["id"], "goods_id": r["goods_id"], "user_id": r["user_id"],
            "goods_name": r["goods_name"], "goods_url": r["goods_url"], "describe": r["describe"],
            "pic_list": r["pic_list"], "promotion_type": g["promotion_type"] if g else 0,
            "like_times": len(r["likers"]), "is_like": 1 if me in r["likers"] else 0,
            "comment_times": len([c for c in S["comments"] if c["rec_id"] == r["id"]
                                  and not c["parent_id"]]),
            "addtime": str(r["time"])}


def rec_list(req, uid):
    recs = [r for r in reversed(S["recs"]) if r["user_id"] == uid]
    first = req.params.get("rec_id", "")
    if first.isdigit():
        recs.sort(key=lambda r: r["id"] != int(first))
    return ok({"totalCount": str(len(recs)),
               "dataList": [rec_row(req, r) for r in page(recs, req.params, 20)]})


@route("relation/upload-img")
def upload_img(req):
    """Answers the uploaded pictures' URLs in the order of their parts (image0, image1, ...)."""
    names = sorted(req.files, key=lambda f: int("0" + "".join(c for c in f if c.isdigit())))
    return ok([req.files[f]["url"] for f in names])


@route("relation/publish-rec")
def publish_rec(req):
    p, me = req.params, req.member["id"]
    if not p.get("goods_name") or not p.get("describe"):
        return fail(1, "请填写推荐内容")
    gid = int(p.get("goods_id") or 0)
    pics = [req.url(x) for x in json.loads(p.get("pic_list") or "[]") if x]
    r = {"id": new_id("rec"), "goods_id": gid, "user_id": me, "type": int(p.get("type") or 2),
         "goods_name": p["goods_name"], "goods_url": p.get("goods_url") or "",
         "describe": p["describe"], "pic_list": pics, "time": now(), "likers": []}
    S["recs"].append(r)
    for a, b in S["follows"]:
        if b == me:
            add_msg(a, 3 if gid else 2, me, rec_id=r["id"], goods_url=r["goods_url"])
    return ok({"rec_id": r["id"]}, msg="推荐成功")


@route("relation/get-user-rec")
def get_user_rec(req):
    return rec_list(req, req.member["id"])


@route("relation/get-other-rec")
def get_other_rec(req):
    return rec_list(req, int(req.params["user_id"]))


@route("relation/setlikes")
def setlikes(req):
    """Likes the recommendation, or takes the like back; "like" is the new state (1 / 0)."""
    r, me = rec_by_id(req.params["rec_id"]), req.member["id"]
    if r is None:
        return fail(1, "推荐已删除")
    if me in r["likers"]:
        r["likers"].remove(me)
        return ok(None, like=0)
    r["likers"].append(me)
    if r["user_id"] != me:
        add_msg(r["user_id"], 5, me, rec_id=r["id"])
    return ok(None, like=1)


@route("relation/delrec")
def delrec(req):
    r = rec_by_id(req.params["rec_id"])
    if r is None or r["user_id"] != req.member["id"]:
        return fail(1, "推荐不存在")
    S["recs"].remove(r)
    return ok(msg="删除成功")


@route("relation/rec-is-delete")
def rec_is_delete(req):
    return ok(None, isdelete=rec_by_id(req.params["rec_id"]) is None)


# ---- comments and replies ----

def member_fields(req, uid):
    m = S["members"].get(uid) or {}
    return {"user_id": uid, "nickname": m.get("nickname", ""),
            "avatar_url": req.url(m.get("avatar_url"))}


def comment_row(req, c):
    row = dict(member_fields(req, c["user_id"]), id=c["id"], rec_id=c["rec_id"],
               content=c["content"], addtime=str(c["time"]),
               reply_count=len([x for x in S["comments"] if x["parent_id"] == c["id"]]))
    to = next((x for x in S["comments"] if x["id"] == c["reply_to"]), None)
    if to:
        row["child"] = {"id": to["id"], "user_id": to["user_id"], "content": to["content"],
                        "nickname": member_fields(req, to["user_id"])["nickname"]}
    return row


@route("relation/get-comment")
def get_comment(req):
    """Without parent_id: the comments of rec_id, newest first (comment_id first if given);
    with parent_id: that comment's replies, oldest first, and the comment itself as "parent"."""
    p, rid = req.params, int(req.params["rec_id"])
    parent = p.get("parent_id", "")
    if parent.isdigit() and int(parent):
        c = next((x for x in S["comments"] if x["id"] == int(parent)), None)
        if c is None:
            return fail(1, "评论已删除")
        items = [x for x in S["comments"] if x["parent_id"] == c["id"]]
        return ok({"totalCount": len(items), "parent": comment_row(req, c),
                   "list": [comment_row(req, x) for x in page(items, p)]})
    items = [x for x in reversed(S["comments"]) if x["rec_id"] == rid and not x["parent_id"]]
    first = p.get("comment_id", "")
    if first.isdigit():
        items.sort(key=lambda x: x["id"] != int(first))
    return ok({"totalCount": len(items), "list": [comment_row(req, x) for x in page(items, p)]})


@route("relation/publish-comment")
def publish_comment(req):
    p, me = req.params, req.member["id"]
    r = rec_by_id(p["rec_id"])
    if r is None:
        return fail(1, "推荐已删除")
    if not p.get("content", "").strip():
        return fail(1, "请输入评论内容")
    parent = int(p.get("parent_id") or 0)
    reply_to = int(p.get("parent_reply_id") or 0)
    c = {"id": new_id("comment"), "rec_id": r["id"], "user_id": me, "parent_id": parent,
         "reply_to": reply_to, "content": p["content"].strip(), "time": now()}
    if parent:
        top = next((x for x in S["comments"] if x["id"] == parent), None)
        if top is None:
            return fail(1, "评论已删除")
        to = next((x for x in S["comments"] if x["id"] == reply_to), top)
        S["comments"].append(c)
        if to["user_id"] != me:
            add_msg(to["user_id"], 9, me, rec_id=r["id"], parent_id=parent, comment_id=parent,
                    reply_id=c["id"], content=c["content"])
        return ok(msg="回复成功")
    S["comments"].append(c)
    if r["user_id"] != me:
        add_msg(r["user_id"], 8, me, rec_id=r["id"], comment_id=c["id"], content=c["content"])
    return ok(msg="评论成功")


# ---- messages ----

def msg_row(req, x):
    r = rec_by_id(x["rec_id"]) if x.get("rec_id") else None
    row = dict(x, **member_fields(req, x["user_id"]))
    row.update(time=str(x["time"]), type=follow_type(req.member["id"], x["user_id"]),
               goods_pic=(r["pic_list"] or [""])[0] if r else "",
               goods_name=r["goods_name"] if r else x.get("goods_name", ""))
    return row


def my_msgs(req):
    return [x for x in S["messages"] if x["to_id"] == req.member["id"]]


@route("relation/msg-reclist")
def msg_reclist(req):
    items = list(reversed(my_msgs(req)))
    return ok({"totalCount": len(items), "dataList": [msg_row(req, x) for x in page(items, req.params)]})


@route("relation/msgread")
def msgread(req):
    for x in my_msgs(req):
        if x["id"] == int(req.params["id"]):
            x["is_read"] = True
    return ok()


@route("relation/msg-all-read")
def msg_all_read(req):
    for x in my_msgs(req):
        x["is_read"] = True
    return ok()


@route("relation/msgdel")
def msgdel(req):
    mine = [x for x in my_msgs(req) if x["id"] == int(req.params["id"])]
    if not mine:
        return fail(1, "消息不存在")
    S["messages"].remove(mine[0])
    return ok(msg="删除成功")


def official(req):
    return [dict(o, pic_url=req.url("/img/" + o["pic"]), go_url=req.url(o["go_url"]))
            for o in reversed(S["seed"].get("official_msgs", []))]


@route("relation/get-official-msg")
def get_official_msg(req):
    req.member["official_seen"] = max([o["id"] for o in official(req)] or [0])
    return ok({"list": page(official(req), req.params, 5)})


@route("relation/show-new")
def show_new(req):
    """1 when an official message came since the member last opened the list."""
    newest = max([o["id"] for o in official(req)] or [0])
    return ok(1 if newest > req.member.get("official_seen", 0) else 0)
