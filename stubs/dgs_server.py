#!/usr/bin/env python3
"""Stand-in for the app's DGS server, which can't be had here: serves the app's calls under /api/
from a data file of accounts, their logins and cameras, keeping tokens, passwords and each
account's viewing time of the day in memory.

    python3 stubs/dgs_server.py PORT DATA_FILE TOKEN_SECONDS
"""
import datetime
import json
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

port, data_file, token_seconds = int(sys.argv[1]), sys.argv[2], float(sys.argv[3])
with open(data_file) as f:
    accounts = json.load(f)["accounts"]
tokens = {}    # token -> [refresh token, expiry]
viewing = {}   # userid -> {"day", "used", "open": {(deviceid, channelnumber): start}}


def find_login(key, value):
    for account in accounts:
        for login in account["logins"]:
            if str(login[key]) == str(value):
                return account, login
    return None, None


def find_account(userid):
    return next((a for a in accounts if str(a["userid"]) == str(userid)), None)


def new_tokens():
    token, refresh = secrets.token_hex(16), secrets.token_hex(16)
    tokens[token] = [refresh, time.time() + token_seconds]
    return {"token": token, "refreshToken": refresh}


def viewed_today(userid):
    today = datetime.date.today().isoformat()
    state = viewing.get(userid)
    if state is None or state["day"] != today:
        state = viewing[userid] = {"day": today, "used": 0.0, "open": {}}
    return state


def camera_access_time(body):
    account = find_account(body.get("userid"))
    if account is None or not account["active"]:
        return [{"status": False, "cameraaccesstime": 0, "message": "User deactivated please contact admin!"}]
    state = viewed_today(str(account["userid"]))
    camera, mode, now = (str(body.get("deviceid")), str(body.get("channelnumber"))), int(body.get("mode", 1)), time.time()
    if mode == 2:
        state["open"].setdefault(camera, now)
    elif mode == 0 and camera in state["open"]:
        state["used"] += now - state["open"].pop(camera)
    used = state["used"] + sum(now - start for start in state["open"].values())
    left = max(0, int(account["allowance"] - used))
    return [{"status": True, "cameraaccesstime": left, "message": "Time left today"}]


def login(body):
    account, entry = find_login("loginid", body.get("LoginId"))
    if entry is None or entry["password"] != body.get("Password"):
        return {"status": False, "message": "Invalid login id or password"}
    if not (entry["active"] and account["active"]):
        return {"status": False, "message": "User deactivated please contact admin!"}
    return dict(status=True, message="Login successful", userid=str(account["userid"]),
                subuserid=str(entry["subuserid"]), logintype=entry["logintype"], **new_tokens())


def refresh(body):
    pair = tokens.get(body.get("Token"))
    if pair is None or pair[0] != body.get("RefreshToken"):
        return {"status": False, "message": "Invalid token"}
    del tokens[body["Token"]]
    return dict(status=True, message="Token refreshed", **new_tokens())


def user_details(query):
    account = find_account(query.get("userid", [""])[0])
    if account is None or not account["active"]:
        return {"status": False, "message": "User deactivated please contact admin!"}
    return dict(status=True, message="User details", userid=str(account["userid"]),
                cameras=account["cameras"], **account["profile"])


def change_password(body):
    _, entry = find_login("subuserid", body.get("UserId"))
    if entry is None or entry["password"] != body.get("OldPassword"):
        return {"status": False, "errormessage": "Old password is not correct"}
    entry["password"] = body.get("NewPassword")
    return {"status": True, "errormessage": "Password changed, please login again"}


POSTS = {"Account/CameraAccessTime": camera_access_time, "Account/appchangepassword": change_password}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def answer(self, code, reply=None):
        data = b"" if reply is None else json.dumps(reply).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_call(self, method):
        url = urlsplit(self.path)
        path = url.path[len("/api/"):] if url.path.startswith("/api/") else None
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        if method == "POST" and path == "Account/Login":
            return self.answer(200, login(body))
        if method == "POST" and path == "Token/refresh":
            return self.answer(200, refresh(body))
        if not (method == "POST" and path in POSTS or method == "GET" and path == "Account/UserDetails"):
            return self.answer(404)
        scheme, _, token = (self.headers.get("Authorization") or "").partition(" ")
        if scheme.lower() != "bearer" or token not in tokens or tokens[token][1] < time.time():
            return self.answer(401)
        self.answer(200, POSTS[path](body) if method == "POST" else user_details(parse_qs(url.query)))

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")


if __name__ == "__main__":
    print(f"DGS server stand-in on http://127.0.0.1:{port}/api/", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
