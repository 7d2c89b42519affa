#!/bin/bash
# Puts the support library's AARs on the class path (their classes.jar unpacked into target/classes,
# androidx.test's into target/test-libs) and writes R and the resources apk with Debian's aapt.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r
RES=() PKGS=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    out=$T/classes; case $(basename "$aar") in androidx.*) out=$T/test-libs;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
