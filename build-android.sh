#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths, runs aapt once for R and the resource package, and
# tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
for dir in aar aar-test; do
    classes=$T/classes
    [ "$dir" = aar-test ] && classes=$T/test-classes
    for aar in "$T/$dir"/*.aar; do
        [ -e "$aar" ] || continue
        out=${aar%.aar}
        if [ ! -d "$out" ]; then
            unzip -q -o "$aar" -d "$out"
        fi
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            if [ -e "$jar" ]; then
                # 11: nothing but META-INF in it
                unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
            fi
        done
        if [ "$dir" = aar ]; then
            if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
                res_args+=(-S "$out/res")
            fi
            if [ -s "$out/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lorvenor.wisensor.cloud
EOF
