#!/usr/bin/env python3
"""Stand-in for the JD and Taobao HTTP time APIs, which this machine cannot reach.

Answers on 127.0.0.1 with this machine's current time in milliseconds, in the JSON shapes that
ConfigurableTimeSource.parseTimestamp reads: /jd gives {"serverTime": n}, /taobao gives
{"data": {"t": "n"}}. Usage: python3 stubs/time_api.py [port]   (default port 8080)
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class TimeHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        now = int(time.time() * 1000)
        if self.path.startswith("/jd"):
            body = {"success": True, "serverTime": now}
        elif self.path.startswith("/taobao"):
            body = {"api": "mtop.common.getTimestamp", "ret": ["SUCCESS::接口调用成功"], "data": {"t": str(now)}}
        else:
            self.send_error(404, "use /jd or /taobao")
            return
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("127.0.0.1", port), TimeHandler).serve_forever()
