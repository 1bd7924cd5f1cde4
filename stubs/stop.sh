#!/usr/bin/env bash
# Stops the stand-in servers started by stubs/start.sh.
cd "$(dirname "$0")"
[ -f run/server.pid ] && kill "$(cat run/server.pid)" 2>/dev/null
rm -f run/server.pid
