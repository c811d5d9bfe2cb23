#!/usr/bin/env python3
"""Stand-in for the public elevation web service that MainActivity.ElevationFetchTask asks.

Answers GET /v1/<dataset>?locations=LAT,LON the way that service does,
{"results": [{"elevation": ...}], "status": "OK"}, with the height interpolated (bilinear)
in the small grid of grid.csv beside this file. A point outside the grid, or a malformed
request, gets status 400 and an empty result list.

Usage: python3 stubs/elevation/server.py [PORT]   (default 8765; 0 picks a free port)
It prints the address it listens on, e.g. http://127.0.0.1:8765, on its first line.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def load_grid(path):
    rows = [line.strip() for line in open(path) if line.strip() and not line.startswith("#")]
    lat0, lon0, step = (float(v) for v in rows[0].split(","))
    heights = [[float(v) for v in row.split(",")] for row in rows[1:]]
    return lat0, lon0, step, heights


LAT0, LON0, STEP, HEIGHTS = load_grid(os.path.join(os.path.dirname(os.path.abspath(__file__)), "grid.csv"))


def elevation(lat, lon):
    """Bilinear interpolation between the four grid points around (lat, lon); None outside."""
    y = (lat - LAT0) / STEP
    x = (lon - LON0) / STEP
    if not (0 <= y <= len(HEIGHTS) - 1 and 0 <= x <= len(HEIGHTS[0]) - 1):
        return None
    i, j = min(int(y), len(HEIGHTS) - 2), min(int(x), len(HEIGHTS[0]) - 2)
    fy, fx = y - i, x - j
    south = HEIGHTS[i][j] * (1 - fx) + HEIGHTS[i][j + 1] * fx
    north = HEIGHTS[i + 1][j] * (1 - fx) + HEIGHTS[i + 1][j + 1] * fx
    return round(south * (1 - fy) + north * fy, 1)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        try:
            if not url.path.startswith("/v1/"):
                raise ValueError("unknown path")
            lat, lon = (float(v) for v in parse_qs(url.query)["locations"][0].split(","))
            height = elevation(lat, lon)
            if height is None:
                raise ValueError("outside the grid")
            status, body = 200, {"results": [{"dataset": url.path[4:], "elevation": height,
                                              "location": {"lat": lat, "lng": lon}}], "status": "OK"}
        except (KeyError, ValueError) as e:
            status, body = 400, {"results": [], "error": str(e), "status": "INVALID_REQUEST"}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler)
    print("http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
