#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# $1: folder of the copied AARs; $2: Maven's target folder.
set -euo pipefail
aars=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
# aapt reads API 29 attributes only: it gets the manifest without the newer one.
manifest=$target/aapt/AndroidManifest.xml
mkdir -p "$target/aapt"
sed "s/android:enableOnBackInvokedCallback=\"[a-z]*\"//" src/main/AndroidManifest.xml >"$manifest"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$work"

res_args=() packages=com.bytedance.ttgame.account:com.bytedance.ttgame.sdk.module.account.platform.api
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  # Test-only AARs that Robolectric brings go on the test class path alone.
  case $name in androidx.test.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ "$out" = "$target/classes" ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
