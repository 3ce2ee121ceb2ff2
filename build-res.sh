#!/bin/sh
# Unpacks the AARs that Maven copied into target/, puts their classes on the class path and
# makes R with Debian's aapt from the app's resources and those of the AARs. $1: framework-res.apk
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
S=""; P="com.calnovia.photoselector:com.calnovia.libumengshare"
for a in $T/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
for a in $T/test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$P"
# aapt also writes the manifest's <permission>s as Manifest.java; the committed one stands.
rm -f $T/generated-sources/r/com/calnovia/showsports/Manifest.java
