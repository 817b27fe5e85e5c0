#!/usr/bin/env python3
"""Stand-in for the Flymaster GPS device (NOT the real device).

For trying and testing zenvefen's Device and Waypoints menus without a Flymaster.
It opens a pseudo-terminal, prints the path of its serial side as the first line
on stdout and answers the serial protocol of shared/flymaster-protocol.md there,
from the files in FOLDER:

  waypoints.txt   the stored waypoints, one a line, written like the fields of a
                  PFMWPL answer:  <lat>,<N|S>,<lon>,<E|W>,<altitude m>,<name>,<airfield 0|1>
                  e.g.  047.1234,N,011.5678,E,1200,KOESSEN,1
                  Waypoints uploaded with PFMWPR replace the one of the same name or
                  are appended, and the file is written again.
  *.igc           every IGC file is one stored flight: date from HFDTE, start and
                  duration from the first and last B record, track sent as binary
                  packets built from the B records.

Start:  python3 stubs/flymaster/flymaster.py FOLDER [--link PATH] [--corrupt-once]
  --link PATH     also make PATH a symbolic link to the pseudo-terminal
  --corrupt-once  send the first key position packet (A1A1) once with a wrong data
                  byte, so the host has to answer 0xB2 and gets it again
Stops on Ctrl-C or SIGTERM. Python 3 standard library only.
"""

import calendar
import glob
import math
import os
import pty
import re
import select
import signal
import struct
import sys
import tty

MODEL = "GpsSD"
SERIAL = 12345
FIRMWARE = (1, 23)
HARDWARE = (2, 1)
ANSWER_TIMEOUT = 10.0     # seconds to wait for 0xB1 / 0xB2
EPOCH_2000 = calendar.timegm((2000, 1, 1, 0, 0, 0))


def log(text):
    sys.stderr.write("flymaster stand-in: " + text + "\n")
    sys.stderr.flush()


def checksum(body):
    c = 0
    for b in body.encode("latin-1"):
        c ^= b
    return c


def sentence(body):
    return ("$%s*%02X\r\n" % (body, checksum(body))).encode("latin-1")


# ---------------------------------------------------------------- waypoints

def read_waypoints(folder):
    wps = []
    try:
        with open(os.path.join(folder, "waypoints.txt"), encoding="latin-1") as f:
            for line in f:
                fields = line.strip().split(",")
                if len(fields) == 7:
                    wps.append(fields)
    except FileNotFoundError:
        pass
    return wps


def write_waypoints(folder, wps):
    with open(os.path.join(folder, "waypoints.txt"), "w", encoding="latin-1") as f:
        for wp in wps:
            f.write(",".join(wp) + "\n")


def ddmm_to_degrees(text, degree_digits):
    return int(text[:degree_digits]) + float(text[degree_digits:]) / 60.0


def upload_waypoint(folder, fields):
    """PFMWPR,<lat DDMM.MMM>,<N|S>,<lon DDDMM.MMM>,<E|W>,,<name>,<altitude>,<airfield>"""
    lat = ddmm_to_degrees(fields[1], 2)
    lon = ddmm_to_degrees(fields[3], 3)
    name = fields[6].rstrip()
    wp = ["%08.4f" % lat, fields[2], "%08.4f" % lon, fields[4], str(int(fields[7])), name, fields[8]]
    wps = [w for w in read_waypoints(folder) if w[5] != name]
    wps.append(wp)
    write_waypoints(folder, wps)
    log("waypoint stored: " + ",".join(wp))
    return name


# ---------------------------------------------------------------- flights

def pressure_tenths(altitude):
    """Pressure in tenths of mbar for a pressure altitude in m (inverse of the protocol's formula)"""
    p = 1013.25 * (1.0 - altitude / 44307.69) ** (1.0 / 0.190284)
    return int(math.floor(p * 10.0 + 0.5))


def read_igc(path):
    """Header values and B records of an IGC file"""
    flight = {"file": path, "pilot": "", "glider": "", "cid": "", "date": None, "points": []}
    day_offset = 0
    last = -1
    with open(path, encoding="latin-1") as f:
        for line in f:
            line = line.strip()
            if line.startswith("HFDTE"):
                d = re.sub("[^0-9]", "", line)[:6]
                flight["date"] = (2000 + int(d[4:6]), int(d[2:4]), int(d[0:2]))
            elif line.startswith("HFPLT") and ":" in line:
                flight["pilot"] = line.split(":", 1)[1].strip()
            elif line.startswith("HFGTY") and ":" in line:
                flight["glider"] = line.split(":", 1)[1].strip()
            elif line.startswith("HFCID") and ":" in line:
                flight["cid"] = line.split(":", 1)[1].strip()
            elif line.startswith("B") and len(line) >= 35 and flight["date"] is not None:
                secs = int(line[1:3]) * 3600 + int(line[3:5]) * 60 + int(line[5:7])
                if secs + day_offset < last:
                    day_offset += 86400
                last = secs + day_offset
                lat = int(line[7:9]) * 60000 + int(line[9:14])
                if line[14] == "S":
                    lat = -lat
                lon = int(line[15:18]) * 60000 + int(line[18:23])
                if line[23] == "E":
                    lon = -lon          # east negative in the binary packets
                y, m, d = flight["date"]
                time = calendar.timegm((y, m, d, 0, 0, 0)) - EPOCH_2000 + last
                flight["points"].append((0x80 if line[24] == "A" else 0x00, lat, lon,
                                         int(line[30:35]), pressure_tenths(int(line[25:30])), time))
    return flight


