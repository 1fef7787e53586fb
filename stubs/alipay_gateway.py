#!/usr/bin/env python3
"""Stand-in for the Alipay gateway (a billing service, not rebuilt): HTTP on localhost, answers
alipay.acquire.precreate with a QR code for a fresh trade_no, never an order paid.
Usage: alipay_gateway.py PORT KEY (the merchant's MD5 key)"""
import hashlib, sys, uuid
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl
from xml.sax.saxutils import escape


def positive(fee):
    try:
        return float(fee) > 0
    except ValueError:
        return False


class Gateway(BaseHTTPRequestHandler):
    def do_POST(self):
        form = dict(parse_qsl(self.rfile.read(int(self.headers["Content-Length"])).decode()))
        print("request", "&".join(k + "=" + v for k, v in sorted(form.items())), flush=True)
        signed = "&".join(k + "=" + v for k, v in sorted(form.items()) if v and k not in ("sign", "sign_type"))
        if hashlib.md5((signed + sys.argv[2]).encode()).hexdigest() != form.get("sign"):
            body = "<is_success>F</is_success><error>ILLEGAL_SIGN</error>"
        elif not form.get("out_trade_no") or not positive(form.get("total_fee", "")):
            body = "<is_success>T</is_success><response><alipay><result_code>FAIL</result_code></alipay></response>"
        else:
            trade_no = uuid.uuid4().hex
            qr = "http://localhost:%d/qr/%s" % (self.server.server_port, trade_no)
            body = ("<is_success>T</is_success><response><alipay><result_code>SUCCESS</result_code>"
                    "<out_trade_no>%s</out_trade_no><trade_no>%s</trade_no><qr_code>%s</qr_code>"
                    "<pic_url>%s.png</pic_url><small_pic_url>%s_small.png</small_pic_url></alipay></response>"
                    % (escape(form["out_trade_no"]), trade_no, qr, qr, qr))
        answer = ('<?xml version="1.0" encoding="utf-8"?><alipay>%s</alipay>' % body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


server = HTTPServer(("localhost", int(sys.argv[1])), Gateway)
print("ready", flush=True)
server.serve_forever()
