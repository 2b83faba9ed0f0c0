#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes; androidx.test monitor into target/test-classes), makes R with
# Debian's aapt from src/main/res and the AARs' res, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res_args=() packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        dest=$t/classes
        case "$name" in androidx.test*) dest=$t/test-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
    fi
    case "$name" in androidx.test*) continue ;; esac
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$t/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_custom_package=com.weldaza.myfirstgym
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
