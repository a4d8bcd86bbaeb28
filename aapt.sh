#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project directory,
# after maven-dependency-plugin copied every AAR dependency to target/aar/.
# 1. unpacks each AAR and puts its classes.jar content into target/classes
#    (so kotlinc, javac and surefire all see it);
# 2. links src/main/res plus each AAR's res/ with Debian's aapt into target/resources.ap_
#    and generates R.java for the app and for every library package.
set -e
S= P=
for a in target/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] || continue
  # aapt2-only syntax that Debian's aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
  find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.talrador.mobilesecurity --extra-packages "${P#:}" \
  -A src/main/assets -J target/generated-sources/aapt -F target/resources.ap_
