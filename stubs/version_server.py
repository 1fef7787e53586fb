#!/usr/bin/env python3
"""Stand-in for the game's version server (not rebuilt), on localhost. Each request frame
(4-byte big-endian total length, header included, then the installed version) is answered
with one frame whose body is NEWEST. Usage: version_server.py NEWEST [PORT, default 8000]"""
import socket, struct, sys

newest = sys.argv[1].encode()
server = socket.create_server(("localhost", int(sys.argv[2]) if len(sys.argv) > 2 else 8000))
print("ready", flush=True)
while True:
    conn, _ = server.accept()
    with conn, conn.makefile("rb") as frames:
        while len(head := frames.read(4)) == 4:
            print("request", frames.read(struct.unpack(">I", head)[0] - 4).decode(), flush=True)
            conn.sendall(struct.pack(">I", 4 + len(newest)) + newest)
