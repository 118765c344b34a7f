#!/bin/bash
# Unpacks each AAR dependency: its classes go to the classes folder (test-scoped ones to test-classes),
# its resources are compiled with the app's by aapt into R classes and target/resources.ap_.
set -e
t=target; res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  out=$t/classes; case ${a##*/} in androidx.test.*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
mkdir -p $t/generated-sources/r
pkgs+=(com.liquid.union.sdk com.liquid.adx.sdk com.qq.e)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -J $t/generated-sources/r -F $t/resources.ap_
