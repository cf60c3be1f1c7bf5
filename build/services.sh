#!/usr/bin/env bash
# Starts or stops the stand-in services that run outside the JVM: Debian's mosquitto, the MQTT
# broker, on a loopback address (port 1883).   build/services.sh start|stop [IP]
set -u
ip="${2:-127.0.0.1}"
dir="/tmp/circle-services-$ip"
case "$1" in
  start)
    mkdir -p "$dir"
    printf 'listener 1883 %s\nallow_anonymous true\npid_file %s/mosquitto.pid\n' "$ip" "$dir" > "$dir/mosquitto.conf"
    mosquitto -c "$dir/mosquitto.conf" -d ;;
  stop)
    [ -f "$dir/mosquitto.pid" ] && kill "$(cat "$dir/mosquitto.pid")" 2>/dev/null; rm -f "$dir/mosquitto.pid" ;;
esac
exit 0
