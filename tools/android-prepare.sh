#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (after maven-dependency-plugin copied the AARs).
#  - unpacks every AAR: classes.jar (+ libs/*.jar) into target/classes (main scope) or
#    target/test-classes (test-only scope, e.g. androidx.test:monitor from Robolectric)
#  - copies library res/ dirs, applies the aapt1 fix-ups
#  - runs Debian's aapt (v1) once: R.java for the app and every library package + a resource apk
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail

BASE=${1:?basedir}
TARGET=${2:?build directory}
PKG=com.pelteria.app.digispeedometer
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

AAR=$TARGET/aar
GEN=$TARGET/generated-sources/aapt
RES_APK=$TARGET/app-resources.ap_
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# ---- skip everything when nothing changed (warm builds) ----
fingerprint() {
  {
    (cd "$AAR" && find all main -name '*.aar' -printf '%p %s\n' | sort)
    find "$APP_RES" "$APP_ASSETS" "$MANIFEST" -type f -printf '%p %T@ %s\n' | sort
    md5sum "$0"
  } | md5sum | cut -d' ' -f1
}
FP=$(fingerprint)
STAMP=$AAR/.prepared
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$FP" ] && [ -f "$RES_APK" ] && [ -d "$GEN" ] && [ -d "$CLASSES/androidx" ]; then
  echo "[android-prepare] up to date"
  exit 0
fi

# classes unpacked by an earlier run (other versions) are removed file by file
EXTRACTED=$AAR/.extracted-files
if [ -f "$EXTRACTED" ]; then (cd "$TARGET" && xargs -d '\n' rm -f < "$EXTRACTED"); fi
: > "$EXTRACTED"
rm -rf "$AAR/exploded" "$AAR/res" "$GEN"
mkdir -p "$AAR/exploded" "$AAR/res" "$GEN" "$CLASSES" "$TEST_CLASSES"

PACKAGES=()
RES_DIRS=()
for aar in "$AAR"/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AAR/exploded/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$AAR/main/$name.aar" ]; then dest=classes; scope=main; else dest=test-classes; scope=test; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -Z1 "$jar" | grep -v '/$' | sed "s|^|$dest/|" >> "$EXTRACTED"
    unzip -qo "$jar" -d "$TARGET/$dest"
  done
  [ "$scope" = main ] || continue            # test-only AARs: classes only, no resources in the app
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$AAR/res/$name"
    RES_DIRS+=("$AAR/res/$name")
  fi
  if [ -s "$dir/R.txt" ]; then               # the library's code references its own R class
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PACKAGES+=("$p")
  fi
done

# ---- aapt1 fix-ups on library resources ----
if [ ${#RES_DIRS[@]} -gt 0 ]; then
  # (a) aapt1 rejects a format on an android: attr inside declare-styleable ("has already been defined")
  # (b) aapt1 does not know the <id name="x"/> shorthand that aapt2-built AARs contain
  find "${RES_DIRS[@]}" -path '*/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
fi

# (c) android:lStar (API 31, used by androidx.core >= 1.7) is not in API-29 framework-res:
#     a tiny second "android" package (id 0x01) defines it at its real id 0x01010647.
SHIM=$AAR/android-shim
mkdir -p "$SHIM/res/values"
cat > "$SHIM/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$SHIM/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$SHIM/AndroidManifest.xml" -S "$SHIM/res" -F "$SHIM/android-shim.apk"

# ---- one aapt run: app res first (wins), then the libraries as overlays ----
S_ARGS=(-S "$APP_RES")
for d in "${RES_DIRS[@]}"; do S_ARGS+=(-S "$d"); done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

set -x
aapt package -f -m --auto-add-overlay \
  --min-sdk-version 23 --target-sdk-version 30 \
  -M "$MANIFEST" "${S_ARGS[@]}" -A "$APP_ASSETS" \
  -I "$FRAMEWORK_RES" -I "$SHIM/android-shim.apk" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$RES_APK" 2>&1 | { grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' -e '^$' || true; }
{ set +x; } 2>/dev/null
[ -f "$GEN/${PKG//.//}/R.java" ] || { echo "aapt failed" >&2; exit 1; }

# ---- Robolectric (non-Gradle build): tell it where the resources are ----
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
android_merged_assets=$APP_ASSETS
android_custom_package=$PKG
EOF

echo "$FP" > "$STAMP"
echo "[android-prepare] ${#RES_DIRS[@]} library res dirs, ${#PACKAGES[@]} R packages"
