#!/usr/bin/env bash
# Starts the local Parse server (stand-in for the Parse cloud) on this machine's PostgreSQL with
# PostGIS, in the background, and waits until it answers on http://localhost:1337/parse/health.
set -e
cd "$(dirname "$0")"
health() { node -e "fetch('http://localhost:1337/parse/health').then(r=>process.exit(r.ok?0:1),()=>process.exit(1))"; }
health && exit 0
pg_ctlcluster 15 main start 2>/dev/null || true
pg_isready -q -t 30
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(psql_su "-c \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"")" = 1 ] ||
    psql_su "-c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
[ "$(psql_su "-c \"SELECT 1 FROM pg_database WHERE datname='parse'\"")" = 1 ] ||
    psql_su "-c \"CREATE DATABASE parse OWNER parse\""
psql_su "-d parse -c \"CREATE EXTENSION IF NOT EXISTS postgis\""
[ -d node_modules ] || npm ci --no-audit --no-fund
nohup node index.js > parse-server.log 2>&1 &
for i in $(seq 1 120); do
    health && exit 0
    sleep 1
done
echo "parse-server did not start; see stubs/parse-server/parse-server.log" >&2
exit 1
