#!/usr/bin/env bash
# Android build steps that plain Maven lacks. The AARs copied to target/aars are unpacked: their classes
# go to target/classes (test-only ones to target/test-classes), their assets are merged, and Debian's aapt
# makes R (the app's and each library's) and the resource APK that Robolectric loads.
set -euo pipefail
target=$1
unpacked=$target/aars/unpacked
rm -rf "$unpacked" "$target/merged-assets" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/merged-assets" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

resources=()
packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    if [ -e "$target/aars/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
    unzip -qo "$aar" -d "$unpacked/$name"
    for jar in "$unpacked/$name"/classes.jar "$unpacked/$name"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$classes" = "$target/classes" ] || continue
    [ -d "$unpacked/$name/assets" ] && cp -r "$unpacked/$name/assets/." "$target/merged-assets/"
    if [ -d "$unpacked/$name/res" ]; then
        resources+=(-S "$unpacked/$name/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resources[@]}" \
    -A "$target/merged-assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
