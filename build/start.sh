#!/usr/bin/env bash
# The start (README): runs the app under Robolectric, its host here, with the stand-ins running, and
# writes target/start/NAME.png and NAME.log.
#   build/start.sh                                   the launcher activity (XAlien)
#   build/start.sh CommunityActivity key=value,...   CommunityActivity with intent extras
set -euo pipefail
cd "$(dirname "$0")/.."
which="${1:-launcher}"; extras="${2:-}"
ip="${STUB_IP:-127.0.0.1}"
build/services.sh start "$ip"
trap 'build/services.sh stop "$ip"' EXIT
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstub.ip="$ip" \
  -Dstart="$which" -Dextras="$extras"
