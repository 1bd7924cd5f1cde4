#!/usr/bin/env python3
"""Stand-in for the app's three outside servers, run on this machine (stubs/hosts points their
names here):
- catalogue, http://catalog.example/app/: test.csv, categories.csv and pdf/<file>, from data/;
- news feed, http://newsfeed.example/rss: data/rss.xml;
- shop, https://shop.example/api/store/makeAnOrder.php and sendMailToMe.php: checks the posted
  form, records it under run/orders or run/mails and answers {"status":"go"}, or
  {"status":"error"} for a form that fails the check.
Usage: server.py RUN_DIR (start.sh makes the certificate there and starts it).
"""
import json
import os
import re
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
RUN = sys.argv[1]

FILES = {
    ("catalog.example", "/app/test.csv"): ("test.csv", "text/csv; charset=utf-8"),
    ("catalog.example", "/app/categories.csv"): ("categories.csv", "text/csv; charset=utf-8"),
    ("newsfeed.example", "/rss"): ("rss.xml", "application/rss+xml; charset=utf-8"),
}
FORMS = {
    ("shop.example", "/api/store/makeAnOrder.php"): ("orders", ("last_name", "tel", "city_name", "firm_email")),
    ("shop.example", "/api/store/sendMailToMe.php"): ("mails", ()),
}
# The item lists the app sends, one ";"-ended entry per product each
ITEM_LISTS = ("1c", "s_art", "s_name", "s_quan", "s_deals", "s_price_1", "s_price_1_deal",
              "s_price_all", "s_price_all_deal")
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


def form_is_good(form, required):
    if not EMAIL.match(form.get("email", "")):
        return False
    if any(not form.get(name, "").strip() for name in required):
        return False
    counts = {len(form.get(name, "").split(";")) - 1 for name in ITEM_LISTS}
    return len(counts) == 1 and counts.pop() > 0


class Handler(BaseHTTPRequestHandler):
    def key(self):
        return self.headers.get("Host", "").split(":")[0], self.path.split("?")[0]

    def answer(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        host, path = self.key()
        name, kind = FILES.get((host, path), (None, None))
        if host == "catalog.example" and path.startswith("/app/pdf/"):
            name, kind = os.path.join("pdf", os.path.basename(path)), "application/pdf"
        file = os.path.join(DATA, name) if name else None
        if file is None or not os.path.isfile(file):
            return self.answer(404, b"not found", "text/plain")
        with open(file, "rb") as f:
            self.answer(200, f.read(), kind)

    def do_POST(self):
        if self.key() not in FORMS:
            return self.answer(404, b"not found", "text/plain")
        folder, required = FORMS[self.key()]
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        status = "error"
        if form_is_good(form, required):
            status = "go"
            os.makedirs(os.path.join(RUN, folder), exist_ok=True)
            with open(os.path.join(RUN, folder, "%d.json" % time.time_ns()), "w") as f:
                json.dump(form, f, ensure_ascii=False, indent=1)
        self.answer(200, json.dumps({"status": status}).encode(), "application/json")


def serve(port, tls):
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    if tls:
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(RUN, "shop.crt"), os.path.join(RUN, "shop.key"))
        server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    threading.Thread(target=serve, args=(443, True), daemon=True).start()
    serve(80, False)
