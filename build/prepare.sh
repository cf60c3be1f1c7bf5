#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
#  1. unpacks the AAR dependencies (classes.jar and libs/*.jar into the class output folders, res/ aside);
#  2. runs aapt to make R (com.garnefen.circle and the extra R packages) and the resource apk Robolectric reads;
#  3. builds the JNI stand-ins of stubs/native with gcc into target/native;
#  4. writes target/hosts, which points every *.example host the code names at this machine
#     (STUB_IP, a loopback address, where the stand-in servers listen).
# Usage: prepare.sh TARGET_DIR EXTRA_R_PACKAGES [STUB_IP]
set -euo pipefail
target="$1"; extra="$2"; ip="${3:-127.0.0.1}"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r" "$target/native"

unpack() { # $1 aar dir, $2 class output
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$2" = "$target/test-classes" ] && [ -e "$target/aar/main/$name.aar" ]; then continue; fi
    dir="$target/aar-x/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    rm -rf "$2/META-INF"
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      echo "$pkg" >> "$target/aar-packages.txt"
      echo "$dir/res" >> "$target/aar-resdirs.txt"
    fi
  done
}
rm -f "$target/aar-packages.txt" "$target/aar-resdirs.txt"
touch "$target/aar-packages.txt" "$target/aar-resdirs.txt"
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

pkgs=$( (tr ':' '\n' <<< "$extra"; cat "$target/aar-packages.txt") | grep -v '^$' | sort -u | paste -sd: -)
resargs=()
# the app's assets and the ones its jars carry (jar-assets, unpacked by the pom), as one folder
rm -rf "$target/assets"; mkdir -p "$target/assets"
[ -d "$target/jar-assets/assets" ] && cp -r "$target/jar-assets/assets/." "$target/assets/"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
resargs+=(-A "$target/assets")
while read -r r; do [ -n "$r" ] && resargs+=(-S "$r"); done < "$target/aar-resdirs.txt"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resargs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -F "$target/resources.ap_"

jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
for c in "$base"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$(basename "$c" .c).so" "$c"
done

grep -rhoE '[A-Za-z0-9-]+(\.[A-Za-z0-9-]+)*\.example' "$base/src/main/java" | sort -u \
  | awk -v ip="$ip" '{print ip " " $0}' > "$target/hosts"
# AMap's place search (the com.amap.api:search jar) asks restapi.amap.com: PeopleRoutes stands in for it
echo "$ip restapi.amap.com" >> "$target/hosts"
echo "127.0.0.1 localhost" >> "$target/hosts"
