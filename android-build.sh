#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go onto the class paths (test ones
# into target/test-libs, out of surefire's class scan), their res beside the app's. Then runs Debian's
# aapt: R for the app and each library, and target/resources.ap_ for Robolectric. Maven calls it in
# generate-sources with the R source folder as its argument.
set -euo pipefail
cd "$(dirname "$0")"
r_dir=$1
mkdir -p "$r_dir" target/classes target/test-libs target/unpacked
res_args=()
packages=()
for scope in compile runtime test; do
    [ -d "target/aars/$scope" ] || continue
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-libs
    for aar in "target/aars/$scope"/*.aar; do
        dir=target/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        [ "$scope" = test ] && continue
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" \
    --extra-packages "$extra" -F target/resources.ap_
