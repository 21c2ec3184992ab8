#!/usr/bin/env bash
# Argument: the build directory (default target/).
# Unpacks the AARs that Maven copied into target/aars and target/test-aars, puts their classes on the
# class path (target/classes, target/test-classes) and runs Debian's aapt over the app's and the AARs'
# resources (and the app's assets): R classes into target/generated-sources/r, the resource apk into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=${1:-$root/target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"

res_args=()
pkgs=()
unpack() { # dir-of-aars classes-dir
    local dir=$1 classes=$2 aar name out
    [ -d "$dir" ] || return 0
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        # the test scope repeats the runtime AARs: only the test-only ones go to test-classes
        if [ "$classes" != "$t/classes" ] && [ -e "$t/aars/$(basename "$aar")" ]; then continue; fi
        name=$(basename "$aar" .aar)
        out=$t/aar-unpacked/$name
        if [ ! -d "$out" ]; then
            mkdir -p "$out"
            unzip -q -o "$aar" -d "$out"
        fi
        if [ -f "$out/classes.jar" ]; then
            unzip -q -o "$out/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
        fi
        if [ "$classes" = "$t/classes" ]; then
            if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
                res_args+=(-S "$out/res")
            fi
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

extra=$(IFS=:; echo "${pkgs[*]}")
# R_OUT=dir: only regenerate the R classes into dir (a scratch compile), no resource apk
if [ -n "${R_OUT:-}" ]; then
    mkdir -p "$R_OUT"
    exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J "$R_OUT"
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

# the project keeps its own com.dralevo.squaredance.Manifest: build that copy, not aapt's
rm -f "$t/generated-sources/r/com/dralevo/squaredance/Manifest.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dralevo.squaredance
PROPS
