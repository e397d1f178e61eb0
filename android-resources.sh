#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class paths and runs Debian's aapt for R and the
# resource apk that Robolectric reads.
set -euo pipefail
shopt -s nullglob
target=target
unpacked=$target/aars/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# classes.jar and libs/*.jar of each AAR of a scope go into that scope's class directory.
extract() { # scope dir, class dir
    for aar in "$1"/*.aar; do
        dir=$unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            unzip -qqo "$jar" -d "$2"
        done
    done
}
extract "$target/aars/compile" "$target/classes"
extract "$target/aars/test" "$target/test-classes"

# Only the compile-scope AARs with a non-empty res/ go to aapt, each with its package for R.
res_args=() packages=()
for aar in "$target"/aars/compile/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=mas.passcode.diamond
EOF
