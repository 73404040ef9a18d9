#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar: their classes go on the class path
# (test-scope ones on the test class path), and Debian's aapt makes R for the app and for every
# library package, and the resources APK that Robolectric reads through test_config.properties.
set -e
T=target
res=""
pkgs=""
for aar in $T/aar/*/*.aar; do
    dir=${aar%.aar}
    out=$T/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=$T/test-classes
    rm -rf "$dir"
    mkdir -p "$dir" "$out"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$out" = $T/classes ] || continue
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res="$res -S $dir/res"
    [ -s "$dir/R.txt" ] && pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/rallalio.ap_ \
    --extra-packages "$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd: -)"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/rallalio.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $T/test-classes/com/android/tools/test_config.properties