def read_flights(folder):
    flights = [read_igc(p) for p in glob.glob(os.path.join(folder, "*.igc"))]
    flights = [f for f in flights if f["points"]]
    flights.sort(key=lambda f: f["points"][0][5])
    return flights


def hms(seconds):
    return "%02d:%02d:%02d" % (seconds // 3600 % 24, seconds // 60 % 60, seconds % 60)


def flight_key(flight):
    """yymmddhhmmss of the flight's start"""
    y, m, d = flight["date"]
    return "%02d%02d%02d%s" % (y % 100, m, d, hms(flight["points"][0][5]).replace(":", ""))


def packet(pid, data):
    c = len(data)
    for b in data:
        c ^= b
    return struct.pack("<HB", pid, len(data)) + data + bytes([c])


def padded(text, n):
    return text.encode("latin-1", "replace")[:n].ljust(n, b"\0")


def track_packets(flight):
    brand, _, model = flight["glider"].partition(" ")
    info = bytes(FIRMWARE + HARDWARE) + struct.pack("<I", SERIAL) + padded(flight["cid"], 8) \
        + padded(flight["pilot"], 15) + padded(brand, 15) + padded(model, 15)
    packets = [packet(0xA0A0, info)]
    deltas = b""
    before = None
    for p in flight["points"]:
        record = None
        if before is not None:
            d = [p[i] - before[i] for i in range(1, 5)]
            dt = p[5] - before[5]
            if all(-128 <= x <= 127 for x in d) and 0 <= dt <= 255:
                record = struct.pack("<BbbbbB", p[0], d[0], d[1], d[2], d[3], dt)
        if record is None or len(deltas) + len(record) > 255:
            if deltas:
                packets.append(packet(0xA2A2, deltas))
                deltas = b""
        if record is None:
            packets.append(packet(0xA1A1, struct.pack("<BiihhI", *p)))
        else:
            deltas += record
        before = p
    if deltas:
        packets.append(packet(0xA2A2, deltas))
    return packets


# ---------------------------------------------------------------- serial side

class Device:
    def __init__(self, folder, corrupt_once):
        self.folder = folder
        self.corrupt_once = corrupt_once
        self.master, self.slave = pty.openpty()
        tty.setraw(self.slave)
        self.path = os.ttyname(self.slave)
        self.buffer = b""

    def send(self, data):
        os.write(self.master, data)

    def read_answer(self):
        r, _, _ = select.select([self.master], [], [], ANSWER_TIMEOUT)
        if not r:
            return None
        data = os.read(self.master, 1)
        return data[0] if data else None

    def send_track(self, flight):
        for i, data in enumerate(track_packets(flight)):
            first = data
            if self.corrupt_once and data[:2] == b"\xa1\xa1":
                self.corrupt_once = False
                first = data[:4] + bytes([data[4] ^ 0x01]) + data[5:]
            out = first
            while True:
                self.send(out)
                answer = self.read_answer()
                if answer == 0xB1:
                    break
                if answer == 0xB2:
                    log("packet %d resent" % i)
                    out = data
                    continue
                log("no answer to packet %d, download stopped" % i)
                return
        self.send(struct.pack("<H", 0xA3A3))
        log("flight sent: " + flight["file"])

    def command(self, body):
        fields = body.split(",")
        if fields[0] == "PFMSNP":
            self.send(sentence("PFMSNP,%s,,%d,%d.%02d,," % (MODEL, SERIAL, FIRMWARE[0], FIRMWARE[1])))
        elif fields[0] == "PFMWPL":
            for wp in read_waypoints(self.folder):
                self.send(sentence("PFMWPL," + ",".join(wp)))
        elif fields[0] == "PFMWPR" and len(fields) >= 9:
            self.send(sentence("PFMWPR,ACK," + upload_waypoint(self.folder, fields)))
        elif fields[0] == "PFMDNL" and len(fields) >= 2 and fields[1] == "LST":
            flights = read_flights(self.folder)
            for i, f in enumerate(flights):
                y, m, d = f["date"]
                start = f["points"][0][5]
                self.send(sentence("PFMLST,%d,%d,%02d.%02d.%02d,%s,%s" % (len(flights), i, d, m, y % 100,
                                                                      hms(start), hms(f["points"][-1][5] - start))))
        elif fields[0] == "PFMDNL" and len(fields) >= 2:
            for f in read_flights(self.folder):
                if flight_key(f) == fields[1]:
                    self.send_track(f)
                    return
            log("no flight " + fields[1])
        else:
            log("unknown command: " + body)

    def run(self):
        while True:
            select.select([self.master], [], [])
            self.buffer += os.read(self.master, 4096)
            while b"\n" in self.buffer:
                line, self.buffer = self.buffer.split(b"\n", 1)
                line = line.strip(b"\r")
                if b"$" not in line:
                    continue
                line = line[line.index(b"$") + 1:].decode("latin-1")
                body, _, cs = line.partition("*")
                if cs[:2].upper() != "%02X" % checksum(body):
                    log("wrong checksum, ignored: " + line)
                    continue
                self.command(body)


def main():
    args = sys.argv[1:]
    if not args or args[0].startswith("-"):
        sys.exit(__doc__)
    folder = args[0]
    link = args[args.index("--link") + 1] if "--link" in args else None
    device = Device(folder, "--corrupt-once" in args)
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    if link:
        if os.path.islink(link):
            os.remove(link)
        os.symlink(device.path, link)
    print(device.path, flush=True)
    log("serving " + os.path.abspath(folder) + " on " + device.path)
    try:
        device.run()
    except KeyboardInterrupt:
        pass
    finally:
        if link and os.path.islink(link):
            os.remove(link)


if __name__ == "__main__":
    main()
