#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR libraries that copy-dependencies left in
# target/aars, puts their classes where javac and the tests see them, and runs aapt once to make
# R for the app and each library with resources, and the resource package that Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
aars=target/aars
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
packages=()
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
    dir="$aars/x/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$aars"/test/*) classes=target/test-classes ;;
        *) classes=target/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for jar in "$aars"/*.jar; do
    unzip -qo "$jar" -d target/classes -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F target/glixeleffect.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/glixeleffect.ap_
android_custom_package=com.dorvinia.glixeleffect
PROPS
