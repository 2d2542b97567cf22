"""Stand-in for the app's backend: the other screens' routes.

user/comment keeps a member's feedback (RecommendActivity: content, device) in
S["feedback"][member id], a list of {"content", "device", "time"}; an empty content is refused.
"""
from server import S, fail, now, ok, route


@route("user/comment")
def comment(req):
    content = req.params.get("content", "").strip()
    if not content:
        return fail(1, "内容不能为空")
    S.setdefault("feedback", {}).setdefault(req.member["id"], []).append(
        {"content": content, "device": req.params.get("device", ""), "time": now()})
    return ok(msg="反馈成功")
