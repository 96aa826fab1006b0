#!/bin/bash
# Unpacks the AAR dependencies (copied by maven-dependency-plugin into target/aars), puts their
# classes into target/classes and makes R with Debian's aapt from the app's and libraries' res/.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_ARGS=(-S src/main/res)
PACKAGES=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
        done
    fi
    if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
