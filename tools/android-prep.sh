#!/usr/bin/env bash
# Plain-Maven Android build step (run by exec-maven-plugin in generate-sources).
#   android-prep.sh <basedir> <builddir> [extra R packages, colon separated]
# Reads <builddir>/aar/{main,test}.txt (dependency:build-classpath, type aar), then
#   1. unpacks every AAR into <builddir>/aar/<name>/ and its classes.jar + libs/*.jar
#      into <builddir>/classes (test-only AARs into <builddir>/test-classes);
#   2. runs aapt (API 29 framework-res) over src/main/res + every AAR's res/:
#      R.java for the manifest package, the extra packages and every AAR package with
#      resources -> <builddir>/generated-sources/aapt; resource apk -> <builddir>/aapt/resources.ap_;
#   3. writes com/android/tools/test_config.properties for Robolectric into test-classes.
set -euo pipefail
BASE=$1 OUT=$2 EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "no $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

AARS=$OUT/aar GEN=$OUT/generated-sources/aapt APK=$OUT/aapt/resources.ap_
mkdir -p "$AARS" "$GEN" "$OUT/aapt" "$OUT/classes" "$OUT/test-classes/com/android/tools"

unz() { # unz ZIP DIR [unzip options]; falls back to the JDK's jar tool
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" "${@:3}"
  else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}
list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }   # AAR paths, resolution order
unpack() { # unpack AAR CLASSES_DIR -> prints the unpacked dir
  local d; d=$AARS/$(basename "$1" .aar)
  if [ ! -f "$d/.done" ] || [ "$1" -nt "$d/.done" ]; then
    rm -rf "$d"; unz "$1" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$2"
    done
    touch "$d/.done"
  fi
  echo "$d"
}

MAIN=$(list "$AARS/main.txt")
TEST=$(list "$AARS/test.txt" | grep -vxF -f <(echo "$MAIN") || true)
RES=() PKGS=()
for a in $MAIN; do
  d=$(unpack "$a" "$OUT/classes")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  # an AAR whose R.txt is not empty has code that reads its own R class
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $TEST; do unpack "$a" "$OUT/test-classes" >/dev/null; done

PKG_LIST=$(IFS=:; echo "${EXTRA:+$EXTRA:}${PKGS[*]}")
APP_RES=(); [ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
# rerun aapt only when an input changed, so an unchanged R.java is not recompiled
SIG=$( { echo "$PKG_LIST"; cat "$AARS/main.txt"; "$AAPT" version;
         find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" \
              -type f -printf '%P %s %T@\n' 2>/dev/null | sort || true; } | sha1sum | cut -d' ' -f1)
if [ ! -f "$APK" ] || [ "$(cat "$OUT/aapt/.sig" 2>/dev/null)" != "$SIG" ]; then
  rm -rf "$GEN" && mkdir -p "$GEN"
  # first -S wins: the app's res, then the AARs in Maven's resolution order
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" "${APP_RES[@]}" "${RES[@]}" "${ASSETS[@]}" \
    -I "$FRAMEWORK" -J "$GEN" ${PKG_LIST:+--extra-packages "$PKG_LIST"} -F "$APK"
  echo "$SIG" > "$OUT/aapt/.sig"
fi

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
EOF
