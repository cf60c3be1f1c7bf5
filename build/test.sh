#!/usr/bin/env bash
# The README's test command: builds from clean and runs the tests with the stand-in services up.
set -euo pipefail
cd "$(dirname "$0")/.."
ip="${STUB_IP:-127.0.0.1}"
build/services.sh start "$ip"
trap 'build/services.sh stop "$ip"' EXIT
mvn -B clean test -Dstub.ip="$ip"
