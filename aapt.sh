#!/bin/sh
# Unpacks each AAR that copy-dependencies put in target/aar/<scope>/: classes.jar and libs/*.jar go to
# target/classes (target/test-classes for test scope). aapt then writes R for com.qs.iculibrary and for each AAR
# package whose classes use their own R, and target/resources.ap_ (resources, manifest, assets) for Robolectric.
set -e
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
cd "$(dirname "$0")/target"
S= P=
for a in aar/*/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  case $a in aar/test/*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" 2>/dev/null | grep -qaF "$(echo "$p" | tr . /)/R\$"; then P="$P:$p"; fi
done
A=; if [ -d ../src/main/assets ]; then A="-A ../src/main/assets"; fi
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --custom-package com.qs.iculibrary --extra-packages "${P#:}" -F resources.ap_
