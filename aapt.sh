#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes) and runs
# Debian's aapt once: R for the app and each library, and the resource package target/resources.ap_.
set -e
cd target
mkdir -p aar classes generated-sources/r
res=""
pkgs=""
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  [ ! -s "$d/R.txt" ] || pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  -A ../src/main/assets -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
