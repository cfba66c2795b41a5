"""Stand-ins for OMDb (https://www.omdbapi.com/) and the player site's info API, for tests on this machine.

OMDb's search, title and season answers are computed from omdb.json, the info API's from vidsrc.json.
Run by stubs/start; usage: server.py CERT KEY OMDB_PORT INFO_PORT API_KEY
"""
import json
import os
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
CERT, KEY, OMDB_PORT, INFO_PORT, API_KEY = sys.argv[1:6]
with open(os.path.join(HERE, "omdb.json"), encoding="utf-8") as f:
    TITLES = json.load(f)
with open(os.path.join(HERE, "vidsrc.json"), encoding="utf-8") as f:
    INFO = json.load(f)
OMDB_BASE = "https://www.omdbapi.com" + ("" if OMDB_PORT == "443" else ":" + OMDB_PORT)
PAGE_SIZE = 10


def poster(title):
    return title.get("Poster", f"{OMDB_BASE}/poster/{title['imdbID']}.png")


def png(seed):
    """A plain 60x90 image in one colour taken from the seed."""
    colour = bytes((seed * 97 % 200 + 40, seed * 57 % 200 + 40, seed * 31 % 200 + 40))
    rows = b"".join(b"\x00" + colour * 60 for _ in range(90))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", 60, 90, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def omdb(query):
    """Answers one OMDb query: (HTTP status, JSON body)."""
    q = {k: v[0] for k, v in parse_qs(query).items()}
    if q.get("apikey") != API_KEY:
        return 401, {"Response": "False", "Error": "Invalid API key!" if q.get("apikey") else "No API key provided."}
    title = next((t for t in TITLES if t["imdbID"] == q.get("i")), None)
    if "s" in q:
        found = [t for t in TITLES if q["s"].lower() in t["Title"].lower()]
        page = int(q.get("page", "1")) if q.get("page", "1").isdigit() else 1
        chosen = found[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]
        if not chosen:
            return 200, {"Response": "False", "Error": "Movie not found!"}
        items = [{k: t[k] for k in ("Title", "Year", "imdbID", "Type")} | {"Poster": poster(t)} for t in chosen]
        return 200, {"Search": items, "totalResults": str(len(found)), "Response": "True"}
    if title is None:
        return 200, {"Response": "False", "Error": "Incorrect IMDb ID."}
    if "Season" in q:
        names = title.get("Seasons", {}).get(q["Season"])
        if names is None:
            return 200, {"Response": "False", "Error": "Series or season not found!"}
        episodes = [{"Title": name, "Episode": str(n)} for n, name in enumerate(names, 1)]
        return 200, {"Title": title["Title"], "Season": q["Season"], "Episodes": episodes, "Response": "True"}
    detail = {k: title[k] for k in ("Title", "Year", "Type", "Genre", "imdbRating", "Plot", "imdbID")}
    detail["Poster"] = poster(title)
    if "Seasons" in title:
        detail["totalSeasons"] = str(len(title["Seasons"]))
    return 200, detail | {"Response": "True"}


def info(path):
    """Answers /info/movie/{id}.json and /info/tv/{id}/{s}/{e}.json: (HTTP status, JSON body)."""
    parts = path.removesuffix(".json").split("/")[2:]
    if len(parts) == 2 and parts[0] == "movie" and parts[1] in INFO["movie"]:
        return 200, INFO["movie"][parts[1]]
    if len(parts) == 4 and parts[0] == "tv" and parts[1] in INFO["tv"]:
        show = INFO["tv"][parts[1]]
        count = show["episodes"].get(parts[2], 0)
        if parts[3].isdigit() and 1 <= int(parts[3]) <= count:
            return 200, {"show_title": show["show_title"], "quality": show["quality"]}
    return 404, {"status_code": 404}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if self.server.server_port == int(INFO_PORT):
            status, body = info(url.path) if url.path.startswith("/info/") else (404, {"status_code": 404})
        elif url.path.startswith("/poster/"):
            return self.send(200, "image/png", png(sum(url.path.encode())))
        else:
            status, body = omdb(url.query)
        self.send(status, "application/json", json.dumps(body).encode())

    def send(self, status, kind, data):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def serve(port):
    server = ThreadingHTTPServer(("127.0.0.1", int(port)), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    return threading.Thread(target=server.serve_forever)


threads = [serve(OMDB_PORT), serve(INFO_PORT)]
for thread in threads:
    thread.start()
print(f"OMDb stand-in on {OMDB_BASE}, info API on https://localhost:{INFO_PORT}", flush=True)
