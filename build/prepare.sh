#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aars, then runs Debian's aapt over the
# app's res and every AAR's res: R classes into target/generated-sources/r, the resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=com.alnovo.go_beauty.shared:com.alnovo.android.base_library
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$t/classes
    case $name in androidx.test.*) out=$t/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  fi
  case $name in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs=$pkgs:$pkg
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$pkgs" -F $t/resources.ap_
