"""Stand-in for the farm sync server, which can't be had here.

Written from the app's SyncApi calls (base URL ``<server>/api/``); stdlib only, sqlite storage.

Start:
    python3 stubs/sync_server.py --port 8765 --admin-secret farm-admin-secret [--db PATH]

Binds 127.0.0.1 only. Defaults: port 8765 (``--port 0`` binds a free port), admin
secret from --admin-secret, else env SYNC_ADMIN_SECRET, else "farm-admin-secret";
db ":memory:" (every run starts empty) unless --db gives a file path.
On start it prints exactly one line: ``listening on http://127.0.0.1:<port>``.
Endpoints: POST /api/admin/farms/{slug}/keys (X-Admin-Secret), POST /api/sync/push and
GET /api/sync/pull (Authorization: Bearer <key>); anything else is a 404 JSON detail.
"""
import argparse
import hashlib
import json
import os
import re
import secrets
import signal
import sqlite3
import sys
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

LISTS = ("animals", "animal_events", "tasks", "projects", "equipment",
         "equipment_faults", "equipment_parts", "maintenance_schedules", "feed")
KEYS_PATH = re.compile(r"^/api/admin/farms/([^/]*)/keys/?$")


class HttpError(Exception):
    def __init__(self, status, detail):
        super().__init__(status, detail)
        self.status, self.detail = status, detail


class Store:
    def __init__(self, path):
        self.lock = threading.Lock()
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.executescript(
            "CREATE TABLE IF NOT EXISTS api_keys (id INTEGER PRIMARY KEY AUTOINCREMENT,"
            " farm TEXT NOT NULL, name TEXT, key_hash TEXT UNIQUE NOT NULL);"
            "CREATE TABLE IF NOT EXISTS records (farm TEXT NOT NULL, kind TEXT NOT NULL,"
            " id INTEGER NOT NULL, body TEXT NOT NULL, PRIMARY KEY (farm, kind, id));")

    @staticmethod
    def _hash(key):
        return hashlib.sha256(key.encode()).hexdigest()

    def issue_key(self, farm, name):
        key = secrets.token_urlsafe(32)
        with self.lock, self.db:
            cur = self.db.execute("INSERT INTO api_keys (farm, name, key_hash) VALUES (?, ?, ?)",
                                  (farm, name, self._hash(key)))
        return {"id": str(cur.lastrowid), "name": name, "plaintext_key": key}

    def farm_for(self, key):
        with self.lock:
            row = self.db.execute("SELECT farm FROM api_keys WHERE key_hash = ?",
                                  (self._hash(key),)).fetchone()
        return row[0] if row else None

    def push(self, farm, lists):
        with self.lock, self.db:
            for kind, items in lists.items():
                self.db.executemany(
                    "INSERT OR REPLACE INTO records (farm, kind, id, body) VALUES (?, ?, ?, ?)",
                    [(farm, kind, item["id"], json.dumps(item)) for item in items])

    def pull(self, farm):
        with self.lock:
            rows = self.db.execute("SELECT kind, body FROM records WHERE farm = ? "
                                   "ORDER BY kind, id", (farm,)).fetchall()
        out = {kind: [] for kind in LISTS}
        for kind, body in rows:
            out[kind].append(json.loads(body))
        return out


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):  # keep stdout clean; nothing logged
        pass

    def _send(self, status, payload):
        data = json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def _body(self):
        try:
            body = json.loads(self.rfile.read(max(0, int(self.headers.get("Content-Length") or 0)))
                              or b"{}")
        except ValueError:  # bad Content-Length, bad UTF-8 or bad JSON
            raise HttpError(400, "Malformed JSON body")
        if not isinstance(body, dict):
            raise HttpError(400, "JSON body must be an object")
        return body

    def _farm(self):
        auth = self.headers.get("Authorization", "")
        key = auth[7:].strip() if auth.lower().startswith("bearer ") else ""
        farm = self.server.store.farm_for(key) if key else None
        if farm is None:
            raise HttpError(401, "Invalid or missing API key")
        return farm

    def _dispatch(self):
        method, path = self.command, self.path.split("?", 1)[0]
        try:
            match = KEYS_PATH.match(path)
            if method == "POST" and match:
                if not secrets.compare_digest(self.headers.get("X-Admin-Secret", "").encode(),
                                              self.server.admin_secret.encode()):
                    raise HttpError(403, "Invalid admin secret")
                body, slug = self._body(), unquote(match.group(1)).strip()
                if not slug:
                    raise HttpError(400, "Farm slug must not be blank")
                return self._send(201, self.server.store.issue_key(slug, body.get("name")))
            if method == "POST" and path.rstrip("/") == "/api/sync/push":
                farm, body = self._farm(), self._body()
                lists = {kind: [] if body.get(kind) is None else body[kind] for kind in LISTS}
                for kind, items in lists.items():
                    if not isinstance(items, list) or not all(
                            isinstance(i, dict) and type(i.get("id")) is int for i in items):
                        raise HttpError(400, f"'{kind}' must be a list of objects with integer id")
                self.server.store.push(farm, lists)
                return self._send(200, {
                    "synced_at": datetime.now(timezone.utc).isoformat().replace("+00:00", "Z"),
                    "counts": {kind: len(items) for kind, items in lists.items()}})
            if method == "GET" and path.rstrip("/") == "/api/sync/pull":
                return self._send(200, self.server.store.pull(self._farm()))
            raise HttpError(404, "Not found")
        except HttpError as err:
            self._send(err.status, {"detail": err.detail})
        except Exception as err:  # keep answers JSON even on a bug
            self._send(500, {"detail": f"Internal error: {err}"})

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = _dispatch


def main():
    parser = argparse.ArgumentParser(description="Stand-in farm sync server")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--admin-secret",
                        default=os.environ.get("SYNC_ADMIN_SECRET", "farm-admin-secret"))
    parser.add_argument("--db", default=":memory:", help="sqlite file (default: in-memory)")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.store, server.admin_secret = Store(args.db), args.admin_secret
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # clean stop for test harnesses
    print(f"listening on http://127.0.0.1:{server.server_address[1]}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
