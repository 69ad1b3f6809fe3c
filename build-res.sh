#!/bin/bash
# Runs aapt over app + AAR resources, writes R.java and target/resources.ap_,
# and unzips AAR classes.jar files into target/classes.
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T="${1:-$BASE/target}"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r"
S_ARGS=(-S "$BASE/src/main/res")
PKGS=(com.talderex.isometricviewer)  # the second R package the code imports
for a in "$T"/aar/*.aar; do
  d="$T/aar-unpacked/$(basename "$a" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # aapt2-only syntax -> aapt1: <id name="x"/> becomes <item type="id" name="x"/>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # aapt1: a format= on an android: attr inside a declare-styleable is a redefinition (constraintlayout 2.x)
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    # aapt1: @id/x used before the @+id/x that declares it in the same layout fails (material 1.4 timepicker)
    [ -d "$d/res" ] && find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" 
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" ; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
A_ARGS=()
[ -d "$BASE/src/main/assets" ] && A_ARGS=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${S_ARGS[@]}" \
  ${A_ARGS[@]+"${A_ARGS[@]}"} \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
