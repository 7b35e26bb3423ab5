#!/usr/bin/env bash
# Module 1's resource step: unzips the AAR closure, jetifies what is still built on android.support, merges every
# classes.jar into <target>/classes, rewrites the libraries' res for Debian's aapt v1, compiles src/main/res and all
# library res into one resources APK, writes the R classes (app, ru.velrefen.matreshkacity.android, each library)
# and Robolectric's test_config.properties.
# Usage: android-resources.sh <target dir> <app src/main dir>
set -euo pipefail
T=$(cd "$1" && pwd)
MAIN=$(cd "$2" && pwd)
SCRIPTS=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=ru.velrefen

if ! command -v aapt >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null; then
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

rm -rf "$T/aar" "$T/aar-res" "$T/classes" "$T/android" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aar-res" "$T/classes" "$T/android/gen" "$T/android/scripts" "$T/generated-sources/r"
TOOLCP=$(cat "$T/tool-classpath.txt")
javac -nowarn -d "$T/android/scripts" "$SCRIPTS/AarResCompat.java" "$SCRIPTS/LibraryRClasses.java"
javac -nowarn -cp "$TOOLCP" -d "$T/android/scripts" "$SCRIPTS/Jetify.java" 2>/dev/null

# public framework attributes of API 29
aapt dump resources "$FW" | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x4.*/\1/p' > "$T/android/framework-attrs.txt"

RES_ARGS=()
ASSET_ARGS=()
R_ARGS=()
COMPAT_ARGS=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ] && [[ "$name" != androidx.* && "$name" != com.google.* ]] \
      && unzip -l "$dir/classes.jar" >/dev/null 2>&1 \
      && { unzip -p "$dir/classes.jar" || true; } | grep -aq 'android/support/'; then
    java -cp "$TOOLCP:$T/android/scripts" Jetify "$aar" "$T/aar/$name-jetified.aar" 2>/dev/null
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$T/aar/$name-jetified.aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 2>/dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    COMPAT_ARGS+=("$dir/res" "$T/aar-res/$name")
    RES_ARGS+=(-S "$T/aar-res/$name")
  fi
  [ -d "$dir/assets" ] && ASSET_ARGS+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    R_ARGS+=("$pkg=$dir/R.txt")
  fi
done
rm -f "$T"/aar/*-jetified.aar
java -cp "$T/android/scripts" AarResCompat "$T/android/framework-attrs.txt" "${COMPAT_ARGS[@]}"

MANIFEST="$MAIN/AndroidManifest.xml"
[ -d "$MAIN/assets" ] && ASSET_ARGS=(-A "$MAIN/assets" "${ASSET_ARGS[@]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M "$MANIFEST" -I "$FW" -S "$MAIN/res" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$T/android/gen" --output-text-symbols "$T/android" -F "$T/android/resources.ap_"

cp -r "$T/android/gen/." "$T/generated-sources/r/"
# the code imports the app's R under a second package too: same ids, same constants
mkdir -p "$T/generated-sources/r/ru/velrefen/matreshkacity/android"
sed 's/^package ru\.velrefen;/package ru.velrefen.matreshkacity.android;/' "$T/android/gen/ru/velrefen/R.java" \
  > "$T/generated-sources/r/ru/velrefen/matreshkacity/android/R.java"
java -cp "$T/android/scripts" LibraryRClasses "$T/android/R.txt" "$T/generated-sources/r" "${R_ARGS[@]}"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/android/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
