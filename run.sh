#!/usr/bin/env bash
# Brings up the app's services on this machine: PostgreSQL with a new database, Parse Server with the beaches
# (server/) and the forecast feeds' stand-in (stubs/forecast-feeds.js); then does what it is asked, and stops them.
#   ./run.sh test    builds the app and runs its tests
#   ./run.sh start   builds the app and launches it under Robolectric: it prints each screen and takes taps
set -euo pipefail
cd "$(dirname "$0")"
PG_PORT=5433
FEEDS_PORT=18080 # as feeds.port in pom.xml
PG_BIN=/usr/lib/postgresql/15/bin
work=$(mktemp -d)
chmod 755 "$work"
pids=()

as_postgres() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

stop() {
    for pid in "${pids[@]}"; do kill "$pid" 2>/dev/null || true; done
    [ -f "$work/pg/postmaster.pid" ] && as_postgres "$PG_BIN/pg_ctl" -D "$work/pg" -m fast stop >/dev/null
    rm -rf "$work"
}
trap stop EXIT

mkdir "$work/pg"
[ "$(id -u)" = 0 ] && chown postgres "$work/pg"
as_postgres "$PG_BIN/initdb" -D "$work/pg" -A trust -U postgres >/dev/null
as_postgres "$PG_BIN/pg_ctl" -D "$work/pg" -l "$work/pg/log" -w \
    -o "-p $PG_PORT -k $work/pg -c listen_addresses=127.0.0.1" start >/dev/null
"$PG_BIN/createdb" -h 127.0.0.1 -p $PG_PORT -U postgres seau

[ -d server/node_modules ] || (cd server && npm ci --no-audit --no-fund)
(cd server && exec node_modules/.bin/parse-server config.json >"$work/parse.log" 2>&1) &
pids+=($!)
node stubs/forecast-feeds.js $FEEDS_PORT >"$work/feeds.log" 2>&1 &
pids+=($!)
node server/seed.js

case "${1:-}" in
test)
    mvn -B test "${@:2}"
    ;;
start)
    mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt </dev/null
    java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$FEEDS_PORT \
        -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.elsarex.seau.Start
    ;;
*)
    echo "usage: $0 test|start" >&2
    exit 2
    ;;
esac
