#!/usr/bin/env bash
# Starts or stops the app's Parse server (config.json) on 127.0.0.1:1337, on a throwaway
# PostgreSQL database on 127.0.0.1:54329; stop drops the database and the stored files.
# Usage, as root (PostgreSQL runs as the postgres user): server/run.sh start|stop
set -euo pipefail
cd "$(dirname "$0")"
state=/tmp/signmatch-server
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

stop() {
  if [ -f "$state/parse.pid" ]; then kill "$(cat "$state/parse.pid")" 2>/dev/null || true; fi
  if [ -f "$state/db/postmaster.pid" ]; then
    runuser -u postgres -- "$bin/pg_ctl" -D "$state/db" -m fast -w stop >/dev/null
  fi
  rm -rf "$state" files logs
}

case "${1:-}" in
start)
  stop
  [ -d node_modules ] || npm ci --no-audit --no-fund
  mkdir -p "$state/db"
  chown postgres "$state/db"
  runuser -u postgres -- "$bin/initdb" -D "$state/db" -A trust -U postgres >/dev/null
  runuser -u postgres -- "$bin/pg_ctl" -D "$state/db" -l "$state/db/server.log" -w \
    -o "-p 54329 -k $state/db -c listen_addresses=127.0.0.1" start >/dev/null
  runuser -u postgres -- "$bin/psql" -q -h 127.0.0.1 -p 54329 -U postgres \
    -c "CREATE ROLE parse LOGIN" -c "CREATE DATABASE signmatch OWNER parse"
  nohup node_modules/.bin/parse-server config.json > "$state/parse.log" 2>&1 &
  echo $! > "$state/parse.pid"
  for _ in $(seq 60); do
    if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then echo "Parse server is up"; exit 0; fi
    sleep 1
  done
  cat "$state/parse.log"
  exit 1
  ;;
stop) stop ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
