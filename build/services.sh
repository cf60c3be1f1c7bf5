#!/usr/bin/env bash
# Starts or stops the stand-in services that run outside the JVM: Debian's mosquitto, the MQTT
# broker, on a loopback address (port 1883, and TLS on 3883/4883 for the app).   build/services.sh start|stop [IP]
set -u
ip="${2:-127.0.0.1}"
dir="/tmp/circle-services-$ip"
case "$1" in
  start)
    mkdir -p "$dir"
    # The app's MQTTConnection speaks TLS (ssl://im-on…:3883, background ssl://im-off…:4883): a
    # certificate for *.chat.example made here, trusted by the test JVM through $dir/trust.p12.
    if [ ! -f "$dir/trust.p12" ]; then
      openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=chat.example" \
        -addext "subjectAltName=DNS:*.chat.example,IP:$ip" -keyout "$dir/broker.key" -out "$dir/broker.crt" 2>/dev/null
      keytool -importcert -noprompt -alias broker -file "$dir/broker.crt" -keystore "$dir/trust.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null
    fi
    printf 'user root\nper_listener_settings false\nallow_anonymous true\npid_file %s/mosquitto.pid\nlistener 1883 %s\n' "$dir" "$ip" > "$dir/mosquitto.conf"
    for port in 3883 4883; do
      printf 'listener %s %s\ncertfile %s/broker.crt\nkeyfile %s/broker.key\n' "$port" "$ip" "$dir" "$dir" >> "$dir/mosquitto.conf"
    done
    mosquitto -c "$dir/mosquitto.conf" -d ;;
  stop)
    [ -f "$dir/mosquitto.pid" ] && kill "$(cat "$dir/mosquitto.pid")" 2>/dev/null; rm -f "$dir/mosquitto.pid" ;;
esac
exit 0
