#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by every module in generate-sources:
# aidl for src/main/aidl, the classes of the AARs that the dependency plugin copied out, and
# aapt2 for src/main/res with the AARs' resources (R classes and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties).
# Usage: android-build.sh MODULE_DIR [RESOURCE_MODULE_DIR CONFIG_DIR]
set -euo pipefail
m=$1 t=$1/target
res_module=${2:-$1} config_dir=${3:-$1/target/test-classes}
framework=/usr/share/android-framework-res/framework-res.apk

if [ -d "$m/src/main/aidl" ]; then
    out=$t/generated-sources/aidl
    rm -rf "$out" && mkdir -p "$out"
    (cd "$m/src/main/aidl" && find . -name '*.aidl' ! -path './android/*' -print0 |
        xargs -0 aidl --lang=java -I. -o"$out")
fi

unpack() { # AAR folder, folder for their classes
    [ -d "$1" ] || return 0
    mkdir -p "$2"
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        x=$t/aar/$(basename "$a" .aar)
        [ -d "$x" ] || { mkdir -p "$x" && unzip -qo "$a" -d "$x"; }
        for j in "$x"/classes.jar "$x"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    return 0
}
unpack "$t/aar-main" "$t/classes"
unpack "$t/aar-test" "$t/aar-test-classes"

manifest=$res_module/src/main/AndroidManifest.xml
[ -f "$manifest" ] || exit 0
if [ "$res_module" = "$m" ]; then
    r=$t/res
    rm -rf "$r" "$t/generated-sources/r" && mkdir -p "$r/lstar/res/values" "$t/generated-sources/r"
    # framework-res.apk is API 29: androidx.core refers to android:attr/lStar (API 31).
    echo '<manifest package="android"/>' > "$r/lstar/AndroidManifest.xml"
    echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
        > "$r/lstar/res/values/public.xml"
    aapt2 compile --dir "$r/lstar/res" -o "$r/lstar.zip"
    aapt2 link -x --manifest "$r/lstar/AndroidManifest.xml" -o "$r/lstar.apk" "$r/lstar.zip"
    args=()
    for a in "$t"/aar-main/*.aar; do
        [ -e "$a" ] || continue
        x=$t/aar/$(basename "$a" .aar)
        if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            aapt2 compile --dir "$x/res" -o "$r/$(basename "$x").zip"
            args+=(-R "$r/$(basename "$x").zip")
        fi
        if [ -s "$x/R.txt" ]; then
            args+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
        fi
    done
    aapt2 compile --dir "$m/src/main/res" -o "$r/module.zip"
    [ -d "$m/src/main/assets" ] && args+=(-A "$m/src/main/assets")
    aapt2 link --auto-add-overlay -I "$framework" -I "$r/lstar.apk" --manifest "$manifest" \
        "${args[@]}" -R "$r/module.zip" --java "$t/generated-sources/r" -o "$t/resources.ap_"
fi
mkdir -p "$config_dir/com/android/tools"
cat > "$config_dir/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$manifest")
android_resource_apk=$(realpath "$res_module/target/resources.ap_")
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
PROPS
