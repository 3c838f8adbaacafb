#!/usr/bin/env bash
# Runs a command against the promo server stand-in (stubs/promo-server) on the project's own test
# host: a network namespace joined to this machine by a veth pair. The server is not put on
# 127.0.0.1, since the SDK's ad-blocker check stops at a server that resolves to loopback.
# Usage: bash stubs/promo-host.sh <command...>   (run as root; the command gets -Dapcp.server.url)
set -u
cd "$(dirname "$0")/.."
NS=apcp-promo HOST_IP=10.213.77.1 SERVER_IP=10.213.77.2 PORT=8080
URL="http://$SERVER_IP:$PORT/"
LOG=target/promo-server.log

cleanup() {
    [ -n "${SERVER_PID:-}" ] && kill "$SERVER_PID" 2>/dev/null && wait "$SERVER_PID" 2>/dev/null
    ip link del apcp-host 2>/dev/null
    ip netns del "$NS" 2>/dev/null
}
cleanup
trap cleanup EXIT

ip netns add "$NS" || exit 1
ip link add apcp-host type veth peer name apcp-server || exit 1
ip link set apcp-server netns "$NS"
ip addr add "$HOST_IP/30" dev apcp-host
ip link set apcp-host up
ip netns exec "$NS" ip addr add "$SERVER_IP/30" dev apcp-server
ip netns exec "$NS" ip link set apcp-server up
ip netns exec "$NS" ip link set lo up

mkdir -p target
ip netns exec "$NS" java stubs/promo-server/PromoServer.java "$SERVER_IP" "$PORT" stubs/promo-server > "$LOG" 2>&1 &
SERVER_PID=$!
for _ in $(seq 1 60); do
    curl -s -o /dev/null "${URL}img/header_p.png" && break
    kill -0 "$SERVER_PID" 2>/dev/null || { echo "promo server did not start:"; cat "$LOG"; exit 1; }
    sleep 1
done

"$@" -Dapcp.server.url="$URL"
status=$?
exit $status
