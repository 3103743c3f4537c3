#!/usr/bin/env bash
# Prepares a build in $1 (the build directory): filters the source roots by build/excluded.txt
# (less the prefixes in $2, comma-separated), unpacks the AARs Maven copied to $1/aars, runs aapt
# for R and the resource table, and writes Robolectric's test_config.properties.
set -euo pipefail
B=$1; INCLUDE=${2:-}
ROOT=$(pwd)
F=$B/src-filtered
mkdir -p "$F" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"

# 1. Source roots, less what is not yet in the build.
mapfile -t EXCLUDED < <(grep -v '^\s*#' build/excluded.txt 2>/dev/null | sed '/^\s*$/d' || true)
IFS=',' read -ra INC <<< "$INCLUDE"
for pair in "main:src/main/java" "stubs:stubs" "test:src/test/java"; do
  dst=$F/${pair%%:*}; src=${pair#*:}
  rm -rf "$dst"; mkdir -p "$dst"
  [ -d "$src" ] && { cp -al "$src/." "$dst/" 2>/dev/null || cp -a "$src/." "$dst/"; }
  for p in "${EXCLUDED[@]}"; do
    keep=0; for i in "${INC[@]}"; do [ -n "$i" ] && [[ "$p" == "$i"* ]] && keep=1; done
    [ $keep = 1 ] || (shopt -s nullglob; cd "$dst" && rm -rf $p)
  done
done

# 2. AARs: classes into the class path, res and package names for aapt.
X=$B/aar-x
# An AAR whose version changed leaves its old copy in $B/aars: keep only the newest of each.
for a in $(ls "$B"/aars/*.aar 2>/dev/null | sed -E 's#-[0-9][^/]*\.aar$##' | sort | uniq -d); do
  ls "$a"-[0-9]*.aar | sort -V | head -n -1 | xargs -r rm -f; rm -f "$X/.stamp"
done
if [ ! -f "$X/.stamp" ] || [ ! -f "$B/classes/.aars" ] || [ -n "$(find "$B/aars" -newer "$X/.stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$X"; mkdir -p "$X"
  for aar in "$B"/aars/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && (cd "$B/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' && unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null || true)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    fi
  done
  touch "$X/.stamp" "$B/classes/.aars"
fi
RES_ARGS=(-S src/main/res); PKGS=()
for d in "$X"/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
while read -r p; do [ -n "$p" ] && PKGS+=("$p"); done < <(grep -v '^\s*#' build/r-packages.txt 2>/dev/null || true)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# 3. R and the resource table.
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$B/generated-sources/r" \
  ${EXTRA:+--extra-packages "$EXTRA"} -F "$B/resources.ap_"
cp -r src/main/resources/. "$B/classes/" 2>/dev/null || true

# 4. The native library stand-in (stubs/native), on the tests' and the start's java.library.path.
mkdir -p "$B/native"
gcc -shared -fPIC -o "$B/native/libLORVOLIN.so" stubs/native/LORVOLIN.c

# 5. Robolectric finds the app through this file.
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.beingame.zc.zombie.shelter.survival
PROPS
